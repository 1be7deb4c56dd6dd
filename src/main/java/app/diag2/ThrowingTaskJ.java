package app.diag2;

public final class ThrowingTaskJ implements Runnable {
    public static final ThrowingTaskJ instance = new ThrowingTaskJ();

    @Override
    public final void run() {
        NativeGuard.invokeGuardLoopAlt();
        throw null;
    }
}
