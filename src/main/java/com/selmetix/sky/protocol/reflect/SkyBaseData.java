/*
 * Static helpers that move single values between fields and a PacketStream: the unSerialize
 * methods read a value, and the serialize methods write one and return false when the stream
 * throws IOException. The Get...Size methods compute how many bytes each value takes, from fixed
 * counts plus the encoded string length. Every reader except unSerializeLongArray closes the
 * stream in a finally block, so each of those streams serves one read. Failed reads are printed
 * and replaced by 0, false or null, which a caller cannot tell apart from a real zero, false or
 * absent value.
 */
package com.selmetix.sky.protocol.reflect;

import com.selmetix.sky.api.data.PacketStreamException;
import com.selmetix.sky.utils.Assist;
import com.selmetix.sky.utils.NumberUtils;

import sky.protocol.codec.PacketStream;
import app.util.DateFormats;

import java.io.IOException;
import java.util.Date;

/**
 * 对于基本数据类型转解析为Packet中的二进制串时的操作类
 */

public class SkyBaseData {
	/**
	 * Charset name used only by the string size getters to measure encoded byte length.
	 */
	private static String Encode = "UTF-8";

	/**
	 * 反序列化Int数据
	 * @param is 数据流
	 * @return int 类型
	 */
	public static int unSerializeInt(PacketStream is) {
		// A null stream yields 0 without any read or close.
		if(is == null) {
			return 0;
		}

		try {
			return is.readIntLittleEndian();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			// Runs on success and on failure alike, so the stream is closed after this single
			// read.
			is.close();
		}
	}

	/**
	 * 反序列化Short数据
	 * @param is 数据流
	 * @return short 类型
	 */
	public static short unSerializeShort(PacketStream is) {
		if(is == null) {
			return 0;
		}

		try {
			return is.readShortLittleEndian();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			is.close();
		}
	}

	/**
	 * 反序列化Long数据
	 * @param is 数据流
	 * @return long 类型
	 */
	public static long unSerializeLong(PacketStream is) {
		if(is == null) {
			return 0;
		}

		try {
			return is.readLong();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			is.close();
		}
	}

	/**
	 * 反序列化Boolean数据
	 * @param is 数据流
	 * @return boolean 类型
	 */
	public static boolean unSerializeBoolean(PacketStream is) {
		if(is == null) {
			return false;
		}

		try {
			// Only a byte equal to 1 is true; for example, 2 or 0 reads as false.
			return is.readByte() == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			is.close();
		}

		return false;
	}

	/**
	 * 反序列化字符串数据，isEmptySign 为 true 时先读取非空标志符
	 * @param is 数据流
	 * @param isEmptySign 是否包含非空标志符
	 * @return String 类型
	 */
	public static  String unSerializeString(PacketStream is, boolean isEmptySign) {
		if(is == null) {
			return null;
		}

		try {
			// With the flag, the layout is a flag byte, a short length and then the string bytes.
			// A flag other than 1 returns null without reading a length.
			if(isEmptySign) {
				if(is.readByte() == 1) {
					return is.readUtf8String(is.readShortLittleEndian());
				} else {
					return null;
				}
			} else {
				return is.readUtf8String(is.readShortLittleEndian());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			is.close();
		}
		return null;
	}

	/**
	 * 反序列化Byte字节流数据
	 */
	public static byte[] unSerializebyte(PacketStream is){
		// Stays null if the length or data read fails, so failure returns null rather than an
		// empty array.
		byte[] data = null;
		try {
			int i =is.readIntLittleEndian();
			// Lengths of 40*1024*1024 = 41,943,040 or more throw here and the method returns null.
			// A negative length fails at the allocation below with the same result.
			if(i>=40*1024*1024)throw new Exception("length too big");
			data = new byte[i];
			is.readFully(data);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			is.close();
		}

		return data;
	}

	/**
	 * 反序列化Float数据
	 */
	public static Float unSerializeFloat(PacketStream is){
		// Boxed return type so a failed read can return null instead of 0.
		if(is == null) {
			return null;
		}

		try {
			return is.readFloatLittleEndian();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			is.close();
		}
	}

	public static double unSerializeDouble(PacketStream is){
		if(is == null) {
			return 0;
		}

		try {
			return is.readDouble();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			is.close();
		}
	}

	public static byte unSerializeByte(PacketStream is){
		if(is == null) {
			return 0;
		}

		try {
			return is.readByte();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			is.close();
		}
	}

	/**
	 * Reads with readInt, not the little-endian read used by unSerializeInt.
	 */
	public static int unSerializeBigInt(PacketStream is){
		if(is == null) {
			return 0;
		}

		try {
			return is.readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally {
			is.close();
		}
	}

	/**
	 * Same layout as a flagged string: a flag byte of 1, then a short length and the text; any
	 * other flag gives null.
	 */
	public static String unSerializeEnum(PacketStream is){
		if(is == null) {
			return null;
		}

		try {
			if(is.readByte() == 1) {
				return is.readUtf8String(is.readShortLittleEndian());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			is.close();
		}
		return null;
	}

	/**
	 * Fills the caller's array in place, taking the count from value.length rather than from the
	 * stream. On failure the array comes back partly filled.
	 */
	public static int[] unSerializeIntArray(PacketStream is,int[] value){
		if(value == null) {
			return null;
		}

		try {
			for(int i=0;i<value.length;i++){
				value[i] = is.readIntLittleEndian();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			is.close();
		}
		return value;
	}

	/**
	 * Like unSerializeIntArray, each element is read as a short length followed by text, with the
	 * count taken from the array length.
	 */
	public static String[] unSerializeStringArray(PacketStream is,String[] value){
		if(value == null) {
			return null;
		}

		try {
			for(int i=0;i<value.length;i++){
				value[i] =is.readUtf8String(is.readShortLittleEndian());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			is.close();
		}
		return value;
	}
	
	/**
	 * The count is a short read from the stream. This reader does not close the stream. A caught
	 * failure returns null if the count read failed, or the partly filled array otherwise.
	 */
	public static long [] unSerializeLongArray(PacketStream is){
		
		long[] longInts = null;
		try{
			short shortLength = is.readShortLittleEndian();
			longInts = new long[shortLength];
			for(int i=0; i<shortLength;++i){
				longInts[i] = is.readLong();
			}
			
		}catch(PacketStreamException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return longInts;
	}

	/**
	 * 序列化Int类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeInt32(PacketStream os, int value) {
		try {
			os.writeInt(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 序列化Byte类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeByte(PacketStream os, byte value) {
		// No checked exception is handled here, so the result is always true.
		os.writeByte(value);
		return true;
	}

	/**
	 * 序列化Long类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeLong(PacketStream os, long value) {
		try {
			os.writeLong(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}
	/**
	 * 序列化Boolean类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeBoolean(PacketStream os, boolean value) {
		// Writes 0 or 1, the values unSerializeBoolean tests for.
		if (!value) {
			os.writeByte((byte) 0);
		} else {
			os.writeByte((byte) 1);
		}

		return true;
	}

	/**
	 * 序列化IInt32类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeIInt32(PacketStream os, int value) {
		os.writeByteAsInt(value);
		return true;
	}

	/**
	 * 序列化Short类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeShort(PacketStream os, Short value) {
		try {
			os.writeShort(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 特化类型的序列化字符串类型数据，无非空标志符
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeString(PacketStream os, String value) {
		try {
			// No presence flag is written, matching unSerializeString with isEmptySign false.
			os.writeShortPrefixedString(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}


	public static boolean serializedouble(PacketStream os, Double value) {
		try {
			os.writeDouble(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}


	/**
	 * 序列化字符串类型数据，包含非空标志符
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeBString(PacketStream os, BString value) {
		// A null wrapper or null text both write one 0 byte. Otherwise a 1 byte is followed by the
		// prefixed text, the layout unSerializeString reads when isEmptySign is true.
		try {
			if(value==null||value.str==null){
				os.writeByte((byte)0);
			}else{
				os.writeByte((byte) 1);
				os.writeShortPrefixedString(value.str);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 序列化IString类型数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeIString(PacketStream os, String value) {
		try {
			os.writeByteLengthString(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 序列化Float数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializeFloat(PacketStream os, float value) {
		try {
			os.writeFloat(value);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 序列化DateTime数据
	 * @param os 数据流
	 * @param time 需要被序列化的值
	 * @return 返回是否成功
	 */
	@SuppressWarnings("deprecation")
	public static boolean serializeDateTime(PacketStream os, String time) {
		try {
			// Writes a length of 8 before the long value. Together they give the 12 bytes that
			// GetDataTimeSize reports (4 + 8).
			os.writeInt(8);
			long result=0;	
			// Only 10-character input is parsed; anything else, including null, writes 0 as the
			// value.
			if(time==null||time.length()!=10){
			}else{
				// Year, month and day come from positions 0-4, 5-7 and 8-10, so the characters at
				// 4 and 7 are skipped and can be any separator.
				int year=NumberUtils.valueOfInt(time.substring(0,4));
				int month=NumberUtils.valueOfInt(time.substring(5,7));
				int day=NumberUtils.valueOfInt(time.substring(8,10));
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, hence the adjustments.
				Date date=new Date(year-1900,month-1,day);
				result=DateFormats.getInstance().convertTime(date.getTime());
			}
			os.writeLong(result);
			return true;
		} catch (Exception e) {}

		return false;
	}

	/**
	 * 序列化byte数组结构数据
	 * @param os 数据流
	 * @param value 需要被序列化的值
	 * @return 返回是否成功
	 */
	public static boolean serializebyte(PacketStream os, byte[] value) {
		try {
			if (value == null) {
				// Null is written as length -1 with no data bytes.
				os.writeInt(-1);
			} else {
				os.writeInt(value.length);
				os.writeBytes(value);
			}
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 获取Short成员的大小
	 * @return  2
	 */
	public static int GetshortSize() {
		return 2;
	}

	/**
	 * 获取String成员的大小
	 * @param value 序列化数据
	 * @return 大小
	 */
	public static int GetStringSize(Object value) {
		// Returns the 2-byte length prefix plus the encoded bytes; null counts as the prefix
		// alone.
		if (value != null)
			return Assist.GetBytesLen((String)value, Encode) + 2;
		else
			return 2;
	}

	/**
	 * 获取BString类型成员的大小
	 * @param value 序列化数据
	 * @return 大小
	 */
	public static int GetBStringSize(BString value) {
		// Returns a 1-byte flag alone when there is no text. Otherwise it is flag 1 + length 2 = 3
		// plus the encoded bytes, so text measuring 2 bytes gives 5.
		if (value == null||value.str == null) {
			return 1;
		}
		String str = value.str;
		int len = 3;
		if (str != null)
			len = len + Assist.GetBytesLen((String) str, Encode);
		return len;
	}

	/**
	 * 获取IString成员的大小
	 * @param value 序列化数据
	 * @return 大小
	 */
	public static int GetIStringSize(String value) {
		// Returns a 4-byte length prefix plus the encoded bytes.
		if (value != null) {
			return 4 + Assist.GetBytesLen((String) value, Encode);
		}

		return 4;
	}

	/**
	 * 获取Int32成员大小
	 * @return 大小
	 */
	public static int GetInt32Size() {
		return 4;
	}

	/**
	 * Returns the 4-byte length prefix plus the array length; null counts as the prefix only,
	 * matching the -1 written by serializebyte.
	 */
	public static int GetbyteSize(byte[] value) {
		if(value!=null){
		return 4 + value.length;
 		}		
		return 4;
	}
	/**
	 * 获取ByteSize
	 * @return 1
	 */
	public static int GetByteSize() {

		return 1;
	}
	/*
	 * 获取long节点大小
	 */
	public static int GetLongSize() {
		return 8;
	}
	/**
	 * 获取Boolean成员的大小
	 * @return 大小
	 */
	public static int GetBooleanSize() {
		return 1;
	}

	public static int GetfloatSize() {
		return 4;
	}


	/**
	 * 获取DateTime成员的大小
	 * @return 大小
	 */
	public static int GetDataTimeSize() {
		// Returns the 4-byte length prefix plus the 8-byte value written by serializeDateTime.
		return 12;
	}

	public static int GetdoubleSize() {
		return 8;
	}

}
