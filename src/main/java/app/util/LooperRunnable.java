package app.util;

public final class LooperRunnable implements Runnable {
    public static final LooperRunnable instance = new LooperRunnable();

    @Override
    public final void run() {
        ThreadHelper.loopForever();
        throw null;
    }
}
