/*
 * Hands each decoded frame to the client's onResponse; other message types are dropped, since
 * channelRead does not pass them on down the pipeline.
 */
package h.k.u.codec;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import speed.net.SpeedClient;

public class PacketHandler  extends ChannelInboundHandlerAdapter {
	public SpeedClient sink;

	public PacketHandler(SpeedClient sink) {
		this.sink = sink;
	}
	  @Override
	    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {           
	        if (msg instanceof byte[]) {
	        	sink.onResponse((byte[])msg);
	        }
	    }
}
