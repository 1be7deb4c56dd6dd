/*
 * A worker thread that sends queued SearchResult items to the server through
 * SkyClient.subscribeForServer, one item per outer pass, taken from the head of the queue. It
 * parks in Assist.wait on sleepLock while waiting is true, and on queueLock while the queue is
 * empty; setWaiting and enqueue call Assist.notify on the matching lock. waiting starts true, so
 * setWaiting(false) is needed before anything is sent. shutdown sets stopped and signals both
 * locks so the loop can reach a stopped check and return.
 */
package sky.session;

import com.selmetix.sky.utils.Assist;
import com.selmetix.sky.utils.Threading;

import app.listener.ActionMarker;
import app.subscribe.SearchResult;
import sky.client.SkyClient;

import java.util.Vector;

/**
 * 消息发送器
 * 负责将队列中的消息发送给服务器
 */
public class MessageSender extends Thread implements ActionMarker {

    /**
     * 是否已停止
     */
    public boolean stopped;
    /**
     * 消息队列
     */
    public Vector<SearchResult> queue;
    /**
     * 队列同步锁
     */
    public Threading queueLock;
    /**
     * 等待同步锁
     */
    public Threading sleepLock = new Threading();
    /**
     * 是否等待中
     */
    public boolean waiting = true;

    /**
     * 关联的会话
     */
    public SkyClient session;

    /**
     * 构造函数
     *
     * @param session 关联的会话
     */
    public MessageSender(SkyClient session) {
        this.session = session;
        this.queueLock = new Threading();
        this.queue = new Vector<>();
    }

    /**
     * 关闭发送器
     */
    public void shutdown() {
        this.stopped = true;
        // setWaiting(true) also signals sleepLock, so a thread parked there wakes and reaches the
        // stopped check.
        this.setWaiting(true);
        synchronized (this.queueLock) {
            Assist.notifyAll(this.queueLock);
        }
    }

    /**
     * 添加消息到发送队列
     *
     * @param message 待发送消息
     */
    public void enqueue(SearchResult message) {
        // The item is queued before the signal, so the woken loop finds the queue non-empty.
        this.queue.add(message);
        synchronized (this.queueLock) {
            Assist.notify(this.queueLock);
        }
    }

    /**
     * 设置等待状态
     *
     * @param waiting 是否等待
     */
    public void setWaiting(boolean waiting) {
        synchronized (this.sleepLock) {
            this.waiting = waiting;
            Assist.notify(this.sleepLock);
        }
    }

    /**
     * 发送线程主循环
     */
    @Override
    public void run() {
        while (true) {
            try {
                // first: check if shutdown is demanded
                if (this.stopped) {
                    return;
                }

                // second: wait while sending is paused
                synchronized (this.sleepLock) {
                    // A single if rather than a loop: after any wake-up the thread goes straight
                    // on to recheck stopped.
                    if (this.waiting) {
                        Assist.wait(this.sleepLock);
                    }
                }
                if (this.stopped) {
                    return;
                }

                // third: check if there are messages in the send queue
                synchronized (this.queueLock) {
                    // With items already queued the thread skips the wait and tries to send
                    // immediately.
                    if (this.queue.size() == 0) {
                        Assist.wait(this.queueLock);
                    }
                }
                if (this.stopped) {
                    return;
                }

                // messages are available and we can send them
                if (this.session.isOnline() == true) {
                    SearchResult message;
                    // Retries the head item every 100 ms until subscribeForServer accepts it; only
                    // then is it removed. A shutdown during the retries leaves the item in the
                    // queue.
                    while (!stopped) {
                        message = this.queue.elementAt(0);
                        if (session.subscribeForServer(message)) {
                            this.queue.remove(0);
                            break;
                        }
                        Assist.sleep(100);
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and the loop continues; an item that threw stays at the
                // head and is tried again.
                e.printStackTrace();
            }
        }
    }
}
