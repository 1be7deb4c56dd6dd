package app.diag2;

public final class ThrowingTaskI implements Runnable {
    public static final ThrowingTaskI instance = new ThrowingTaskI();

    @Override
    public final void run() {
        NativeGuard.invokeGuardLoop();
        throw null;
    }
}
