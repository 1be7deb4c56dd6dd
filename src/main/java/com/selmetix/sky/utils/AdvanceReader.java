package com.selmetix.sky.utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读取云端报表数据流。名字带 C 的方法按 C/Intel 的小端序读取。
 */
public class AdvanceReader {

    private final DataInputStream input;

    public AdvanceReader(DataInputStream input) {
        this.input = input;
    }

    public int available() throws IOException {
        return input.available();
    }

    public byte readByte() throws IOException {
        return input.readByte();
    }

    public boolean readBoolean() throws IOException {
        return input.readByte() != 0;
    }

    public byte[] readBytes(int len) throws IOException {
        byte[] bytes = new byte[len];
        input.readFully(bytes);
        return bytes;
    }

    private long readLittleEndian(int len) throws IOException {
        byte[] bytes = readBytes(len);
        long value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public short readCShortInt() throws IOException {
        return (short) readLittleEndian(2);
    }

    public int readushort() throws IOException {
        return (int) readLittleEndian(2);
    }

    public int readCInt() throws IOException {
        return (int) readLittleEndian(4);
    }

    public long readCLong() throws IOException {
        return readLittleEndian(8);
    }

    public float readCFloat() throws IOException {
        return Float.intBitsToFloat(readCInt());
    }

    public double readCDouble() throws IOException {
        return Double.longBitsToDouble(readCLong());
    }

    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
