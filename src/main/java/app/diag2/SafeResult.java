package app.diag2;

/**
 * What an environment report found: an HTTP proxy in use and hooking frameworks on the stack.
 */
public final class SafeResult {
    public final boolean proxyDetected;
    public final boolean hookDetected;

    public SafeResult(boolean proxyDetected, boolean hookDetected) {
        this.proxyDetected = proxyDetected;
        this.hookDetected = hookDetected;
    }

    /** The report as "|key:value" items, as the Sky login appends them to its otherInfo. */
    public String getStatisticInfo() {
        return "|isproxy:" + (proxyDetected ? 1 : 0) + "|ishook:" + (hookDetected ? 1 : 0);
    }
}
