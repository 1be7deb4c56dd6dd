package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {
    public static void runAsync(final Runnable runnable) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                runnable.run();
                return null;
            }

            @Override
            public void onFail(Throwable th) {
                th.printStackTrace();
            }

            @Override
            public void onSuccess(Object obj) {
            }
        });
    }

    public static void runAsyncQuiet(final Runnable runnable) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                runnable.run();
                return null;
            }

            @Override
            public void onSuccess(Object obj) {
            }
        });
    }

    public static <T> void submitTask(ThreadUtils.SimpleTask<T> task) {
        ThreadUtils.executeByIo(task);
    }

    public static void runDelayedAsync(final Runnable runnable, long delay, TimeUnit timeUnit) {
        ThreadUtils.executeByIoWithDelay(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                runnable.run();
                return null;
            }

            @Override
            public void onFail(Throwable th) {
                th.printStackTrace();
            }

            @Override
            public void onSuccess(Object obj) {
            }
        }, delay, timeUnit);
    }

    /** IO 线程池 */
    public static ExecutorService getExecutor() {
        return ThreadUtils.getIoPool();
    }

    public static Handler loopHandler;
    public static HandlerThread loopThread;
    public static final Object lock = new Object();

    public static Handler getLoopHandler() {
        if (needsNewLoop()) {
            synchronized (lock) {
                if (needsNewLoop()) {
                    if (loopThread != null) {
                        loopThread.quitSafely();
                    }
                    loopThread = new HandlerThread("Domain-Loop-Thread");
                    loopThread.start();
                    loopHandler = new Handler(loopThread.getLooper());
                    pushToFront(loopThread);
                }
            }
        }
        return loopHandler;
    }

    public static Looper getLoopLooper() {
        return getLoopHandler().getLooper();
    }

    public static boolean needsNewLoop() {
        if (loopHandler == null) {
            return true;
        }
        if (loopThread == null) {
            return true;
        }
        return !loopThread.isAlive();
    }

    public static void loopForever() {
        boolean slept = false;
        while (true) {
            if (!slept) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                slept = true;
            }
            try {
                Looper.loop();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static void removeFromLoop(Runnable runnable) {
        getLoopHandler().removeCallbacks(runnable);
    }

    public static void runOnLoop(Runnable runnable) {
        Handler handler = getLoopHandler();
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void postToLoop(Runnable runnable, long delay) {
        getLoopHandler().postDelayed(runnable, delay);
    }

    public static void runOnUi(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void runOnUiDelayed(Runnable runnable, long delay) {
        ThreadUtils.runOnUiThreadDelayed(runnable, delay);
    }

    public static void pushToFront(HandlerThread handlerThread) {
        new Handler(handlerThread.getLooper()).postAtFrontOfQueue(LooperRunnable.instance);
    }
}
