/*
 * Static helpers that read typed values from an AdvanceReader, handing each call to the matching
 * reader method. Strings are length-prefixed: an int from readCInt, then that many bytes, decoded
 * as GBK or as a given charset. Read failures propagate to the caller as exceptions.
 */
package sky.codec;

import android.text.TextUtils;

import com.selmetix.sky.utils.AdvanceReader;
import com.selmetix.sky.utils.Assist;

/**
 * 字段值读取工具类
 * 提供各种数据类型的读取能力
 */
public class ReadHelper {

    public static float readFloat(AdvanceReader reader, float defValue) throws Exception {
        return reader.readCFloat();
    }

    public static long readLong(AdvanceReader reader, long defValue) throws Exception {
        return reader.readCLong();
    }

    public static double readDouble(AdvanceReader reader, double defValue) throws Exception {
        return reader.readCDouble();
    }

    public static int readInt(AdvanceReader reader, int defValue) throws Exception {
        return reader.readCInt();
    }

    public static boolean readBool(AdvanceReader reader, boolean defValue) throws Exception {
        return reader.readBoolean();
    }

    public static int readUShort(AdvanceReader reader, int defValue) throws Exception {
        return reader.readushort();
    }

    /**
     * 读取字符串字段（使用GBK编码）
     * @param reader AdvanceReader对象
     * @param defValue 默认值
     * @return 读取的字符串，长度为0时返回空字符串
     */
    public static String readString(AdvanceReader reader, String defValue) throws Exception {
        // The length prefix is read first, so the bytes that follow belong to this string.
        int len = reader.readCInt();

        // A zero length returns an empty string without consuming any further bytes.
        if ( len == 0){
            return "";
        }else {
            // The accepted range is 1 to 2 * 1024 * 1024 = 2,097,152 bytes; a negative or larger
            // length throws before any bytes are read.
            if (len < 0 || len > 2 * 1024 * 1024) {
                throw new Exception("Invalid string format!");
            }

            byte[] b = reader.readBytes(len);
            // The charset is always GBK here, whatever defValue holds.
            return Assist.ChangeBytesToGBK(b, "GBK");
        }
    }

    /**
     * 读取字符串字段（使用指定编码，未指定时使用GBK）
     * @param reader AdvanceReader对象
     * @param charset 字符编码
     * @return 读取的字符串，长度为0时返回空字符串
     */
    public static String readStringWithCharset(AdvanceReader reader, String charset) throws Exception {

        // Same prefix and limits as readString; only the charset choice differs.
        int len = reader.readCInt();

        if ( len == 0){
            return "";
        }else {
            if (len < 0 || len > 2 * 1024 * 1024) {
                throw new Exception("Invalid string format!");
            }

            byte[] b = reader.readBytes(len);
            // A null or empty charset falls back to GBK. For example, null decodes the bytes as
            // GBK, while "UTF-8" is passed through unchanged.
            if (TextUtils.isEmpty(charset)) {
                return Assist.ChangeBytesToStringByEncoding(b, "GBK");
            }else {
                return Assist.ChangeBytesToStringByEncoding(b, charset);
            }
        }

    }
}
