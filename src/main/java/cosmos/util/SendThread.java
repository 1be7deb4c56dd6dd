/*
 * Runs Runnables on a background HandlerThread worker that starts only when first needed.
 * postTask, postTaskDelayed and cancelTask go through the singleton. Its synchronized methods make
 * sure a live worker exists before posting or removing, and replace the worker if it is absent or
 * has died. Each posted task is wrapped so that an exception it throws is printed and the looper
 * keeps running. If posting or removal throws, the worker reference is dropped and the next call
 * builds a new one.
 */
package cosmos.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 发送线程调度器。
 */
public final class SendThread extends HandlerThread {

    public WorkerThread worker;

    public static final class InstanceHolder {
        public static final SendThread INSTANCE = new SendThread();

        public static SendThread getInstance() {
            return INSTANCE;
        }
    }

    public static SendThread getInstance() {
        return InstanceHolder.getInstance();
    }

    public SendThread() {
        super("CosmosSendThread");
    }

    public static void cancelTask(Runnable task) {
        getInstance().removeTask(task);
    }

    public static void postTask(Runnable task) {
        getInstance().postNow(task);
    }

    public static void postTaskDelayed(Runnable task, long delayMs) {
        getInstance().postDelayedTask(task, delayMs);
    }

    public final synchronized void postNow(Runnable task) {
        postDelayedTask(task, 0);
    }

    /**
     * Any exception is printed and the worker reference cleared, so the next call starts from a
     * new worker.
     */
    public final synchronized void postDelayedTask(Runnable task, long delayMs) {
        try {
            ensureWorker();
            WorkerThread.postToWorker(worker, task, delayMs);
        } catch (Exception e) {
            e.printStackTrace();
            worker = null;
        }
    }

    /**
     * A thread runs only once, so a worker that has exited is not restarted. A new WorkerThread
     * replaces it, and messages queued on the old one are not moved over.
     */
    public final synchronized void ensureWorker() {
        if (worker == null || !worker.isAlive()) {
            worker = new WorkerThread();
            WorkerThread.ensureStarted(worker);
        }
    }

    /**
     * Even a removal starts a worker when none is alive, so cancelling before any post still
     * creates the thread.
     */
    public final synchronized void removeTask(Runnable task) {
        try {
            ensureWorker();
            WorkerThread.removeFromWorker(worker, task);
        } catch (Exception e) {
            e.printStackTrace();
            worker = null;
        }
    }

    public static class WorkerThread extends HandlerThread {

        public volatile Handler handler = null;

        public static void ensureStarted(WorkerThread worker) {
            worker.ensureAlive();
        }

        public static void postToWorker(WorkerThread worker, Runnable task, long delayMs) {
            worker.postDelayed(task, delayMs);
        }

        public static void removeFromWorker(WorkerThread worker, Runnable task) {
            worker.removeCallbacks(task);
        }

        public WorkerThread() {
            super("CosmosSendThread_WORK");
        }

        public final synchronized void ensureAlive() {
            try {
                startIfNeeded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Drops the task silently when no handler exists, for example if starting the thread
         * failed inside ensureAlive.
         */
        public final synchronized void postDelayed(Runnable task, long delayMs) {
            if (handler == null) {
                return;
            }
            // Catches the task's exceptions so that one failing task cannot end the looper and the
            // tasks queued behind it.
            Runnable safeTask = () -> {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            // 以原任务作为消息标记，便于之后按原任务取消
            Message message = Message.obtain(handler, safeTask);
            message.obj = task;
            // A zero delay sends at once. Any other value goes through sendMessageDelayed.
            if (delayMs == 0) {
                handler.sendMessage(message);
            } else {
                handler.sendMessageDelayed(message, delayMs);
            }
        }

        public final synchronized void removeCallbacks(Runnable task) {
            if (handler == null || task == null) {
                return;
            }
            // Removal matches on the original task as token. Every pending copy of a task posted
            // several times is removed, but a copy that is already running is not stopped.
            handler.removeCallbacksAndMessages(task);
        }

        /**
         * getLooper blocks until the new thread has prepared its looper, so the handler is bound
         * to the worker's own queue. Calling start on a finished thread throws, and ensureAlive
         * catches that.
         */
        public final synchronized void startIfNeeded() throws IllegalThreadStateException {
            if (!isAlive()) {
                start();
                handler = new Handler(getLooper());
            }
        }

        /**
         * Prints and swallows exceptions escaping the looper, so the thread ends quietly.
         * ensureWorker then sees that it is not alive and replaces it.
         */
        @Override
        public void run() {
            try {
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
