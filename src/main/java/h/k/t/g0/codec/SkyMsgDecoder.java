/*
 * Splits the inbound byte stream into frames by the header's length field and checks each frame's
 * header. It emits a SkyDefaultResponse holding the message bytes, or Boolean.FALSE when a header
 * check fails.
 */
package h.k.t.g0.codec;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.api.data.MessageHeader;
import com.selmetix.sky.api.data.SkyDefaultResponse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

public class SkyMsgDecoder extends LengthFieldBasedFrameDecoder {

    // 4-byte length field at offset 22; the length counts the whole frame including the header.
    // The header is little-endian, as MessageHeader writes and reads it (NumberUtils).
    public SkyMsgDecoder(int maxFrameLength) {
        // With lengthAdjustment -26 and nothing stripped, a length field of 100 yields a 100-byte
        // frame, header included; failFast makes an oversized length throw as soon as it is read.
        super(ByteOrder.LITTLE_ENDIAN, maxFrameLength, 22, 4, -26, 0, true);
    }

    public int getCommand(ByteBuf buf){
        // Reads the little-endian int at offset 3 without moving the reader index; decode uses it
        // only for logging.
        return buf.getIntLE(3);
    }

    @Override
    public Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf newIn = (ByteBuf) super.decode(ctx, in);
        // null means a full frame is not buffered yet.
        if (newIn == null) {
            return null;
        }
        int command = getCommand(newIn);

        Logger.getInstance().logWithTag("NE_LOG", "sky_iolist","  SkyMsgDecoder.decode ##### PRE GET COMMAND = " + command);

        byte[] content = ByteBufUtil.getBytes(newIn);
        // The frame buffer returned by the parent is released once its bytes are copied, before
        // any check can return.
        newIn.release();
        MessageHeader header = new MessageHeader();
        if (!header.unSerialize(content, 0) || !header.checkRev()){
            // Unlike null, a returned Boolean.FALSE is still passed on to the next handler.
            return Boolean.FALSE;
        }

        if (!header.hasSkyHeader()) {
            return Boolean.FALSE;
        }

        if (header.getMessageLen() < 0 || header.getMessageLen() > content.length) {
            return Boolean.FALSE;
        }

        byte[] _data = new byte[header.getMessageLen()];
        // Keeps only the first messageLen bytes, header included; a 120-byte frame with messageLen
        // 100 gives a 100-byte buffer.
        System.arraycopy(content, 0, _data, 0, header.getMessageLen());

        SkyDefaultResponse response = new SkyDefaultResponse();
        response.setBuffer(_data);
        return response;
    }

}
