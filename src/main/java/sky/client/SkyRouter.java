/*
 * Routes request packets over a lazily created SkyChannel that connects to the first reachable
 * server from SiteManager, using a SkyEngine when ReadyState is ready and a SkyClient2 otherwise.
 * send builds a request with a session serial, connects on a background thread, then on the
 * caller's Handler registers the listener, posts the request and schedules a timeout and the
 * heartbeat. sendSync blocks its caller instead. Replies enter through onResponse and are handled
 * on the processor's work handler, where the serial selects the synchronous waiter or the
 * registered listener. Channel and server list changes close the channel via setTimeout, and the
 * next send reconnects.
 */
package sky.client;

import android.os.Handler;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.data.SkyRequestMessage;
import com.selmetix.sky.api.engine.SkyEngine;
import com.selmetix.sky.api.protocol.request.HeartBeatRequest;

import androidx.collection.ArrayMap;

import app.login.SkyLogTrace;
import app.sky.listener.SkyErrorListener;
import app.sky.listener.SkyMessageListener;
import app.sky.site.SiteManager;
import app.util.ThreadHelper;

import h.k.t.g0.callback.SubscribeReceiver;
import h.k.t.g0.flags.ReadyState;
import sky.codec.Packet;
import sky.protocol.codec.BodyOnlyRequest;
import sky.protocol.codec.DefaultRequest;
import sky.protocol.codec.ResponseDispatcher;
import sky.protocol.codec.SerialGenerator;
import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;

public class SkyRouter implements SubscribeReceiver {
    public final SkyProcessor processor;
    /**
     * Parks sendSync callers on a serial until handleMessage delivers the reply or the wait given
     * timeoutMs ends.
     */
    public final ResponseDispatcher responseWaiter;
    /**
     * Async listeners keyed by serial; whichever of the reply (handleMessage) or the timeout
     * (onTimeout) removes an entry first is the only one to act on it, so a listener is notified
     * at most once.
     */
    public final ArrayMap<Integer, SkyMessageListener> callbacks;
    public SkyChannel channel;
    /**
     * The server connectAny last connected to, compared against new blocks in checkServerBlock.
     */
    public SkyServerBlock serverBlock;
    /**
     * 15秒后发一条心跳，如果没有消息再发。
     */
    public final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Both conditions guard the postDelayed, so the heartbeat stops rescheduling itself
            // once disconnected or once ReadyState is ready.
            if (channel != null && isConnected()) {
                if (!ReadyState.getReady()) {
                    HeartBeatRequest request = new HeartBeatRequest();
                    short serial = SerialGenerator.getInstance().nextSessionId();
                    request.getSkyHeader().setSerialNum(serial);
                    request.doMakeRequest();
                    DefaultRequest msg = new DefaultRequest(request);
                    msg.serialize();
                    channel.post(msg);
                    processor.getWorkHandler().postDelayed(heartbeatTask, 15000);
                }
            }
        }
    };

    public SkyRouter(SkyProcessor processor) {
        this.processor = processor;
        this.callbacks = new ArrayMap<>();
        this.responseWaiter = new ResponseDispatcher();
    }

    private void checkServerBlock(SkyServerBlock block) {
        if (isConnected()) {
            // A block that isSameObj reports as different closes the channel at once, so the next
            // send reconnects through connectAny.
            if (block != null && !block.isSameObj(serverBlock)) {
                setTimeout(0);
            }
        }
    }

    private void onTimeout(int requestId) {
        // If the reply already removed the entry, callback is null here and nothing is reported.
        SkyMessageListener callback = callbacks.remove(requestId);
        if (callback != null) {
            Logger.getInstance().logInfo("sky_iolist",("SkyTempClient @ checkIsTimeout requestId = " + requestId));
        }
        if (callback instanceof SkyErrorListener) {
            SkyErrorListener errorListener = (SkyErrorListener) callback;
            int TIME_OUT = -9999;
            errorListener.onSkyError(TIME_OUT, requestId);
        }
    }

    /**
     * handler must be non-null: the send step, the timeout and the heartbeat are all posted to it.
     * ensureChannel runs first so buildRequest asks the right channel type for its serial. The
     * serial is returned at once, before any connect.
     */
    public int send(Packet packet, int timeoutMs, Handler handler) {
        ensureChannel();
        SkyRequest request = buildRequest(packet, false);
        int requestId = request.getSkyHeader().getSerialNum();
        dispatchAsync(request, packet.receive, requestId, timeoutMs, handler);
        return requestId;
    }

    public final void dispatchAsync(SkyRequest request, SkyMessageListener callback, int requestId, int timeoutMs, Handler handler) {
        // Keeps the possibly slow connectAny off the caller's thread.
        ThreadHelper.runAsync(() -> postSend(handler, request, requestId, callback, timeoutMs));
    }

    private void sendOnChannel(int code, SkyRequest request, int requestId, SkyMessageListener callback, Handler handler, int timeoutMs) {
        // code is connectAny's result: 0 registers the listener before posting so a fast reply
        // finds it, while any other value reports -1 to a SkyErrorListener and other listeners
        // hear nothing.
        if (code == 0) {
            Logger.getInstance().logInfo("sky_iolist",("SkyTempClient @ postMessage " + request));
            this.callbacks.put(requestId, callback);
            channel.post(request);
            scheduleTimeout(handler, requestId, timeoutMs);
            scheduleHeartbeat(handler);
        } else if (callback instanceof SkyErrorListener) {
            SkyErrorListener errorListener = (SkyErrorListener) callback;
            int CODE_CHANNEL_OFFLINE = -1;
            errorListener.onSkyError(CODE_CHANNEL_OFFLINE, requestId);
        }
    }

    public SkyMessage sendSync(Packet packet, int timeoutMs) {
        // Connects on the calling thread, so in the worst case this blocks through the whole
        // server list, and for a SkyClient2 channel up to timeoutMs more while waiting.
        int codeInt = connectAny();
        if (codeInt != 0) {
            return null;
        }
        SkyRequest request = buildRequest(packet, true);
        int requestId = request.getSkyHeader().getSerialNum();
        Logger.getInstance().logInfo("sky_iolist",("SkyTempClient @ sendMessage " + request));
        SkyMessage message;
        if (channel instanceof SkyEngine) {
            SkyResponse skyResponse = channel.sendSync(request);
            if (skyResponse != null) {
                skyResponse.unSerialize(null, (byte) 0);
                message = skyResponse.createSkyMessage();
            } else {
                message = null;
            }
        } else {
            // Registering before posting lets an immediate reply be delivered; a failed post
            // unregisters so the entry does not linger.
            if (!responseWaiter.register(requestId)) {
                return null;
            }
            if (!channel.postMessage(request)) {
                responseWaiter.unregister(requestId);
                return null;
            }
            // Filled by handleMessage, which hands the waiter only serials below 4096.
            message = (SkyMessage) responseWaiter.waitForMessage(requestId, timeoutMs);
        }
        return message;
    }

    private void postSend(Handler handler, SkyRequest request, int requestId, SkyMessageListener callback, int timeoutMs) {
        int code = connectAny();
        handler.post(() -> sendOnChannel(code, request, requestId, callback, handler, timeoutMs));
    }

    // closes the whitelist channel after the delay
    public void setTimeout(long delayMs) {
        // Cancels a heartbeat pending on the work handler first, so it does not run while the
        // channel is being closed.
        processor.getWorkHandler().removeCallbacks(heartbeatTask);
        processor.getWorkHandler().postDelayed(this::closeChannel, delayMs);
    }

    @Override
    public void onUpdate(SkyChannel c) {
        // Only the current channel counts; updates from a replaced client are ignored.
        if (channel == c) {
            setTimeout(0);
        }
    }

    @Override
    public void onResponse(SkyResponse message) {
        // Decoding happens on the delivering thread, and only the dispatch moves to the work
        // handler.
        message.unSerialize(null, (byte) 0);
        processor.getWorkHandler().post(() -> handleMessage(message));
    }

    private void handleMessage(SkyResponse message) {
        SkyMessage skyMessage = message.createSkyMessage();
        SkyMessageListener l = callbacks.remove(message.getSkyHeader().getSerialNum());
        boolean handled = false;
        // Responses to synchronous requests go to the waiting caller.
        if (channel instanceof SkyClient2) {
            // For a SkyClient2, an async listener registered under a serial below 4096 is removed
            // above but not called.
            if (message.getSkyHeader().getSerialNum() < 4096) {
                responseWaiter.deliver(message.getSkyHeader().getSerialNum(), skyMessage);
                handled = true;
            }
        }
        if (l != null && !handled) {
            l.onSkyMessageReceive(skyMessage);
        }
        Logger.getInstance().logInfo("sky_iolist",("SkyTempClient @ onSkyMessage " + skyMessage
                .toCommandString()));
    }

    public void updateServerBlock(SkyServerBlock block) {
        processor.getWorkHandler().post(() -> checkServerBlock(block));
    }

    public final SkyRequest buildRequest(Packet packet, boolean sync) {
        int localSerial = nextSerial(!sync);
        // Command is (appClass << 20) + commandId; app class 2 and command 5 give 2097152 + 5 =
        // 2097157. The serial is set after doMakeRequest.
        SkyRequestMessage message = new SkyRequestMessage((packet.appClass << 20) + packet.commandId, packet.commandId, packet.body,
                packet.skylog);
        message.doMakeRequest();
        message.getSkyHeader().setSerialNum(localSerial);
        SkyRequest skyRequest;
        // When ReadyState is ready the message is wrapped as BodyOnlyRequest, otherwise as
        // DefaultRequest; either is serialized before it is returned.
        if (ReadyState.getReady()) {
            skyRequest = new BodyOnlyRequest(message);
        } else {
            skyRequest = new DefaultRequest(message);
        }
        skyRequest.serialize();
        return skyRequest;
    }

    private synchronized void closeChannel() {
        if (channel != null) {
            channel.terminate();
            // Clearing the field makes the next ensureChannel build a new client.
            channel = null;
        }
    }

    public final int nextSerial(boolean async) {
        // A SkyEngine hands out its own serials; otherwise async requests get session ids and sync
        // ones serial numbers from the shared SerialGenerator.
        if (channel instanceof SkyEngine) {
            return channel.nextSerial(async);
        }
        if (async) {
            return SerialGenerator.getInstance().nextSessionId();
        } else {
            return SerialGenerator.getInstance().nextSerialNum();
        }
    }

    /**
     * Synchronized so concurrent background sends do not connect in parallel. Servers are tried in
     * SiteManager order and the first success is recorded and selected; an empty list or all
     * failures give -1.
     */
    public final synchronized int connectAny() {
        ensureChannel();
        if (isConnected()) {
            return 0;
        }
        for (SkyServerBlock block : SiteManager.INSTANCE.getServerList()) {
            int result = channel.connect(block.ip, block.port);
            if (result == 0) {
                serverBlock = block;
                SiteManager.INSTANCE.selectSite(block);
                SkyLogTrace.logDirect("[白名单通道]-白名单站点连接成功：" + block);
                return 0;
            } else {
                SkyLogTrace.logDirect("[白名单通道]-白名单站点连接失败：" + block);
            }
        }
        return -1;
    }

    public final boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    public final void ensureChannel() {
        // A channel is replaced only when missing or terminated, and its type follows ReadyState
        // at that moment.
        if (channel == null || channel.isTerminated()) {
            if (ReadyState.getReady()) {
                channel = new SkyEngine("tempSky", this);
            } else {
                channel = new SkyClient2(this);
            }
        }
    }

    public final void scheduleTimeout(Handler workHandler, int requestId, int timeoutMs) {
        // Fires after timeoutMs whether or not a reply came; if one did, onTimeout finds no
        // listener.
        workHandler.postDelayed(() -> onTimeout(requestId), timeoutMs);
    }

    public final void scheduleHeartbeat(Handler workHandler) {
        // Removing first keeps one pending heartbeat on this handler and restarts the 15-second
        // wait on each send.
        workHandler.removeCallbacks(heartbeatTask);
        workHandler.postDelayed(heartbeatTask, 15000);
    }
}
