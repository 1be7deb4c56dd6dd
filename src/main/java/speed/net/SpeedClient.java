/*
 * Netty TCP client for one host and port that frames its traffic through custom codec handlers and
 * reports to its owner. connect3 drives the owner's status: -3 while connecting, -4 once TCP is up
 * and login has started, and -1 on failure. A task 200 ms later turns a status still at -4 into
 * -1. onResponse passes received bytes to owner.onReceive, and send writes only on an active
 * channel. Connection failures and disConnect post owner.notifyDisconnected on SendThread.
 */
package speed.net;

import app.speed.SpeedInnerApi;
import cosmos.util.CosmosLog;
import cosmos.util.SendThread;
import h.k.u.codec.PacketDecoder;
import h.k.u.codec.PacketEncoder;
import h.k.u.codec.PacketHandler;
import h.k.u.codec.ChannelWatcher;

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

/**
 * 通讯客户端，协议解码 处理粘包
 */
public class SpeedClient {
    public SpeedInnerApi owner;
    public String host;
    public int port;
    public EventLoopGroup group;
    public Bootstrap bootstrap;
    public Channel channel;
    /**
     * Kept as one stored instance so that cancelReconnect removes the same object that connect3
     * posted.
     */
    public final Runnable reconnectTask = () -> resetFailedStatus();

    public SpeedClient(SpeedInnerApi owner) {
        this.owner = owner;

        // 建立连接超时时(ms) 读超时(s)
        initBootstrap(5000, 60);
    }

    /**
     * 通知断开
     */
    private void retryConnect() {
        owner.notifyDisconnected();
    }

    /**
     * 通知断开
     */
    private void retryDisconnect() {
        owner.notifyDisconnected();
    }

    /**
     * 修改状态为 连接失败
     */
    private void resetFailedStatus() {
        // tcp已连接但仍未完成登录
        if (owner.getStatus() == -4) {
            // If the status has already moved off -4 when the delayed task runs, it changes
            // nothing.
            owner.setStatus(-1);
        }
    }

    /**
     * 连接/重连
     * @param level 为3时，已连接或正在连接则不重连
     */
    public void connect3(int level) {

        try {
            // Only level 3 respects a status of 0, -3 or -4; any other level always reconnects and
            // closes a live channel.
            if ((owner.getStatus() == 0
                    || owner.getStatus() == -3
                    || owner.getStatus() == -4)
                    && level == 3) {
                // 已连接或正在连接，直接返回
                CosmosLog.logCosmosMessage("SpeedConnect", "无需重连 status=" + owner.getStatus());
                return;
            }

            // 标记为连接中
            owner.setStatus(-3);

            CosmosLog.logCosmosMessage("SpeedConnect", "Speed连接/重连");
            // 关闭心跳
            owner.stopHeartbeat();

            // Only a channel that is both open and active is closed; otherwise the old reference
            // is simply replaced later.
            if (this.channel == null || !this.channel.isOpen() || !this.channel.isActive()) {
                // channel不存在或者关闭状态
            } else {
                // 有旧连接，关闭旧连接
                this.channel.close();
            }

            // Uses the host and port stored by setServer.
            ChannelFuture channelFuture = this.bootstrap.remoteAddress(host, port).connect();
            // Blocks the calling thread for up to 2 s; a connect still pending by then is not
            // isSuccess and is handled as a failure, even though the bootstrap allows 5000 ms.
            channelFuture.await(2, TimeUnit.SECONDS);

            if (channelFuture.isSuccess()) {
                // tcp连接成功
                this.channel = channelFuture.channel();
                // -4 marks TCP as up with login not yet done, which the delayed reconnectTask
                // checks for.
                owner.setStatus(-4);

                CosmosLog.logCosmosMessage("SpeedConnect", "tcp连接成功");

                // 尝试登录
                owner.login();

                // 200ms后仍未登录则置为失败
                SendThread.postTaskDelayed(reconnectTask, 200);
            } else {
                owner.setStatus(-1);
                CosmosLog.logCosmos("SpeedConnect", "tcp连接失败");
                // The notice is posted on SendThread rather than made inline.
                SendThread.postTask(() -> retryConnect());
            }

        } catch (Exception e) {
            owner.setStatus(-1);
            CosmosLog.logCosmos("SpeedConnect", "tcp连接异常 " + e);
            // An interrupt during await, or any other exception, takes the same path as a failed
            // connect.
            SendThread.postTask(() -> retryConnect());
        }
    }

    public void disConnect() {
        CosmosLog.logCosmosMessage("SpeedConnect disConnect");
        // The heartbeat is stopped before the channel closes, and the status is set to -1 whether
        // or not a channel was open.
        owner.stopHeartbeat();
        if (this.channel == null || !this.channel.isOpen() || !this.channel.isActive()) {
            // channel不存在或者关闭状态
        } else {
            // 有旧连接，关闭旧连接
            this.channel.close();
        }
        owner.setStatus(-1);
        SendThread.postTask(() -> retryDisconnect());
    }

    /**
     * The group is reused unless it is null, shutting down or terminated, in which case a new
     * NioEventLoopGroup replaces it.
     */
    public final EventLoopGroup getEventLoopGroup() {
        // 创建一个EventLoopGroup
        if (this.group == null || group.isShuttingDown() || group.isTerminated()) {
            group = new NioEventLoopGroup();
        }
        return this.group;
    }

    /**
     * 初始化
     */
    public final void initBootstrap(final int connectTimeout, final int readTimeout) {
        // 新实例
        this.bootstrap = new Bootstrap();

        // 选项1：立即发送还是推延发送
        this.bootstrap.option(ChannelOption.TCP_NODELAY, Boolean.FALSE);
        // 连接超时
        this.bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout);

        // 属性设定
        this.bootstrap.group(getEventLoopGroup()).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {

            // Runs once for each new channel, so every connection gets fresh handler instances.
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                // 读的超时时间 x秒未产生读事件后触发超时处理
                ch.pipeline().addLast("ReadTimeoutHandler", new ReadTimeoutHandler(readTimeout));
                ch.pipeline().addLast(new PacketEncoder());

                // 自定义连接状态事件、协议合包事件
                ch.pipeline().addLast("SpeedChannelWatcher", new ChannelWatcher(SpeedClient.this));
                // Inbound data passes the handlers in the order they are added, so the decoder
                // must come before SpeedRespHandler for the handler to receive whole frames.
                ch.pipeline().addLast("SpeedDecoder", new PacketDecoder(10*1024*1024));
                // 依顺序有先后
                ch.pipeline().addLast("SpeedRespHandler", new PacketHandler(SpeedClient.this));
            }
        });
    }

    /**
     * 接收数据
     * @param respMessage
     */
    public void onResponse(byte[] respMessage) {
        // 响应
        if (owner != null) {
            // Renames whichever thread delivers the response, and the name stays after this call
            // returns.
            Thread.currentThread().setName("Speed-Response");
            owner.onReceive(respMessage);
        }
    }

    /**
     * 发送
     * @param message
     */
    public void send(byte[] message) {
        try {
            // With no active channel the message is dropped without notice, and write errors are
            // only printed.
            if (this.channel != null && this.channel.isActive()) {
                this.channel.writeAndFlush(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消延迟的状态检查任务
     */
    public void cancelReconnect() {
        SendThread.cancelTask(reconnectTask);
    }

    /**
     * 开始连接 等待连接结果
     * @param host
     * @param port
     * @param level
     */
    public void setServer(String host, int port, int level) {
        // The address is stored before connecting, since connect3 reads host and port from these
        // fields.
        this.host = host;
        this.port = port;
        CosmosLog.logCosmosMessage("SpeedConnect", "设置Speed地址", "ip="+host, "port="+port, "level="+level);
        connect3(level);
    }
}
