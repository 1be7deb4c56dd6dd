/*
 * Runnable that CrashHandler's constructor posts to the main looper; running it hands the main
 * thread to loopForever.
 */
package app.crash;

public final class CrashRunner implements Runnable {
    public final CrashHandler crashHandler;

    public CrashRunner(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void run() {
        crashHandler.loopForever();
    }
}
