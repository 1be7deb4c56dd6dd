/*
 * Routes messages to one listener on the main thread. create stores the listener in a static weak
 * reference and returns the single shared instance. sendMessage wraps msg.obj in a MessageWrapper
 * that resolves that reference at send time, and WeakMessageHandler, bound to the main looper,
 * hands each message to deliver, which restores the original payload and calls the listener.
 * TaskNode and CleanupRunnable form a lock-guarded doubly linked list whose nodes unlink
 * themselves before running their task.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {

    /**
     * Shared by every sender; replacing it through create affects only messages sent afterwards,
     * because queued messages already hold their listener.
     */
    public static WeakReference<MessageListener> listenerRef;
    public WeakMessageHandler handler;
    public Lock lock;


    public static WeakHandler getInstance() {
        return WeakHandlerHolder.getInstance();
    }

    /**
     * getInstance and create return the same instance, so create only swaps the listener.
     */
    public static WeakHandler create(final MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
        return WeakHandlerHolder.getInstance();
    }

    public static class TaskNode {
        public Lock lock;
        public final Runnable runnable;
        public TaskNode prev;
        public TaskNode next;
        public final CleanupRunnable cleanup;

        public TaskNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            WeakReference<Runnable> taskRef = new WeakReference<>(runnable);
            WeakReference<TaskNode> nodeRef = new WeakReference<>(this);
            this.cleanup = new CleanupRunnable(taskRef, nodeRef);
        }

        /**
         * The neighbours are relinked under the shared lock so that concurrent unlinks cannot
         * leave a node pointing at a removed one; the node's own links are then cleared.
         */
        public CleanupRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) prev.next = next;
                if (next != null) next.prev = prev;
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return cleanup;
        }
    }

    public static class CleanupRunnable implements Runnable {
        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<TaskNode> nodeRef;

        public CleanupRunnable(WeakReference<Runnable> r, WeakReference<TaskNode> n) {
            runnableRef = r;
            nodeRef = n;
        }

        @Override
        public void run() {
            // Both references are weak: a collected node is not unlinked and a collected task is
            // not run.
            Runnable r = runnableRef.get();
            TaskNode n = nodeRef.get();
            if (n != null) {
                n.unlink();
            }
            if (r != null) {
                r.run();
            }
        }
    }

    public static class WeakHandlerHolder {
        public static WeakHandler INSTANCE = new WeakHandler();

        public static WeakHandler getInstance() {
            return INSTANCE;
        }
    }

    public static class MessageWrapper {

        public MessageListener listener;
        public Object payload;

        public MessageWrapper(WeakReference<MessageListener> listener, Object payload) {
            // From here until delivery the listener is held strongly, so it cannot be collected
            // while the message is queued.
            this.listener = listener != null ? listener.get() : null;
            this.payload = payload;
        }
    }

    public static class WeakMessageHandler extends Handler {
        public WeakReference<WeakHandler> handlerRef;

        public WeakMessageHandler(WeakHandler ref) {
            super(Looper.getMainLooper());
            this.handlerRef = new WeakReference<>(ref);
        }


        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WeakHandler weakHandler = handlerRef.get();
            // Exceptions from deliver are printed and dropped, including a ClassCastException for
            // a message that was not sent through sendMessage.
            try {
                weakHandler.deliver(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void deliver(Message msg) {

        // Expects the wrapper made by sendMessage; putting the payload back in obj lets the
        // listener see the message as it was sent.
        MessageWrapper wrapper = (MessageWrapper) msg.obj;
        msg.obj = wrapper.payload;
        if (wrapper.listener != null) {
            wrapper.listener.handleMessage(msg);
        }
    }


    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public boolean sendEmpty(int msg, long delay) {
        Message message = Message.obtain();
        message.what = msg;
        return sendMessage(message, delay);
    }

    public boolean sendMessage(Message msg, long delay) {
        // The listener is captured now, not when the message is handled.
        msg.obj = new MessageWrapper(listenerRef, msg.obj);
        boolean result = handler.sendMessageDelayed(msg, delay);
        return result;
    }

    /**
     * The handler is created last; the lock is the one that TaskNode instances share.
     */
    public WeakHandler() {
        lock = new ReentrantLock();

        TaskNode head = new TaskNode(lock, null);
        handler = new WeakMessageHandler(this);
    }


    public interface MessageListener {
        void handleMessage(Message msg);
    }
}
