package com.selmetix.sky.client;

/**
 * 整数与字节数组互转（大端序，与 DataInputStream/DataOutputStream 一致）
 */
public class IntUtil {

    private static void put(byte[] buf, long value, int offset, int len) {
        for (int i = 0; i < len; i++) {
            buf[offset + i] = (byte) (value >> (8 * (len - 1 - i)));
        }
    }

    private static long get(byte[] buf, int offset, int len) {
        long value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (buf[offset + i] & 0xFF);
        }
        return value;
    }

    public static void putInt(byte[] buf, int value, int offset) {
        put(buf, value, offset, 4);
    }

    public static void putShort(byte[] buf, short value, int offset) {
        put(buf, value, offset, 2);
    }

    public static void putUShort(byte[] buf, int value, int offset) {
        put(buf, value, offset, 2);
    }

    public static void putLong(byte[] buf, long value, int offset) {
        put(buf, value, offset, 8);
    }

    public static int getInt(byte[] buf, int offset) {
        return (int) get(buf, offset, 4);
    }

    public static short getShort(byte[] buf, int offset) {
        return (short) get(buf, offset, 2);
    }

    public static long getUInt(byte[] buf, int offset) {
        return get(buf, offset, 4);
    }
}
