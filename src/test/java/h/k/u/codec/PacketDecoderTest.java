package h.k.u.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

public class PacketDecoderTest {

    // The Speed server's frames pass the decoder of SpeedClient's pipeline; each leaves no buffer held.
    @Test
    public void framesAreHandedOnAndTheirBufferReleased() {
        byte[] heartbeat = {(byte) 0x81, (byte) 0xba, (byte) 0xba};
        EmbeddedChannel channel = new EmbeddedChannel(new PacketDecoder(10 * 1024 * 1024));
        ByteBuf in = Unpooled.copiedBuffer(heartbeat);

        channel.writeInbound(in);

        assertArrayEquals(heartbeat, (byte[]) channel.readInbound());
        assertEquals(0, in.refCnt());
        channel.finish();
    }
}
