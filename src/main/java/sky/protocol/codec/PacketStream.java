/*
 * Builds and parses binary packet fields over a byte array, in one of two modes fixed at
 * construction. In write mode, encoded values are appended to a growable output buffer; in read
 * mode, they are consumed from an input stream positioned at an offset in the given array. Every
 * read first checks that enough bytes remain and otherwise throws PacketStreamException with the
 * needed count, so a short packet fails before any bytes are taken. Finished output is collected
 * with toByteArray or copied back into the source array with copyToBuffer. Few methods check the
 * mode, so each instance should serve one direction only.
 */
package sky.protocol.codec;

import app.checksum.ZipUtil;
import com.selmetix.sky.api.data.PacketStreamException;
import com.selmetix.sky.protocol.model.Char8Date;
import com.selmetix.sky.utils.NumberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PacketStream {
    /**
     * In write mode, len only sizes the initial output capacity and datas is kept as the
     * copyToBuffer target. In read mode, len is ignored and reading runs from offset to the
     * array's end, so a 100-byte array with offset 20 leaves 80 bytes readable.
     */
    public PacketStream(byte[] datas, int offset, int len, boolean writing) {
        this.buffer = datas;
        this.offset = offset;

        if (writing) {
            this.outputBuffer = new ByteArrayOutputStream(len);
        } else {
            // The stream covers the whole array; skipping offset makes available() count only the
            // bytes after offset, and every read check relies on that count.
            this.inputStream = new ByteArrayInputStream(buffer);
            this.inputStream.skip(this.offset);
        }

        this.reading = !writing;
    }

    /**
     * Writes the date string's bytes in the platform default charset, cut to the first 8 bytes
     * when longer. A shorter string is written at its own length without padding, and a null value
     * or date writes nothing.
     */
    public void writeChar8Date(Char8Date value) throws IOException {
        try {
            if (value != null && value.getDate() != null) {
                byte[] byteArr = value.getDate().getBytes();

                if (byteArr.length > 8) {
                    byte[] byteArrCopy = new byte[8];

                    for (int i = 0; i < 8; i++) {
                        byteArrCopy[i] = byteArr[i];
                    }

                    byteArr = byteArrCopy;
                }

                this.outputBuffer.write(byteArr);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes raw UTF-8 bytes with no length field, so the reader must already know the size. Null
     * writes nothing, unlike the prefixed writers, which emit a zero length.
     */
    public void writeUtf8String(String value) throws IOException {
        if (value == null) {
            return;
        }
        try {
            byte[] byteArr = value.getBytes("UTF-8");
            this.outputBuffer.write(byteArr);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void writeDouble(double value) throws IOException {
        try {
            this.outputBuffer.write(NumberUtils.doubleToBytes(value, true));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies everything written so far into buffer starting at offset. This needs the array passed
     * to the four-argument constructor, with room for remaining() bytes after offset; otherwise
     * System.arraycopy throws.
     */
    public void copyToBuffer() {
        byte[] resultByteArr = this.outputBuffer.toByteArray();
        System.arraycopy(resultByteArr, 0, buffer, offset, resultByteArr.length);
    }

    public void writeFloat(float value) throws IOException {
        try {
            this.outputBuffer.write(NumberUtils.floatToBytes(value, true));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes a length through writeInt, then the UTF-8 bytes. The length counts bytes, not
     * characters, so a single Chinese character gives 3; null writes only the zero length.
     */
    public void writeIntPrefixedString(String value) throws IOException {
        try {
            if (value == null) {
                this.writeInt(0);
                return;
            } else {
                byte[] byteArr = value.getBytes("UTF-8");
                this.writeInt(byteArr.length);
                this.outputBuffer.write(byteArr);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes a 4-byte length field that holds only the low byte of the UTF-8 length, followed by
     * three zero bytes and then the text, so "abc" gives 03 00 00 00 61 62 63. Lengths over 255
     * wrap, so 300 bytes store 44; null goes through writeInt(0) instead.
     */
    public void writeByteLengthString(String value) throws IOException {
        try {
            if (value == null) {
                this.writeInt(0);
                return;
            } else {
                byte[] byteArr = value.getBytes("UTF-8");
                byte lenByte = (byte) byteArr.length;

                this.outputBuffer.write(lenByte);
                this.outputBuffer.write(0);
                this.outputBuffer.write(0);
                this.outputBuffer.write(0);

                this.outputBuffer.write(byteArr);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses the same 4-byte layout as the length field above: the low byte of value followed by
     * three zeros, so 258 is written as 02 00 00 00.
     */
    public void writeByteAsInt(int value) {
        byte low = (byte) value;
        this.outputBuffer.write(low);
        this.outputBuffer.write(0);
        this.outputBuffer.write(0);
        this.outputBuffer.write(0);
    }

    /**
     * The prefixed-string writers use this for their length fields, so any change to its byte
     * layout changes those prefixes too.
     */
    public void writeInt(int value) throws IOException {
        try {
            this.outputBuffer.write(NumberUtils.toBytes(value, 4, true));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void writeLong(long value) throws IOException {
        try {
            this.outputBuffer.write(NumberUtils.toBytes(value, 8, true));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void writeUnsignedShort(int value) throws IOException {
        try {
            this.outputBuffer.write(NumberUtils.toBytes(value, 2, true));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void writeShort(short value) throws IOException {
        try {
            this.outputBuffer.write(NumberUtils.toBytes(value, 2, true));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes a 2-byte length through writeShort, then the UTF-8 bytes. Lengths above 32767 are
     * cast to short and turn negative, so 40000 is stored as -25536.
     */
    public void writeShortPrefixedString(String value) throws IOException {
        try {
            if (value == null) {
                this.writeShort((short) 0);
                return;
            } else {
                byte[] byteArr = value.getBytes("UTF-8");
                short lenShort = (short) byteArr.length;

                this.writeShort(lenShort);
                this.outputBuffer.write(byteArr);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Appends the other stream's written bytes, and does nothing when this stream is in read mode.
     */
    public void appendStream(PacketStream stream) throws IOException {
        if (!this.reading && this.outputBuffer != null) {
            this.outputBuffer.write(stream.toByteArray());
        }
    }

    // 检测是否可读
    public void checkAvailable(int n) throws Exception {
        // In write mode there is no input stream, so the check passes without throwing.
        if (this.inputStream == null) {
            return;
        }

        int available = this.inputStream.available();
        if (available < n) {
            throw new PacketStreamException(n);
        }
    }

    /**
     * Closing ByteArray streams leaves their data intact, so toByteArray still works afterwards.
     */
    public void close() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            if (this.outputBuffer != null) {
                this.outputBuffer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in read mode; appendStream passes this result straight to write, so its
     * argument must be a writing stream.
     */
    public byte[] toByteArray() {
        if (this.outputBuffer == null) {
            return null;
        }
        return this.outputBuffer.toByteArray();
    }

    /**
     * In read mode this counts bytes still unread; in write mode it counts bytes already written,
     * so writeByteAsInt followed by writeByte gives 5.
     */
    public int remaining() {
        if (this.reading && this.inputStream != null) {
            return this.inputStream.available();
        } else if (!this.reading && this.outputBuffer != null) {
            return this.outputBuffer.size();
        } else {
            return 0;
        }
    }

    /**
     * Because the check runs first, ByteArrayInputStream.read fills the whole array, and the
     * returned count equals buffer.length.
     */
    public int readFully(byte[] buffer) throws PacketStreamException, IOException {
        int ilength = buffer.length;

        if (this.inputStream == null || this.inputStream.available() < ilength) {
            throw new PacketStreamException(ilength);
        }

        return this.inputStream.read(buffer);
    }

    public byte readByte() throws Exception {
        int ilength = 1;
        if (this.inputStream == null || this.inputStream.available() < ilength) {
            throw new PacketStreamException(ilength);
        }

        return (byte) this.inputStream.read();
    }

    /**
     * A negative n is masked to its low 16 bits, which treats it as an unsigned 16-bit length: -1
     * becomes 65535 and -65536 becomes 0. The same masking is used by every string reader below.
     */
    public byte[] readBytes(int n) throws IOException, PacketStreamException {
        if (n < 0) {
            n &= 0xffff;
        }

        byte[] buffer = new byte[n];
        if (this.inputStream == null || this.inputStream.available() < n) {
            throw new PacketStreamException(n);
        }

        this.inputStream.read(buffer);

        return buffer;
    }

    /**
     * Decodes through DataInputStream, which reads big-endian IEEE 754, whereas
     * readFloatLittleEndian passes the bytes to NumberUtils.byte4ToJavaFloat.
     */
    public float readFloat() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[4];

        if (this.inputStream == null || this.inputStream.available() < 4) {
            throw new PacketStreamException(4);
        } else {
            this.inputStream.read(binBuffer);
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(binBuffer);
        DataInputStream input = new DataInputStream(bis);
        float f = input.readFloat();
        input.close();

        return f;
    }

    /**
     * The byte order comes from NumberUtils.byte8ToJavaDouble; readDoubleLittleEndian differs only
     * in calling byte8ToJavaDoubleB.
     */
    public double readDouble() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[8];

        if (this.inputStream == null || this.inputStream.available() < 8) {
            throw new PacketStreamException(8);
        } else {
            this.inputStream.read(binBuffer);
        }

        return NumberUtils.byte8ToJavaDouble(binBuffer);
    }

    public double readDoubleLittleEndian() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[8];

        if (this.inputStream == null || this.inputStream.available() < 8) {
            throw new PacketStreamException(8);
        } else {
            this.inputStream.read(binBuffer);
        }

        return NumberUtils.byte8ToJavaDoubleB(binBuffer);
    }

    public float readFloatLittleEndian() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[4];

        if (this.inputStream == null || this.inputStream.available() < 4) {
            throw new PacketStreamException(4);
        } else {
            this.inputStream.read(binBuffer);
        }

        return NumberUtils.byte4ToJavaFloat(binBuffer);
    }

    /**
     * n counts bytes, not characters, so the decoded string is often shorter than n, since GB2312
     * uses two bytes per Chinese character.
     */
    public String readGb2312String(int n) throws IOException, PacketStreamException {
        if (n < 0) {
            n &= 0xffff;
        }

        byte[] buffer = new byte[n];
        if (this.inputStream == null || this.inputStream.available() < n) {
            throw new PacketStreamException(n);
        }

        this.inputStream.read(buffer);

        return new String(buffer, "GB2312");
    }

    public String readGbkString(int byteCount) throws IOException, PacketStreamException {
        if (byteCount < 0) {
            byteCount &= 0xffff;
        }

        byte[] buffer = new byte[byteCount];
        if (this.inputStream == null || this.inputStream.available() < byteCount) {
            throw new PacketStreamException(byteCount);
        }

        this.inputStream.read(buffer);

        return new String(buffer, "GBK");
    }

    /**
     * Decodes with byte4ToJavaIInt, while readIntLittleEndian uses byte4ToJavaInt; the wire field
     * decides which one to call.
     */
    public int readInt() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[4];

        if (this.inputStream == null || this.inputStream.available() < 4) {
            throw new PacketStreamException(4);
        } else {
            this.inputStream.read(binBuffer);
        }

        return NumberUtils.byte4ToJavaIInt(binBuffer);
    }

    public short readShort() throws PacketStreamException, IOException {
        byte[] binBuffer = new byte[2];

        if (this.inputStream == null || this.inputStream.available() < 2) {
            throw new PacketStreamException(2);
        } else {
            this.inputStream.read(binBuffer);
        }

        return (short) NumberUtils.byte2ToJavaShort(binBuffer);
    }

    public int readIntLittleEndian() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[4];

        if (this.inputStream == null || this.inputStream.available() < 4) {
            throw new PacketStreamException(4);
        } else {
            this.inputStream.read(binBuffer);
        }

        return NumberUtils.byte4ToJavaInt(binBuffer);
    }

    public long readLong() throws IOException, PacketStreamException {
        byte[] binBuffer = new byte[8];

        if (this.inputStream == null || this.inputStream.available() < 8) {
            throw new PacketStreamException(8);
        } else {
            this.inputStream.read(binBuffer);
        }

        return NumberUtils.byte8ToJavaLong(binBuffer);
    }

    public short readShortLittleEndian() throws PacketStreamException, IOException {
        byte[] binBuffer = new byte[2];

        if (this.inputStream == null || this.inputStream.available() < 2) {
            throw new PacketStreamException(2);
        } else {
            this.inputStream.read(binBuffer);
        }

        return (short) NumberUtils.byte2ToJavaShort(binBuffer);
    }

    public String readUtf8String(int n) throws IOException, PacketStreamException {
        if (n < 0) {
            n &= 0xffff;
        }

        byte[] buffer = new byte[n];
        if (this.inputStream == null || this.inputStream.available() < n) {
            throw new PacketStreamException(n);
        }

        this.inputStream.read(buffer);

        return new String(buffer, "UTF-8");
    }
    /**
     * The charset is looked up by name only after the bytes are consumed, so an unknown name
     * throws UnsupportedEncodingException and still leaves the stream advanced by size.
     */
    public String readString(int size,String charset) throws IOException, PacketStreamException {
        if (size < 0) {
            size &= 0xffff;
        }

        byte[] buffer = new byte[size];
        if (this.inputStream == null || this.inputStream.available() < size) {
            throw new PacketStreamException(size);
        }

        this.inputStream.read(buffer);

        return new String(buffer, charset);
    }
    /**
     * n counts compressed bytes, which ZipUtil.unzip expands before GB2312 decoding, so the
     * returned text can be far longer than n.
     */
    public String readEncodedString(int n) throws IOException, PacketStreamException {
        if (n < 0) {
            n &= 0xffff;
        }

        byte[] buffer = new byte[n];
        if (this.inputStream == null || this.inputStream.available() < n) {
            throw new PacketStreamException(n);
        }
        this.inputStream.read(buffer);
        byte[] unConpressBytes = ZipUtil.unzip(buffer);
        return new String(unConpressBytes, "GB2312");
    }

    /**
     * Overwrites already-written bytes at offset by copying the whole output, patching the copy,
     * then resetting the buffer and rewriting it, so the total length stays the same. The call is
     * ignored in read mode. If offset plus content.length exceeds remaining(), System.arraycopy
     * throws IndexOutOfBoundsException, and this method does not catch it.
     */
    public void patchBytes(byte[] content, int offset) {
        if (this.reading || this.outputBuffer == null) {
            return;
        }

        try {
            byte[] full_content = this.toByteArray();
            System.arraycopy(content, 0, full_content, offset, content.length);

            this.outputBuffer.reset();
            this.outputBuffer.write(full_content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid only in read mode. There is no availability check, and ByteArrayInputStream.skip stops
     * at the end of the data instead of throwing.
     */
    public void skipBytes(int len) {
        this.inputStream.skip(len);
    }

    public void writeBytes(byte[] data) throws IOException {
        try {
            this.outputBuffer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits of its argument, so exactly one
     * byte is added.
     */
    public void writeByte(byte addr) {
        this.outputBuffer.write(addr);
    }

    /**
     * 是否只读
     */
    public boolean reading;

    /**
     * 流中数据
     */
    public byte[] buffer;

    /**
     * Start position in buffer: reading begins here, and copyToBuffer places the output here.
     */
    public int offset;

    /**
     * 输入流
     */
    public ByteArrayInputStream inputStream;
    /**
     * 输出缓冲区
     */
    public ByteArrayOutputStream outputBuffer;

    /**
     * 只写构造
     */
    public PacketStream() {
        // Leaves buffer null and offset 0, so output from this constructor is collected with
        // toByteArray; copyToBuffer needs the four-argument constructor.
        this.reading = false;
        this.outputBuffer = new ByteArrayOutputStream();
    }
}
