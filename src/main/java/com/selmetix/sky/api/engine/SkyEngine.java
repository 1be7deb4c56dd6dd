/*
 * Wraps a native JSkyWarper client as a SkyChannel. It connects, sends SkyRequest messages
 * synchronously or asynchronously, and turns replies and server pushes into SkyNoHeadResponse
 * objects for a SubscribeReceiver. Engines built for the same URL share one cached warper.
 * connectState is -1 until a connect succeeds, 0 after that, and 1 after terminate, which blocks
 * sends. Asynchronous sends and disconnect notices run on SkyProcessor's second work handler,
 * while async replies reach the receiver through ThreadHelper.runAsyncQuiet.
 */
package com.selmetix.sky.api.engine;

import android.os.Looper;
import android.os.SystemClock;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyNoHeadResponse;
import com.selmetix.sky.client.IASyncCBContext;
import com.selmetix.sky.client.IAsyncSkyMsgCallback;
import com.selmetix.sky.client.ISkyClientListener;
import com.selmetix.sky.client.ISkyMessage;
import com.selmetix.sky.client.JSkyWarper;
import com.selmetix.sky.client.OnSkyLogCallbackImpl;
import com.selmetix.sky.client.SkyMessageReturn;

import sky.client.SkyChannel;
import h.k.t.g0.callback.SubscribeReceiver;
import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;
import app.login.SkyLogTrace;
import app.util.ThreadHelper;

import java.util.HashMap;

/**
 * 基于 JSkyWarper 的 Sky 引擎
 */
public class SkyEngine implements SkyChannel {

    /**
     * 静态缓存
     * 按地址缓存的引擎
     */
    public static final HashMap<String, JSkyWarper> warperCache = new HashMap<>();

    /**
     * 连接状态
     */
    public volatile int connectState = -1;

    static {
        //在这里对JNI进行一次初始化
        try{
            // Runs once when the class loads, before any engine exists; a failure is only printed
            // and construction still proceeds.
            JSkyWarper.initSkyClientEnv(new OnSkyLogCallbackImpl());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取引擎的订阅回调
     */
    public static SubscribeReceiver callbackOf(SkyEngine engine) {
        // Static accessor used by the inner listeners; the receiver may be null, and each caller
        // here checks for that before use.
        return engine.callback;
    }

    /**
     * Sky 引擎
     */
    public JSkyWarper skyWarper;

    /**
     * host
     */
    public String host;

    /**
     * port
     */
    public int port;

    /**
     * 客户端监听器
     */
    public final SkyClientListener clientListener;

    /**
     * 异步Sky消息回调接口
     */
    public final AsyncSkyMsgCallback asyncCallback;

    /**
     * 订阅回调
     */
    public final SubscribeReceiver callback;

    public SkyEngine(String rawUrl, SubscribeReceiver callback) {
        this.callback = callback;
        this.asyncCallback = new AsyncSkyMsgCallback();
        this.clientListener = new SkyClientListener();
        try {
            // The first engine for a rawUrl creates and caches the warper, later engines reuse it,
            // and restart re-binds it to this engine's listener each time. Errors are only
            // printed; skyWarper stays null only if creating the warper threw, which is why the
            // other methods test it for null.
            skyWarper = warperCache.get(rawUrl);
            if (skyWarper == null) {
                warperCache.put(rawUrl, skyWarper = new JSkyWarper());
            }
            skyWarper.restart(clientListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isTerminated() {
        // Only terminate sets 1, and a later connect sets the state back to 0 or -1, so
        // termination is not final.
        return connectState == 0x01;
    }

    /**
     * Returns null when terminated, without a warper, on an unsuccessful send, or on any
     * exception, including one from a null return of sendSkyMessage.
     */
    @Override
    public SkyResponse sendSync(SkyRequest msg) {
        if (isTerminated() || skyWarper == null) {
            return null;
        }
        try {
            // 申请一个request
            short appClass = (short) msg.getAppClass();
            // The full command holds the app class from bit 20 up: command 3145733 with app class
            // 3 gives 3145733 - (3 << 20) = 3145733 - 3145728 = 5.
            int appCmd = msg.getCommand() - (msg.getAppClass() << 20);
            int seraiNum = msg.getSkyHeader().getSerialNum();
            ISkyMessage request = skyWarper.CreateNewSkyMessage();
            request.getSkyHeader().setDestSocketHandle(msg.getSkyHeader().getDestSocketHandle());
            request.getSkyHeader().setSourceSocketHandle(msg.getSkyHeader().getSourceSocketHandle());
            request.setCommand(appClass, appCmd);
            if (msg.isEncode()) {
                request.setNeedDes();
                request.setNeedZip();
            }
            if (msg.getBody() != null) {
                request.setMsgBody(msg.getBody());
            }
            // Starts as (1, 0), then its ID is replaced by the request's command version cut to
            // one byte.
            ISkyMessage.CommandVersion cmdVer = new ISkyMessage.CommandVersion((byte) 0x01, (byte) 0x00);
            byte rawCmdVer = (byte) msg.getMessageHeader().getCmdVersion();
            cmdVer.setVerID(rawCmdVer);
            // The timeout passed to sendSkyMessage next is getTimeout() / 1000, truncated, so 2500
            // gives 2 and anything below 1000 gives 0.
            request.setCommandVersion(cmdVer);
            //发送消息
            SkyMessageReturn smr = skyWarper.sendSkyMessage(seraiNum, request, (int) (msg.getTimeout() / 1000));
            //获取消息返回
            if (smr.isSucc()) {
                // (appClassID << 20) + commandValue reverses the split above, and the request's
                // serial number is copied in so callers can pair the reply with its request.
                ISkyMessage skyMsg = smr.getSkyMsg();
                SkyResponse response = new SkyNoHeadResponse();
                response.setBuffer(skyMsg.getMsgBody());
                response.getMessageHeader().setCommand((skyMsg.getAppClassID() << 20) + skyMsg.getCommandValue());
                response.getSkyHeader().setSerialNum(seraiNum);
                return response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Always returns false without sending; post is the asynchronous route.
     */
    @Override
    public boolean postMessage(SkyRequest msg) {
        return false;
    }

    /**
     * Works like sendSync but also copies the source user id and returns nothing; the outcome
     * arrives later in asyncCallback with a SkyCallContext attached. When terminated or without a
     * warper it does nothing.
     */
    private void sendAsyncMessage(final SkyRequest msg) {
        if (!isTerminated() && skyWarper != null) {
            try {
                // 申请一个request
                short appClass = (short) msg.getAppClass();
                int appCmd = msg.getCommand() - (msg.getAppClass() << 20);
                int seraiNum = msg.getSkyHeader().getSerialNum();
                ISkyMessage request = skyWarper.CreateNewSkyMessage();
                request.setCommand(appClass, appCmd);
                if (msg.isEncode()) {
                    request.setNeedDes();
                    request.setNeedZip();
                }
                if (msg.getBody() != null) {
                    request.setMsgBody(msg.getBody());
                }

                ISkyMessage.CommandVersion cmdVer = new ISkyMessage.CommandVersion((byte) 0x01, (byte) 0x00);
                byte rawCmdVer = (byte) msg.getMessageHeader().getCmdVersion();
                cmdVer.setVerID(rawCmdVer);

                request.getSkyHeader().setSourceUserId(msg.getSkyHeader().getSourceUserId());
                request.getSkyHeader().setDestSocketHandle(msg.getSkyHeader().getDestSocketHandle());
                request.getSkyHeader().setSourceSocketHandle(msg.getSkyHeader().getSourceSocketHandle());
                request.setCommandVersion(cmdVer);
                //消息发送
                StringBuffer errInfo = new StringBuffer();
                // A timeout of zero or less passes 30 and marks the context noTimeout; otherwise
                // the timeout is divided by 1000, e.g. 5000 gives 5.
                if (msg.getTimeout() <= 0) {
                    skyWarper.sendAsyncSkyMessage(seraiNum, request, new SkyCallContext(seraiNum, appClass, appCmd, true),
                            asyncCallback, 30, errInfo);
                } else {
                    skyWarper.sendAsyncSkyMessage(seraiNum, request, new SkyCallContext(seraiNum, appClass, appCmd, false),
                            asyncCallback, (int) (msg.getTimeout() / 1000), errInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps every async send on work handler 2's thread: it runs at once when already there and is
     * queued otherwise. True means only that the task was run or queued.
     */
    @Override
    public boolean post(SkyRequest msg) {
        Runnable task = () -> sendAsyncMessage(msg);
        if (Looper.myLooper() == SkyProcessor.getWorkHandler2().getLooper()) {
            task.run();
        } else {
            SkyProcessor.getWorkHandler2().post(task);
        }

        return true;
    }

    /**
     * Returns AuthBySession's result, or -1 without a warper; termination is not checked.
     */
    @Override
    public int resolveHost(final String sessionId) {
        if (skyWarper == null) {
            return -1;
        }

        return skyWarper.AuthBySession(sessionId);

    }

    /**
     * Host and port are stored even if connecting fails. The old connection is closed first; a
     * result of 0 sets connectState to 0 and any other result sets -1, which also clears a
     * terminated state.
     */
    @Override
    public int connect(String host, int port) {
        if (skyWarper == null) {
            return -1;
        }

        this.host = host;
        this.port = port;
        skyWarper.CloseConnection();
        int ret = skyWarper.Connect2Sky(this.host, this.port, 3);
        connectState = ret == 0 ? 0 : -1;
        return ret;
    }

    /**
     * isInfoServer is unused; returns -1 when terminated or without a warper.
     */
    @Override
    public int nextSerial(boolean isInfoServer) {
        if (isTerminated() || skyWarper == null) {
            return -1;
        }

        return skyWarper.getSerialNum();
    }

    @Override
    public boolean isConnected() {
        return !isTerminated() && skyWarper != null && skyWarper.isConnected();
    }

    /**
     * Only the first call reaches the warper; later calls do nothing until connect changes the
     * state again.
     */
    @Override
    public void terminate() {
        if (connectState != 0x01 && skyWarper != null) {
            skyWarper.terminate(clientListener);
            connectState = 1;
        }
    }


    /**
     * 客户端监听器
     */
    public class SkyClientListener implements ISkyClientListener {
        @Override
        public void OnConnectedEvent(int error) {

        }

        @Override
        public void OnDisconnectEvent(int error) {
            // Posted to work handler 2 so the receiver's onUpdate runs on the same thread as async
            // sends.
            SkyProcessor.getWorkHandler2().post(() -> onLongConnectionClosed());
        }

        private void onLongConnectionClosed() {
            SkyLogTrace.logDirect("SkyClient.so 连接状态通知, 长连接被关闭");
            if (callbackOf(SkyEngine.this) != null) {
                callbackOf(SkyEngine.this).onUpdate(SkyEngine.this);
            }
        }

        /**
         * Handles server pushes: the response gets the rebuilt command but no serial number, and
         * onResponse runs on the delivering thread.
         */
        @Override
        public void OnSkyMessage(ISkyMessage skyMsg) {

            try {
                SkyResponse response = new SkyNoHeadResponse();
                response.setBuffer(skyMsg.getMsgBody());
                response.getMessageHeader().setCommand((skyMsg.getAppClassID() << 20) + skyMsg.getCommandValue());

                if (callbackOf(SkyEngine.this) != null) {
                    callbackOf(SkyEngine.this).onResponse(response);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步Sky消息回调接口
     */
    public class AsyncSkyMsgCallback implements IAsyncSkyMsgCallback {

        /**
         * Every completion is logged. On success the reply goes to onResponse through
         * ThreadHelper.runAsyncQuiet; on failure only error 10050 triggers onUpdate, and other
         * errors are only logged.
         */
        @Override
        public void OnSkyMsgAsyncCallCompleted(ISkyMessage skyMsg, IASyncCBContext cbContext, boolean isSucc, short errorID, String errInfo) {
            Logger.getInstance().logInfo("sky_iolist", "OnSkyMsgAsyncCallCompleted:succ=" + isSucc + " errCode=" + errorID + " errInfo=" + errInfo);

            if (isSucc) {
                try {
                    // This is the SkyCallContext given to sendAsyncSkyMessage, so its serialNum
                    // ties the reply to its request.
                    SkyCallContext context = (SkyCallContext) cbContext.getUserExObject();
                    SkyResponse response = new SkyNoHeadResponse();
                    response.setBuffer(skyMsg.getMsgBody());
                    response.getMessageHeader().setCommand((skyMsg.getAppClassID() << 20) + skyMsg.getCommandValue());
                    response.getSkyHeader().setSerialNum(context.serialNum);

                    SubscribeReceiver callback = callbackOf(SkyEngine.this);

                    if (callback != null) {
                        ThreadHelper.runAsyncQuiet(() -> callback.onResponse(response));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                /**
                 * sky通知调用失败
                 * 如果是无连接长连接（errCode==10050）时，需要关闭长连接。
                 * */
                if (errorID == 10050) {
                    SkyLogTrace.logDirect("SkyClient.so err=10050 需要关闭长连接");
                    SubscribeReceiver callback = callbackOf(SkyEngine.this);
                    if (callback != null) {
                        ThreadHelper.runAsyncQuiet(() -> closeLongConnection(callback));
                    }
                }
            }
        }

        private void closeLongConnection(SubscribeReceiver callback) {
            callback.onUpdate(SkyEngine.this);
        }
    }

    /**
     * Sky 上下文
     */
    public static class SkyCallContext {

        @Override
        public String toString() {
            return "UserExObject{" +
                    "serialNum=" + serialNum +
                    ", isNoTimeout=" + noTimeout +
                    ", postTimeStamp=" + postTimestamp +
                    ", appClass=" + appClass +
                    ", commandId=" + commandId +
                    '}';
        }

        /**
         * Only serialNum is read elsewhere in this code; all five fields appear in toString.
         */
        public int serialNum = 0;
        public boolean noTimeout;
        public long postTimestamp;
        public short appClass;
        public int commandId;

        public SkyCallContext(int seq, short appClass, int commandId, boolean isNoTimeout) {
            serialNum = seq;
            noTimeout = isNoTimeout;
            // Monotonic milliseconds since boot, taken just before the send.
            postTimestamp = SystemClock.elapsedRealtime();
            this.appClass = appClass;
            this.commandId = commandId;
        }
    }
}
