/*
 * Writes each outgoing SkyRequest as its serialized bytes after logging it, and skips any request
 * whose bytes exceed 10 MiB.
 */
package h.k.t.g0.codec;

import com.selmetix.log.log1.Logger;

import app.log.LogHelper;
import sky.protocol.codec.SkyRequest;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class SkyMsgEncoder extends MessageToByteEncoder<SkyRequest> {

    @Override
    public void encode(ChannelHandlerContext ctx, SkyRequest msg, ByteBuf out) throws Exception {
        Logger.getInstance().logInfo("sky_iolist", "SkyMsgEncoder.encode #####" + msg.toString());
        byte[] data = msg.getSerializedBytes();
        // 10 * 1024 * 1024 is 10,485,760 bytes; a larger request is logged with its serial number
        // and length, and nothing is written for it.
        if (data.length > 10 * 1024 * 1024) {
            LogHelper.error("NE_LOG", "字节长度超限 SerialNum = " + msg.getSkyHeader().getSerialNum() + " length = " + data.length);
            return;
        }
        out.writeBytes(data);
    }
}
