package com.selmetix.sky.utils;

import java.util.ArrayList;

/**
 * 数值与字节数组的转换，以及字符串转数值。
 * Sky 报文（报文头、PacketStream 的 writeInt、readIntLittleEndian 等）为小端序；
 * byte4ToJavaIInt（PacketStream.readInt）为大端序。
 */
public class NumberUtils {

    /** value 的低 len 个字节；littleEndian 为 true 时低位在前 */
    public static byte[] toBytes(long value, int len, boolean littleEndian) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            byte b = (byte) ((value >> (8 * i)) & 0xFF);
            if (littleEndian) {
                bytes[i] = b;
            } else {
                bytes[len - 1 - i] = b;
            }
        }
        return bytes;
    }

    public static byte[] doubleToBytes(double value, boolean littleEndian) {
        return toBytes(Double.doubleToLongBits(value), 8, littleEndian);
    }

    public static byte[] floatToBytes(float value, boolean littleEndian) {
        return toBytes(Float.floatToIntBits(value), 4, littleEndian);
    }

    private static long bigEndianValue(byte[] b, int len) {
        long value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    private static long littleEndianValue(byte[] b, int len) {
        long value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /** 2字节小端序，有符号 */
    public static int byte2ToJavaShort(byte[] b) {
        return (short) littleEndianValue(b, 2);
    }

    /** 2字节小端序，无符号 */
    public static int byte2ToJavaInt(byte[] b) {
        return (int) littleEndianValue(b, 2);
    }

    /** 4字节小端序 */
    public static int byte4ToJavaInt(byte[] b) {
        return (int) littleEndianValue(b, 4);
    }

    /** 4字节大端序 */
    public static int byte4ToJavaIInt(byte[] b) {
        return (int) bigEndianValue(b, 4);
    }

    /** 8字节小端序 */
    public static long byte8ToJavaLong(byte[] b) {
        return littleEndianValue(b, 8);
    }

    /** 8字节小端序 */
    public static double byte8ToJavaDouble(byte[] b) {
        return Double.longBitsToDouble(littleEndianValue(b, 8));
    }

    /** 8字节小端序 */
    public static double byte8ToJavaDoubleB(byte[] b) {
        return Double.longBitsToDouble(littleEndianValue(b, 8));
    }

    /** 4字节小端序 */
    public static float byte4ToJavaFloat(byte[] b) {
        return Float.intBitsToFloat((int) littleEndianValue(b, 4));
    }

    public static int valueOfInt(String value) {
        return valueOfInt(value, 0);
    }

    public static int valueOfInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static int valueOfInteger(String value, int defValue) {
        return valueOfInt(value, defValue);
    }

    public static boolean valueOfBoolean(String value, boolean defValue) {
        if (value == null || value.trim().length() == 0) {
            return defValue;
        }
        return Boolean.parseBoolean(value.trim());
    }

    /** 按分隔符拆分，去掉空项 */
    public static ArrayList<String> split(String value, String separator) {
        ArrayList<String> list = new ArrayList<String>();
        if (value == null) {
            return list;
        }
        for (String item : value.split(java.util.regex.Pattern.quote(separator))) {
            if (item.trim().length() > 0) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
