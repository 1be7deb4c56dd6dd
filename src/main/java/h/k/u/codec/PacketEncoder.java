/*
 * Writes each outbound message unchanged, with no framing added; anything but a byte array fails
 * the cast.
 */
package h.k.u.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder  extends MessageToByteEncoder {

  @Override
  public void encode(final ChannelHandlerContext ctx, final Object msg, final ByteBuf out) throws Exception {
	 byte[]data = (byte[])msg;
	 out.writeBytes(data);
  }

}
