package sky.codec;

import java.io.IOException;

/**
 * 二进制数据输入流。
 * <p>
 * 用于从字节数组中读取各种类型的数据。
 */
public class BufferReader {
    public int offset = 0;
    public byte[] buf;

    /**
     * 构造输入流。
     *
     * @param data 数据字节数组
     */
    public BufferReader(byte[] data) {
        this.buf = data;
    }

    /**
     * 读取无符号短整型（小端序）。
     *
     * @return 数据
     */
    public static final int readUShort(byte[] data, int offset) {
        // Little-endian: the low byte comes first. Masking with 0xFF stops sign extension, so
        // bytes 0x34, 0x12 give 0x1234.
        int b = data[offset] & 0xFF;
        int result = (data[offset + 1] & 0xFF) << 8 | b;
        return result;
    }

    /**
     * 读取无符号整型（小端序）。
     *
     * @return 数据
     */
    public static final long readUInt(byte[] data, int offset) {
        // Combines two little-endian shorts with the low half first. Bytes 50 4B 03 04 give
        // 0x04034B50.
        long b = readUShort(data, offset);
        return (long) readUShort(data, offset + 2) << 16 | b;
    }

    /**
     * UTF-8 解码。
     * <p>
     * 将 UTF-8 编码的字节数组解码为字符串。
     *
     * @param data   数据字节数组
     * @param offset 偏移量
     * @param length 长度
     * @return 解码后的字符串
     */
    public static String decodeUtf8(byte[] data, int offset, int length) {
        int i = offset;
        int limit = i + length;

        // Count how many chars the UTF-8 bytes decode to.
        int j = 0;
        // The first pass validates the bytes and counts chars. Only 1- to 3-byte sequences are
        // accepted, and every 4-byte lead byte throws.
        while (i < limit) {
            int c = data[i++] & 0xff;
            // 0xxxxxxx
            if (c <= 0x7f) {
                j++;

            } else if (c < 0xc0) {
                // 10xxxxxx is not a valid lead byte
                throw new IllegalArgumentException();
            } else if (c <= 0xdf) {
                // 110xxxxx
                // 10xxxxxx
                if ((data[i++] & 0xc0) != 0x80) {
                    throw new IllegalArgumentException();
                }
                j++;
            } else if (c <= 0xef) {
                // 1110xxxx
                // 10xxxxxx
                // 10xxxxxx
                if ((data[i++] & 0xc0) != 0x80 || (data[i++] & 0xc0) != 0x80) {
                    throw new IllegalArgumentException();
                }
                j++;
            } else {
                throw new IllegalArgumentException();
            }
        }

        // A multi-byte sequence starting near the end pushes i past limit. Such a sequence is
        // rejected here rather than decoded.
        if (i != limit) {
            throw new IllegalArgumentException();
        }

        // Now do the decoding.
        char[] result = new char[j];
        int out = 0;
        i = offset;
        while (i < limit) {
            int c = data[i++] & 0xff;
            if (c <= 0x7f) {
                result[out++] = (char) c;
            } else if (c <= 0xdf) {
                result[out++] = (char) (((c & 0x1f) << 6) | (data[i++] & 0x3f));
            } else {
                result[out++] = (char) (((c & 0x0f) << 12) | ((data[i++] & 0x3f) << 6) | (data[i++] & 0x3f));
            }
        }
        return new String(result, 0, j);
    }

    /**
     * 读取Zip包头
     *
     * @return 包对象
     */
    public ZipLocalHeader readHeader() {
        try {
            // The header parses from index 0, so the rest of buf is copied from offset. offset
            // then moves past this entry's compressed data. On any failure offset is unchanged and
            // null is returned.
            ZipLocalHeader header = new ZipLocalHeader(java.util.Arrays.copyOfRange(buf, offset, buf.length));
            offset += header.getDataEnd();
            return header;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 判断是否包含 Zip 签名。
     * <p>
     * ZIP 本地文件头魔数：0x04034B50 ("PK\003\004")
     * 魔数为小端序存储，即字节序为 'P' 'K' 0x03 0x04
     *
     * @return true 表示包含 Zip 签名，false 表示不包含
     */
    public boolean hasSignature() throws IOException {

        // 读取本地文件头魔数
        long sig = readUInt(buf, offset);
        // There is no bounds check, so four bytes must remain from offset.
        return sig == ZipLocalHeader.signature;
    }

}
