/*
 * Netty TCP client behind SkyChannel: connect waits up to three seconds for a connection,
 * postMessage writes requests, and decoded responses come back through onMessage and are passed to
 * the SubscribeReceiver on a background thread. state tracks the lifecycle as -1 disconnected, 0
 * connected and 1 terminated. connect sets it, markDisconnected resets it and tells the receiver,
 * and terminate sets 1, which SkyRouter.ensureChannel takes as the cue to build a new client. All
 * instances share one static NioEventLoopGroup.
 */
package sky.client;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.utils.ExceptionUtils;

import app.login.SkyLogTrace;
import app.util.ThreadHelper;

import h.k.t.g0.callback.SubscribeReceiver;
import h.k.t.g0.codec.InboundDispatcher;
import h.k.t.g0.codec.MessageListener;
import h.k.t.g0.codec.SkyChannelWatcher;
import h.k.t.g0.codec.SkyMsgDecoder;
import h.k.t.g0.codec.SkyMsgEncoder;
import sky.protocol.codec.SkyRequest;
import sky.protocol.codec.SkyResponse;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.util.concurrent.TimeUnit;

public class SkyClient2 implements SkyChannel, MessageListener {
    /**
     * Used by every bootstrap built in initBootstrap; getEventLoopGroup replaces it once it is
     * null, shutting down or shut down.
     */
    public static EventLoopGroup eventLoopGroup;
    public final SubscribeReceiver listener;
    public Bootstrap bootstrap;
    public Channel channel;
    public String host;
    public int port;
    public int state = -1;

    public SkyClient2(SubscribeReceiver l) {
        listener = l;
        initBootstrap();
    }

    public static EventLoopGroup getEventLoopGroup() {
        if (eventLoopGroup == null ||
            eventLoopGroup.isShuttingDown() ||
            eventLoopGroup.isTerminated() ||
            eventLoopGroup.isShutdown()) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        return eventLoopGroup;
    }

    @Override
    public boolean isTerminated() {
        return state == 1;
    }

    @Override
    public boolean post(SkyRequest message) {
        return postMessage(message);
    }

    @Override
    public synchronized boolean postMessage(SkyRequest message) {
        try {
            // Only an active channel is written to; otherwise, or if the write throws, the request
            // is logged and false is returned. True means the write was handed to Netty, which
            // completes asynchronously, not that the server received it.
            if (channel != null && channel.isActive()) {
                channel.writeAndFlush(message);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logInfo("sky_iolist","SkyClient @ postMessage Exception " + e
                    .getMessage());
        }
        Logger.getInstance().logInfo("sky_iolist","SkyClient @ postMessage error " + message
                .toString());
        return false;
    }

    @Override
    public int connect(String host, int port) {
        // An active previous connection is closed first, so it does not stay open next to the new
        // one.
        if (channel != null && channel.isOpen() && channel.isActive()) {
            channel.close();
        }
        state = -1;
        this.host = host;
        this.port = port;
        try {
            ChannelFuture channelFuture = bootstrap.remoteAddress(host, port).connect();
            // Waits at most 3 seconds although CONNECT_TIMEOUT_MILLIS is 5000; a connect still
            // pending then is not successful, so state stays -1, as it does for any exception
            // caught below.
            channelFuture.await(3, TimeUnit.SECONDS);
            if (channelFuture.isSuccess()) {
                channel = channelFuture.channel();
                state = 0;
            } else {
                state = -1;
            }
            return state;
        } catch (Exception ignore) {
        }
        return state;
    }

    @Override
    public void onMessage(SkyResponse message) {
        if (listener != null) {
            {
                // The receiver runs off the Netty event loop thread, which is renamed Sky-Response
                // while the listener runs and then given its old name back.
                ThreadHelper.runAsyncQuiet(() -> {
                    String name = Thread.currentThread().getName();
                    Thread.currentThread().setName("Sky-Response");
                    listener.onResponse(message);
                    Thread.currentThread().setName(name);
                });
            }
        }
    }

    /**
     * The receiver here is SkyRouter, whose onUpdate closes the channel if this client is still
     * its current one.
     */
    public void markDisconnected() {
        state = -1;
        if (listener != null) {
            listener.onUpdate(this);
        }
    }

    @Override
    public boolean isConnected() {
        // Needs both state 0 and a live channel, so a client whose socket dropped reads as
        // disconnected even before markDisconnected runs.
        return state == 0 && channel != null && channel.isActive();
    }

    public final void initBootstrap() {
        bootstrap = new Bootstrap();
        bootstrap.option(ChannelOption.TCP_NODELAY, Boolean.TRUE);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
        bootstrap.group(getEventLoopGroup()).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {

            @Override
            public void initChannel(SocketChannel ch) {
                // Netty passes inbound events through handlers in the order added, so the
                // 60-second read timeout comes before the watcher, the decoder and the dispatcher
                // built with this client.
                ch.pipeline().addLast("readTimeout", new ReadTimeoutHandler(60));
                ch.pipeline().addLast(new SkyMsgEncoder());
                ch.pipeline().addLast("autoReConn", new SkyChannelWatcher(SkyClient2.this));
                ch.pipeline().addLast("headerDecoder", new SkyMsgDecoder(1024 * 1024 * 10));
                ch.pipeline().addLast("msgRespHandler", new
                        InboundDispatcher(SkyClient2.this));
            }
        });
    }

    @Override
    public void terminate() {
        // state is set before closing so isTerminated is already true while the close is in
        // progress.
        state = 1;
        String s = ExceptionUtils.toString(new Throwable("sky连接关闭"), 6);
        // Logs the call stack that led to closing, as rendered by ExceptionUtils, unless it
        // contains IWind.
        if (!s.contains("IWind")) {
            SkyLogTrace.logDirect(s);
        }
        try {
            // Close failures are ignored and state stays 1.
            if (channel != null && channel.isActive()) channel.close();
        } catch (Exception e) {

        }
    }

    /**
     * Falls back to the interface defaults, so for this client SkyRouter takes serials from
     * SerialGenerator and waits for replies on its ResponseDispatcher.
     */
    @Override
    public SkyResponse sendSync(SkyRequest request) {
        return SkyChannel.super.sendSync(request);
    }

    @Override
    public int resolveHost(String host) {
        return SkyChannel.super.resolveHost(host);
    }

    @Override
    public int nextSerial(boolean sync) {
        return SkyChannel.super.nextSerial(sync);
    }
}
