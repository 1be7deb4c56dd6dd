/*
 * Keeps the server session alive. schedule posts periodicTask on the work handler, and the task
 * sends an UpdateSessionNewRequest every 5 minutes while the client is online. The static
 * lastSessionId and lastUpdateTime are shared by all instances, so a new schedule for the same
 * session waits only for the rest of the 5-minute window. onUpdateResponse maps a kicked reply to
 * 100020, an expired one to 100021 and any other to 0, then delivers the code on the UI thread to
 * the callback stored by sendUpdate. Kicked or expired sets stopped, ending the loop, and starts
 * re-auth or shutdown.
 */
package sky.session;

import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.protocol.request.UpdateSessionNewRequest;
import com.selmetix.sky.api.protocol.response.UpdateSessionNewResponse;

import app.callback.ValueCallback2;
import app.listener.ActionMarker;
import app.login.SkyLogTrace;
import app.net.ServerNameHolder;
import com.blankj.utilcode.util.StringUtils;
import h.k.t.g0.flags.ReadyState;
import sky.client.SkyClient;

/**
 * 会话更新器
 * 负责定期发送会话保活请求，维持客户端与服务器的连接
 */
public class SessionUpdater implements ActionMarker {

    /**
     * 是否已停止
     */
    public boolean stopped;
    /**
     * 关联的会话
     */
    public final SkyClient session;
    /**
     * 会话ID
     */
    public static String lastSessionId;
    /**
     * 最后更新时间
     */
    public static long lastUpdateTime;

    /**
     * 构造函数
     *
     * @param session 关联的会话
     */
    public SessionUpdater(SkyClient session) {
        this.session = session;
    }

    /**
     * A one-shot callback: it is read and written only on the UI thread and is cleared after its
     * first result.
     */
    public ValueCallback2<Integer> callback;

    /**
     * 停止会话更新
     */
    public void stop() {
        this.stopped = true;
        SkyProcessor.getWorkHandler2().removeCallbacks(periodicTask);
    }

    /**
     * 处理会话更新响应
     *
     * @param message 响应消息
     */
    public void onUpdateResponse(SkyMessage message) {
        // 解析响应
        UpdateSessionNewResponse response = new UpdateSessionNewResponse();
        response.unSerialize(message.getSerializedData(), message.getLength());

        // 检查错误码
        if (response.isKicked()) {
            onKicked();
            // onKicked runs before the code is posted, so the client has already been
            // re-registered when the callback sees 100020.
            postResult(100020);
        } else if (response.isSessionExpired()) {
            onSessionExpired();
            postResult(100021);
        } else {
            postResult(0);
        }
    }

    public final void postResult(int code) {
        // Results go through the UI thread, the same thread setCallback uses, so the callback
        // field is only touched there.
        ThreadUtils.runOnUiThread(() -> {
            notifyResult(code);
        });
    }

    /**
     * 通知更新结果
     *
     * @param errorCode 错误码
     */
    private void notifyResult(int errorCode) {
        if (callback != null) {
            callback.call(errorCode);
            // A later response with no new sendUpdate finds no callback, and its code goes
            // nowhere.
            callback = null; // 清空回调
        }
    }

    /**
     * 发送会话更新请求
     */
    public void sendUpdate(ValueCallback2<Integer> resultCallback) {

        UpdateSessionNewRequest request = new UpdateSessionNewRequest();
        String sessionID = session.getSessionId();
        // With no session id nothing is sent and resultCallback is never stored, so it is never
        // called.
        if (TextUtils.isEmpty(sessionID))
            return;

        // These statics feed schedule's delay calculation and are updated even if the send fails.
        lastSessionId = sessionID;
        lastUpdateTime = System.currentTimeMillis();

        request.skylog = new ServerNameHolder("session检测");
        request.setSessionId(sessionID);
        request.setClientIp(session.getNetworkType());
        request.doMakeRequest();

        Logger.getInstance().logInfo("sky_connect", "sendUpdateSessionRequest sessionId:" + sessionID);

        session.sendMessage(request, ReadyState.getReady());


        // The callback is stored after the send; a periodic send passes null, which replaces any
        // callback still pending.
        ThreadUtils.runOnUiThread(() -> {
            setCallback(resultCallback);
        });
    }

    /**
     * 设置结果回调
     *
     * @param callback 结果回调
     */
    private void setCallback(ValueCallback2<Integer> callback) {
        this.callback = callback;
    }

    /**
     * 会话过期处理
     */
    public final void onSessionExpired() {
        // The next periodicTask run sees stopped and returns without rescheduling.
        stopped = true;

        Logger.getInstance().logInfo("sky_connect", "UpdateSessionThread--sessionExpired--onUpdateSession");
        // Re-authentication runs later on the work handler, not on the caller's thread.
        SkyProcessor.getWorkHandler2().post(session::requestAuth);

    }

    /**
     * 被踢出处理
     */
    public final void onKicked() {
        session.registerClient();

        stopped = true;

        // onSessionInvalid runs 100 ms later on the work handler, after registerClient has already
        // been called.
        SkyProcessor.getWorkHandler2().postDelayed(this::onSessionInvalid, 100);
    }

    /**
     * 会话无效处理
     */
    private void onSessionInvalid() {
        Logger.getInstance().logInfo("sky_connect", "UpdateSessionThread--sessionInvalidate--skyTerminate");
        session.requestHeartbeat();
        session.shutdown();

    }

    /**
     * 定时任务
     */
    public final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (stopped)
                    return;

                // Offline ticks skip the request but still reschedule, so the loop keeps running
                // until stopped.
                if (session.isOnline())
                    sendUpdate(null);

                // 继续检测
                SkyProcessor.getWorkHandler2().postDelayed(this, 300000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void schedule() {

        // Cancelling first keeps a single pending periodicTask.
        SkyProcessor.getWorkHandler2().removeCallbacks(periodicTask);
        // 启动定时检测（5分钟 = 300000ms）


        long delay = 300000L;
        // Example: the same session updated 120 s ago gives a delay of 300000 − 120000 = 180000
        // ms, logged as 180 s. One updated 400 s ago gives 0, an immediate send. A different or
        // never-sent session id keeps the full 300000.
        boolean sameSessionId = StringUtils.equals(session.getSessionId(), SessionUpdater.lastSessionId);
        if (sameSessionId ) {
            long timeDiff = System.currentTimeMillis() - SessionUpdater.lastUpdateTime;
            if (timeDiff < 300000L) {
                // 距离上次请求不足5分钟，计算剩余时间
                delay = 300000L - timeDiff;

            } else {
                delay = 0;
            }

        }
        SkyLogTrace.logDirect("session保活请求延时" + (delay / 1000) + "s后发送");
        SkyProcessor.getWorkHandler2().postDelayed(periodicTask, delay);
    }
}
