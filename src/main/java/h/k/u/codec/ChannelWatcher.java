package h.k.u.codec;

import cosmos.util.CosmosLog;
import speed.net.SpeedClient;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Speed 连接状态事件：断开或异常时通知 Speed 会话（与 SkyChannelWatcher 同样的做法）
 */
public class ChannelWatcher extends ChannelInboundHandlerAdapter {
    public SpeedClient watcher;

    public ChannelWatcher(SpeedClient watcher) {
        this.watcher = watcher;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        CosmosLog.logCosmosMessage("SpeedConnect", "SpeedChannelWatcher.channelActive");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        watcher.owner.notifyDisconnected();
        CosmosLog.logCosmosMessage("SpeedConnect", "Speed 长链接断开 channelInactive");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        watcher.owner.notifyDisconnected();
        CosmosLog.logCosmosMessage("SpeedConnect", "Speed 长链接断开 [[[ Netty Exception ]]]");
        cause.printStackTrace();
    }
}
