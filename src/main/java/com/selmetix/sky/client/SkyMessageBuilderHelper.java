/*
 * Appends typed values to a growing in-memory buffer and hands back a copy of all bytes written so
 * far. Ints, shorts and unsigned ints pass through IntUtil into an 8-byte scratch array. Longs,
 * floats and doubles use DataOutputStream's big-endian form. Strings are written as UTF-8 bytes
 * after a length prefix, and clear lets one helper build several bodies in turn.
 */
package com.selmetix.sky.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SkyMessageBuilderHelper {
	private ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
	private DataOutputStream dw = new DataOutputStream(bodyStream);
	private byte[] scratch = new byte[8];
	public SkyMessageBuilderHelper(){		
	}
	public void clear() throws IOException {		
		dw.flush();
		bodyStream.reset();
	}
	public byte[] getMsgBody(){
		// toByteArray returns a fresh copy, so later writes do not change an array already handed
		// out.
		return 	bodyStream.toByteArray();
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		byte[] binfo = getMsgBody();
		for(byte b1:binfo){
			 short temp = b1;
			  temp = (short) (temp & 0x00FF);	  
			  if (Integer.toHexString(temp).length() < 2)
				  sb.append("0");
			  sb.append(Integer.toHexString(temp).toUpperCase());		
		}
		return sb.toString();
	}
     
	private void writeArray(byte[] buf, int off, int len)throws IOException{
		dw.write(buf, off, len);
	}
	
	public void writeArray(byte[] buf, int len)throws IOException{
		dw.write(buf, 0, len);
	}
	
	public void writeBigStr(String str)  throws IOException {
        byte[] bytes = str.getBytes("UTF8");
        int len = bytes.length;
        writeUInt(len);
        // The prefix counts UTF-8 bytes, not characters; for example "é" counts as 2, written in
        // writeUInt's 4-byte form.
        writeArray(bytes, len);        	      
	}
	
	public void writeBool(boolean value) throws IOException{
		byte b = (byte)(value == true ? 1 : 0);
		this.writeByte(b);
	}
	
	public void writeByte(byte value) throws IOException{
		dw.writeByte(value);
	}
	
	public void writeDouble(double value) throws IOException{        
        dw.writeDouble(value);        
	}
	
	public void writeFloat(float value) throws IOException {
		dw.writeFloat(value);		
	}
	
	public void writeInt(int value) throws IOException {		       
        IntUtil.putInt(scratch, value, 0);
        writeArray(scratch, 4);               
	}
	
	public void writeLong(long value) throws IOException{
        dw.writeLong(value);        
	}
	
	public void writeShort(short value) throws IOException{
		IntUtil.putShort(scratch, value, 0);
		writeArray(scratch, 2);
	}
	
	public void writeStr(String str) throws IOException {
        byte[] bytes = str.getBytes("UTF8");
        int len = bytes.length;
        // The length counts UTF-8 bytes and goes out as a two-byte unsigned prefix before the
        // bytes.
        writeUShort(len);
        writeArray(bytes, len);
	}
	
	public void writeUByte(short value) throws IOException{
		dw.writeByte(value);
		
	}
	
	public void writeUInt(long value) throws IOException{
		IntUtil.putLong(scratch, value, 0);
        // Writes bytes 4 to 7 of the 8-byte putLong encoding, giving a 4-byte field.
        writeArray(scratch, 4, 4);		
	}
	
	public void writeUShort(int value) throws IOException{
        IntUtil.putUShort(scratch, value, 0);
        writeArray(scratch,2);
	}
	
	public void writeVector(Vector<String> value) throws IOException{
		// The cast to short means the count takes two bytes, and sizes above 32767 wrap to
		// negative values.
		short len = (short)value.size();
		this.writeShort(len);
		for(String s:value){
			this.writeStr(s);
		}
		
	}
}
