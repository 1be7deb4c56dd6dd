/*
 * Reads typed values one after another from a fixed byte array. Callers must read fields in the
 * same order and widths they were written. Ints, shorts and unsigned ints decode through IntUtil,
 * while other numbers decode through DataInputStream. A read past the end throws EOFException from
 * readFully.
 */
package com.selmetix.sky.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class SkyMessageReaderHelper {
	private DataInputStream dataReader;
	private byte[] scratch ;
	private ByteArrayInputStream dataStream;
	public SkyMessageReaderHelper(byte[] data){
		dataStream =  new ByteArrayInputStream(data);
		init();
	}
	public SkyMessageReaderHelper(SkyMessage _msg){
		byte[]temp = _msg.getMsgBody();
		dataStream =  new ByteArrayInputStream(temp);
		init();
	}
	
	private void init(){		
		dataReader = new DataInputStream(dataStream);
		scratch = new byte[8];
	}
	
	
	public  boolean isEnd(){
		// True once no unread bytes remain, since available drops as each read advances the
		// stream.
		return dataStream.available() > 0 ? false:true;
	}
	
	public void readArray(byte[]buf,int len)throws IOException{
		this.readArray(buf, 0,len);
		
	}
	public void readArray(byte[]buf,int offset,int len)throws IOException{		
		dataReader.readFully(buf, offset, len);
		
	}
	
	public String readBigStr() throws IOException {
        
		int len = readInt();       
		// Checks the length before allocating, so a negative prefix or one larger than the bytes
		// left throws instead of requesting a huge array.
		if (len < 0 || len > dataStream.available()) {
			throw new EOFException();
		}
        byte[] bytes = new byte[len];
        readArray(bytes, len);
        return new String(bytes, "UTF8");
	}

	public boolean readBoolean() throws IOException {
		byte value = this.readByte();
        // Only the byte 1 reads as true; any other value, such as 2, gives false.
        return value == 1 ? true : false;
	}

	public byte readByte() throws IOException {        
		return dataReader.readByte();
	}

	public double readDouble() throws IOException {        
		return dataReader.readDouble();
	}
	
	public float readFloat() throws IOException {        
		return dataReader.readFloat();
	}
	public int readInt() throws IOException {     
		readArray(scratch,4);	
        return IntUtil.getInt(scratch,0);
	}

	public long readLong() throws IOException {        
		return dataReader.readLong();
	}
	
	public short readShort() throws IOException {
		readArray(scratch, 2);
        return IntUtil.getShort(scratch,0);
	}
	
	public String readStr() throws IOException {
       
		// The length comes from readUShort, 0 to 65535. Unlike readBigStr there is no check
		// against remaining bytes, so a short body fails in readFully with EOFException.
		int len = readUShort();        
        byte[] bytes = new byte[len];
        readArray(bytes, len);
        return new String(bytes, "UTF8");
	}
	
	public short readUByte() throws IOException{		
		return (short) dataReader.readUnsignedByte();
		
	}
	
	public long readUInt() throws IOException {
		readArray(scratch, 4);
		return IntUtil.getUInt(scratch, 0);
	}
	
	public int readUShort() throws IOException {
		return dataReader.readUnsignedShort();        
	}
	
	public Vector<String> readVector() throws IOException{
		Vector<String> value = new Vector<String>();
        short len = (short)readShort();
        // A negative count from readShort skips the loop and returns an empty vector.
        for(int i = 0; i < len; i++){
        	value.add(readStr());
        }
        
        return value;
	}
}
