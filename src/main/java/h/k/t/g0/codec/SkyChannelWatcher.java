/*
 * Netty handler that tracks connection state for a SkyClient2: it logs activation, and when the
 * channel closes or an exception is raised it marks the client disconnected and logs the loss.
 */
package h.k.t.g0.codec;

import app.log.LogHelper;
import app.login.SkyLogTrace;
import sky.client.SkyClient2;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class SkyChannelWatcher extends ChannelInboundHandlerAdapter {
    public SkyClient2 watcher;

    public SkyChannelWatcher(SkyClient2 watcher) {
        this.watcher = watcher;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        String log = " #@  SkyChannelWatcher.channelActive ";
        LogHelper.logWithLogger(log);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // The event is passed on to later handlers before the client is marked disconnected.
        watcher.markDisconnected();
        String log = "Sky 长链接断开 channelInactive";
        SkyLogTrace.logDirect(log);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The cause is forwarded down the pipeline first; the channel is not closed here.
        super.exceptionCaught(ctx, cause);
        watcher.markDisconnected();
        String log = "Sky 长链接断开 [[[ Netty Exception ]]]";
        SkyLogTrace.logDirect(log);
        cause.printStackTrace();
    }
}
