/*
 * Netty inbound handler that hands each SkyResponse read from the channel to a MessageListener;
 * its other overrides only call the adapter's defaults.
 */
package h.k.t.g0.codec;

import sky.protocol.codec.SkyResponse;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class InboundDispatcher extends ChannelInboundHandlerAdapter{

    public MessageListener listener;

    public InboundDispatcher(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Any other object, and every message while listener is null, stops here: it is neither
        // handed on with fireChannelRead nor released.
        if (msg instanceof SkyResponse && listener != null) {
            listener.onMessage((SkyResponse) msg);
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
    }
}
