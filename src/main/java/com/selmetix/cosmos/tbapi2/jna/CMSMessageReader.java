/*
 * Reads big-endian values from an in-memory byte array, one after another, with no field markers
 * in the stream. The DataInputStream wraps the ByteArrayInputStream, so every read method advances
 * the same position, and isEnd reports whether any bytes remain. A string is an unsigned two-byte
 * length followed by that many UTF-8 bytes. A vector is a signed four-byte count followed by that
 * many strings. Callers must read fields in exactly the order the writer produced them.
 */
package com.selmetix.cosmos.tbapi2.jna;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class CMSMessageReader implements ICMSMessageReader
{
	private ByteArrayInputStream dataStream;
	private DataInputStream dr;
	/**
	 * Reused scratch space for readUInt, which fills only its first four bytes.
	 */
	private byte[] numBuf;
	public CMSMessageReader(byte[] buf) {
		dataStream = new ByteArrayInputStream(buf);
		dr = new DataInputStream(dataStream);
		numBuf = new byte[8];
	}
	@Override
	public boolean isEnd() {
		// For a ByteArrayInputStream, available() is the count of unread bytes, so this is true
		// once every byte has been consumed.
		return dataStream.available()<=0?true:false;
	}

	@Override
	public void readArray(byte[] buf, int len) throws IOException {
		// readFully throws EOFException when fewer than len bytes remain.
		dr.readFully(buf, 0, len);
	}

	@Override
	public boolean readBoolean() throws IOException {
		byte b = readByte();
		if (b == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public byte readByte() throws IOException {
		return dr.readByte();
	}

	@Override
	public double readDouble() throws IOException {
		return dr.readDouble();
	}

	@Override
	public float readFloat() throws IOException {
		return dr.readFloat();
	}

	@Override
	public int readInt() throws IOException {
		return dr.readInt();
	}

	@Override
	public long readLong() throws IOException {
		return dr.readLong();
	}

	@Override
	public short readShort() throws IOException {
		return dr.readShort();
	}

	@Override
	public String readStr() throws IOException {
		// Example: bytes 00 03 61 62 63 give "abc"; a string can be at most 65535 bytes long.
		int len = readUShort();
		byte[] data = new byte[len];
		readArray(data, len);

		String fiald = new String(data,"UTF8");

		return fiald;
	}

	@Override
	public short readUByte() throws IOException {
		return (short) dr.readUnsignedByte();

	}

	@Override
	public long readUInt() throws IOException {
		
		
		readArray(numBuf, 4);
		
        // Masking each byte with 0xff stops sign extension, and the final 0xFFFFFFFFL mask widens
        // the int to an unsigned long. For example, FF FF FF FF is int -1 and becomes 4294967295.
        return (
    		   ((numBuf[0] & 0xff) << 24) |
		   	   ((numBuf[1] & 0xff) << 16) |
		   	   ((numBuf[2] & 0xff) << 8) |
		   	   ((numBuf[3] & 0xff) << 0)) & 0xFFFFFFFFL;
	}

	@Override
	public int readUShort() throws IOException {
		return dr.readUnsignedShort();
	}

	@Override
	public Vector<String> readVector() throws IOException {
		Vector<String> fiald = new Vector<String>();

		// A zero or negative count skips the loop and returns an empty vector.
		int len = readInt();

		for (int i = 0; i < len; i++) {
			fiald.add(readStr());
		}

		return fiald;
	}

}
