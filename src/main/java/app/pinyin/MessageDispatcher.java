/*
 * Routes Messages to a MessageCallback on the main thread. attach stores the caller as a weakly
 * held static callback and returns the single shared dispatcher. The send methods wrap msg.obj
 * together with the callback current at send time, and DispatchHandler unwraps the pair on the
 * main looper before calling the callback. Because the callback is captured at send time, each
 * sender must call attach just before sending. TaskNode and RunnableWrapper form a lock-guarded
 * doubly linked list of tasks, where running the wrapper unlinks its node and then runs the task.
 */
package app.pinyin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageDispatcher {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    public static class TaskNode {

        public final Runnable task;

        public final RunnableWrapper wrapper;

        public TaskNode next;

        public TaskNode prev;

        public Lock lock;

        public TaskNode(Lock lock, Runnable task) {
            this.task = task;
            this.lock = lock;
            wrapper = new RunnableWrapper(new WeakReference<Runnable>(task), new WeakReference<TaskNode>(this));
        }

        /**
         * Unlinks the node from both neighbours under the shared lock, then clears its own links
         * so the node can be detached twice without harm.
         */
        public RunnableWrapper detach() {
            lock.lock();
            try {
                if (null != next) {
                    next.prev = prev;
                }
                if (null != prev) {
                    prev.next = next;
                }
                next = null;
                prev = null;
                return wrapper;
            } finally {
                lock.unlock();
            }
        }
    }

    public static class RunnableWrapper implements Runnable {

        public final WeakReference<TaskNode> nodeRef;

        public final WeakReference<Runnable> taskRef;

        /**
         * Both references are weak, so a task or node that has been garbage-collected is skipped
         * instead of being kept alive by the queue.
         */
        public RunnableWrapper(WeakReference<Runnable> task, WeakReference<TaskNode> node) {
            taskRef = task;
            nodeRef = node;
        }

        @Override
        public void run() {
            Runnable task = taskRef.get();
            TaskNode node = nodeRef.get();
            if (null != node) {
                node.detach();
            }
            if (null != task) {
                task.run();
            }
        }
    }

    public DispatchHandler handler;
    public static MessageDispatcher instance;
    /**
     * Static and weak. Each attach overwrites it, and the sender is not kept alive by the
     * dispatcher.
     */
    public static WeakReference<MessageCallback> callbackRef;

    public static class DispatchHandler extends Handler {
        public WeakReference<MessageDispatcher> dispatcherRef;

        /**
         * Bound to the main looper, so callbacks run on the UI thread whichever thread sent the
         * message.
         */
        public DispatchHandler(MessageDispatcher dispatcher) {
            super(Looper.getMainLooper());
            this.dispatcherRef = new WeakReference<MessageDispatcher>(dispatcher);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception, including a collected dispatcher or a message that was not wrapped by
            // sendDelayed, is printed and dropped so that it does not escape into the main looper.
            MessageDispatcher dispatcher = dispatcherRef.get();
            try {
                dispatcher.dispatch(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the original payload into msg.obj before the callback sees it. A null callback,
     * meaning the weak reference was cleared, drops the message.
     */
    public void dispatch(Message msg) {
        CallbackMessage obj = (CallbackMessage) msg.obj;
        msg.obj = obj.msg;
        MessageCallback callback = obj.callback;
        if (null != callback) {
            callback.handleMessage(msg);
        }
    }

    public static class CallbackMessage {
        public MessageCallback callback;
        public Object msg;

        public CallbackMessage(MessageCallback callback, Object msg) {
            this.callback = callback;
            this.msg = msg;
        }
    }

    public MessageDispatcher() {
        lock = new ReentrantLock();
        new TaskNode(lock, null);
        handler = new DispatchHandler(this);

    }

    /**
     * Replaces the static callback even when the instance already exists, so the last caller
     * receives every message sent afterwards.
     */
    public static MessageDispatcher attach(MessageCallback runnible) {

        callbackRef = new WeakReference<MessageCallback>(runnible);
        if (null == instance) {
            instance = new MessageDispatcher();
        }
        return instance;

    }

    public Lock lock;

    public boolean sendWhat(int what) {
        return sendWhatDelayed(what, 0);
    }

    public boolean sendWhatDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        return sendDelayed(msg, delayMillis);
    }


    public boolean send(Message msg) {
        return sendDelayed(msg, 0);
    }

    public boolean sendDelayed(Message msg, long delayMillis) {
        // The callback is read at send time, not at delivery time, so a later attach does not
        // redirect messages that are already queued.
        msg.obj = new CallbackMessage(callbackRef.get(), msg.obj);
        return handler.sendMessageDelayed(msg, delayMillis);
    }

}
