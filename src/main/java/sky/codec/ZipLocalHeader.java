package sky.codec;

import app.checksum.ZipUtil;

import java.io.IOException;

/**
 * ZIP 本地文件头解析器。
 * <p>
 * 解析单个 ZIP 条目，提取压缩数据并解压。
 */
public class ZipLocalHeader {

    /** 本地文件头魔数 PK\003\004 */
    public static long signature = 67324752L;

    public byte[] data;
    public int dataOffset;
    public int compressedSize = -1;

    /**
     * 构造本地文件头解析器。
     *
     * @param content 用于解析的数据
     * @throws Exception 解析失败异常
     */
    public ZipLocalHeader(byte[] content) throws Exception {
        // 校验魔数 PK\003\004
        long sig = BufferReader.readUInt(content, 0);

        // The signature is checked before any other field is read, so non-ZIP input throws
        // immediately.
        if (sig != signature) {
            throw new Exception();
        }

        // These are fixed offsets in the 30-byte local header: name length at 26, extra length at
        // 28, compressed size at 18. The file name is then validated as UTF-8 and throws if
        // malformed.
        int fileNameLen = BufferReader.readUShort(content, 26);
        int extraFieldLen = BufferReader.readUShort(content, 28);

        // 校验文件名为合法 UTF-8
        BufferReader.decodeUtf8(content, 30, fileNameLen);

        // 读取压缩后大小
        compressedSize = (int) BufferReader.readUInt(content, 18);

        // 计算数据起始偏移
        dataOffset = 30 + fileNameLen + extraFieldLen;
        data = content;
    }

    /**
     * 读取解压后的数据。
     *
     * @return 数据
     * @throws IOException IO异常
     */
    public byte[] readData() throws IOException {
        // Decompression starts at dataOffset. compressedSize is not passed here.
        return ZipUtil.unzipAfterSkip(data, dataOffset);
    }

    /**
     * 获取数据结束位置。
     *
     * @return 数据结束位置
     */
    public int getDataEnd() {
        // This is relative to the start of content. A name of 8, no extra field and compressedSize
        // 100 gives 38 + 100 = 138.
        return dataOffset + compressedSize;
    }
}
