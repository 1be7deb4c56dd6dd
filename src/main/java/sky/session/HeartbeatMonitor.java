/*
 * Keeps the SkyClient connection alive through heartbeatRunnable, which runs on the shared work
 * handler and sends a heartbeat request every 15 seconds. Each successful send raises missedCount,
 * and any incoming message clears it through onMessageReceived. Once the count exceeds 3, or the
 * client is found offline, the client is disconnected and the loop ends. start begins the loop,
 * stop cancels it, and reset clears the count and suppresses the next scheduled send.
 */
package sky.session;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.protocol.request.HeartBeatRequest;

import app.listener.ActionMarker;
import app.login.SkyLogTrace;
import sky.client.SkyClient;

/**
 * 心跳监测器
 * 负责定期发送心跳包保持连接活跃，并监测心跳响应
 */
public class HeartbeatMonitor implements ActionMarker {

    /**
     * 是否已停止
     */
    public boolean stopped;
    /**
     * 连续丢包计数
     */
    public int missedCount;

    /**
     * 是否跳过下一次心跳
     */
    public boolean skipNext = false;

    /**
     * 关联的会话
     */
    public final SkyClient session;

    /**
     * 构造函数
     *
     * @param session 关联的会话
     */
    public HeartbeatMonitor(SkyClient session) {
        this.session = session;
        this.missedCount = 0;
    }

    /**
     * 重置计数并跳过下一次心跳
     */
    public void reset() {
        this.missedCount = 0;
        // The next non-immediate send then returns false, so that tick neither sends nor counts.
        this.skipNext = true;
    }

    /**
     * 消息到达回调
     */
    public void onMessageReceived(SkyMessage message) {
        this.missedCount = 0;
    }

    /**
     * 启动定期检测
     */
    public void start() {
        // Removing first means a repeated start leaves only one queued copy of the loop.
        SkyProcessor.getWorkHandler2().removeCallbacks(heartbeatRunnable);

        SkyProcessor.getWorkHandler2().post(heartbeatRunnable);
    }

    /**
     * 尝试发送心跳包
     *
     * @return 是否发送成功
     */
    public boolean trySend() {
        return send(false);
    }

    public boolean send(boolean immediate) {
        // 如果设置了跳过标志，则跳过本次心跳发送
        if (skipNext && !immediate) {
            skipNext = false;  // 重置标志
            return false;
        }

        HeartBeatRequest request = new HeartBeatRequest();
        request.doMakeRequest();

        int sid = session.sendMessage(request, false);
        // Only a positive id from sendMessage counts as sent; otherwise false is returned and
        // missedCount does not rise.
        if (sid > 0) {
            return true;
        }
        return false;
    }

    /**
     * 停止
     */
    public void stop() {
        this.stopped = true;
        SkyProcessor.getWorkHandler2().removeCallbacks(heartbeatRunnable);
    }

    public final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (stopped)
                    return;

                SkyClient session = HeartbeatMonitor.this.session;
                if (session.isOnline()) {
                    // 检查丢包
                    if (trySend())
                        missedCount++;

                    // Example: four sends with no message in between take missedCount to 4, which
                    // exceeds 3, so the client disconnects and the runnable is not rescheduled.
                    if (missedCount > 3) {
                        SkyLogTrace.logDirect("心跳超时 > 3次无响应");
                        session.disconnect();
                    } else {
                        // Removing before postDelayed keeps a single pending copy of the runnable.
                        SkyProcessor.getWorkHandler2().removeCallbacks(this);
                        SkyProcessor.getWorkHandler2().postDelayed(this, 15000L);
                        if (missedCount >= 2) {
                            SkyLogTrace.logDirect("心跳检测响应丢包，发送第二个心跳包");
                        }
                    }
                } else {
                    SkyLogTrace.logDirect("心跳检测到 Sky 已经断开");
                    session.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
