/*
 * Splits the inbound stream into frames: either a 3-byte frame led by 0x81, or a header of 7-bit
 * groups ended by a byte with its high bit set, then the body and one more byte. readFrameLength
 * parses the header at the reader index and sets headerLength and hasLongLength. decode reads
 * those fields afterwards, so it must call readFrameLength first. Each complete frame, header
 * included, is emitted as a byte array.
 */
package h.k.u.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteOrder;
import java.util.List;

public class PacketDecoder extends ByteToMessageDecoder {

	public final int maxFrameLength;
	public int headerLength;
	public boolean hasLongLength = false;
	public PacketDecoder(int maxFrameLength) {
		super();
		this.maxFrameLength = maxFrameLength;
	}
	public int readFrameLength(ByteBuf buf) {
			headerLength = 0;
			hasLongLength = false;
			buf = buf.order(ByteOrder.BIG_ENDIAN);
			final int startIndex = buf.readerIndex();
			int byteSize = 0;
			byte bytesTmp[] = ByteBufUtil.getBytes(buf, 0, buf.writerIndex());
			int endIndex = startIndex;
			// Scans at most six bytes from the reader index; bytesTmp copies the buffer from index
			// 0, so i is an absolute index.
			for (int i = startIndex; i <= startIndex + 5; i++) {
				if (bytesTmp.length <= i) {
					break;
				}
				if (i != startIndex || bytesTmp[i] != -127) {
					if (bytesTmp[i] <= -1) {
						endIndex = i + 1;
						break;
					}
				} else {
					hasLongLength = true;
					endIndex = startIndex;
					break;
				}
			}
			if (hasLongLength) {
				return 3; // a frame starting with 0x81 is 3 bytes long
			} else {
				if (endIndex == startIndex) {
					// no length terminator found: header counts as 6 bytes,
					// only the first byte is decoded
					headerLength = 6;
					byteSize = 1;
				} else {
					byteSize = endIndex - startIndex;
					headerLength = byteSize;
				}
				byte[] byteBuff = new byte[byteSize];
				System.arraycopy(bytesTmp, buf.readerIndex(), byteBuff, 0,
						byteSize);
				// Example: header bytes 0x01 0x85 give (1 << 7) | 5 = 133, with headerLength 2.
				int frameSize = (int) TlvReader
						.decodeVarLong(byteBuff);
				return frameSize;
			}
	}
	@Override
	public final void decode(final ChannelHandlerContext ctx,
			final ByteBuf in, final List<Object> out) {
		final Object decoded = decode(ctx, in);
		if (decoded != null) {
			out.add(decoded);
		}
	}

	public final Object decode(final ChannelHandlerContext ctx,
			final ByteBuf buffer) {
		final int frameLength = readFrameLength(buffer);
		final int length;
			// An out-of-range length discards all readable bytes and emits nothing.
			if (frameLength < 0 || frameLength > maxFrameLength) {
				buffer.skipBytes(buffer.readableBytes());
				return null;
			}
			if (hasLongLength) { 
				length = 3;
			} else {
				// Example above: 133 + 2 + 1 = 136 bytes.
				length = frameLength + (headerLength + 1); 
			}
			// Returning null leaves the reader index unmoved, so the header is parsed again when
			// more data arrives.
			if (buffer.readableBytes() < length) {
				return null;
			} else {
				buffer.skipBytes(0);
				final int index = buffer.readerIndex();
				final ByteBuf frame = buffer.retainedSlice(index, length);
				buffer.readerIndex(index + length);
				if (frame == null) {
					return null;
				} else {
					final byte[] byteBuff = new byte[frame.readableBytes()];
					frame.readBytes(byteBuff);
					frame.release();
					return byteBuff;
				}
			}
	}

}
