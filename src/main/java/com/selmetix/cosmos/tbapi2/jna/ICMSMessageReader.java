package com.selmetix.cosmos.tbapi2.jna;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads the fields of a Cosmos (CMS) message body: big-endian numbers, strings with a
 * two-byte length, string vectors with a four-byte count.
 */
public interface ICMSMessageReader {

    boolean isEnd();

    void readArray(byte[] buf, int len) throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    double readDouble() throws IOException;

    float readFloat() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    short readShort() throws IOException;

    String readStr() throws IOException;

    short readUByte() throws IOException;

    long readUInt() throws IOException;

    int readUShort() throws IOException;

    Vector<String> readVector() throws IOException;
}
