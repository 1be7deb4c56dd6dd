package h.k.u.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class TlvEncoder {
	/**
	 * computes the checksum of the specified stream of bytes
	 * 
	 * @param b
	 *            the stream of bytes
	 * @return the checksum of the specified stream of bytes
	 */
	public static byte[] checksum(ByteArrayOutputStream b) {
		// Bytes are summed as signed values. Java's % keeps the sign, so cks stays within
		// -255..255.
		byte[] t = b.toByteArray();
		int cks = 0;

		for (int i = 0; i < t.length; i++) {
			cks += t[i];
			cks %= 0x100;
		}
		// Setting bit 0x80 marks the checksum as a terminating byte. For example, bytes 0x01 0x02
		// give 0x83.
		byte[] retval = { (byte) (cks | 0x80) };
		return retval;
	}

	/**
	 * encode the specified Long value
	 * 
	 * @param n
	 *            the specified Long value
	 * @return the bytes array that were encoded from the specified Long value
	 */
	public static byte[] encodeLong(long n) {
		// Each byte holds 7 bits, and bit 0x40 of the first byte is the sign. One byte covers
		// -64..63 and two bytes cover -0x2000..0x1FFF. Example: 100 becomes 0x00 0xE4.
		int bitsLen = 0;
		if (n < 0) {
			if (n < -64) {
				if (n < -0x2000) {
					if (n < -0x100000) {
						if (n < -0x8000000) {
							if (n < -0x400000000L) {
								if (n < -0x20000000000L) {
									bitsLen = 7;
								} else {
									bitsLen = 6;
								}
							} else {
								bitsLen = 5;
							}
						} else {
							bitsLen = 4;
						}
					} else {
						bitsLen = 3;
					}
				} else {
					bitsLen = 2;
				}
			} else {
				bitsLen = 1;
			}
		} else {
			if (n < 0x0000000000000040L) {
				bitsLen = 1;
			} else if (n < 0x0000000000002000L) {
				bitsLen = 2;
			} else if (n < 0x0000000000100000L) {
				bitsLen = 3;
			} else if (n < 0x0000000008000000L) {
				bitsLen = 4;
			} else if (n < 0x0000000400000000L) {
				bitsLen = 5;
			} else if (n < 0x0000020000000000L) {
				bitsLen = 6;
			} else {
				bitsLen = 7;
			}
		}
		byte[] b = new byte[bitsLen];
		for (int i = 0; i < bitsLen - 1; i++) {
			b[i] = (byte) ((n >> 7 * (bitsLen - i - 1)) & 0x7FL);
		}
		// Only the last byte has the high bit set, which marks the end of the value.
		b[bitsLen - 1] = (byte) ((n & 0x7FL) | 0x80L);

		return b;
	}

	/**
	 * write the interested fields
	 * 
	 * @param colNames
	 *            names of specified fields
	 * @param colId
	 *            IDs of specified fields
	 * @param buff
	 *            buffer do store the encoded data
	 * @throws Exception
	 */
	public static void writeFields(String[] colNames, List<Integer> colId,
			ByteArrayOutputStream buff) throws Exception {
		// A null list is written as a count of 0.
		if (colId == null) {
			buff.write(encodeInt(0));
		} else {
			buff.write(encodeInt(colId.size()));	
			for (int i = 0; i < colId.size(); i++) {
				buff.write(encodeInt(colId.get(i)));
			}
		}

		if (colNames == null) {
			buff.write(encodeInt(0));
		} else {
			// write the number of fields
			buff.write(encodeInt(colNames.length));
			for (int i = 0; i < colNames.length; i++) {
				byte[] retval = encodeOid(colNames[i]);
				if (retval != null) {
					buff.write(retval);
				}
			}
		}
		// write the number of bytes is used to do the bitmap
		if (colId == null || colNames == null) {
			// write the number of bytes is used to do the bitmap
			buff.write(encodeInt(0));
		} else {
			// One bitmap bit per id, rounded up. Ten ids need 2 bytes.
			int numByte = 0;
			if (colId.size() % 8 == 0) {
				numByte = colId.size() / 8;
			} else {
				numByte = colId.size() / 8 + 1;
			}
			buff.write(encodeInt(numByte));
			// Each name gets its own bitmap with every bit set.
			for (int j = 0; j < colNames.length; j++) {
				// handle the fields
				byte[] opFields = new byte[numByte];
				for (int i = 0; i < opFields.length; i++) {
					opFields[i] = (byte) 0xFFFFFFFF;
				}
				// copy that part of the data into the stream
				if (opFields.length > 0) {
					buff.write(opFields, 0, opFields.length);
				}
			}
		}
	}

	/**
	 * encode the specified String value
	 * 
	 * @param s
	 *            the string value
	 * @return the byte array that was encoded from the specified String value
	 */
	public static byte[] encodeString(String s) {
		// An empty string is written as a single 0x00 byte rather than as a length varint.
		if (s.length() == 0) {
			return new byte[] { 0 };
		} else {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			byte[] value = new byte[0];
			try {
				// On failure, value stays empty and only the length 0 (0x80) is written.
				value = s.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] length = encodeInt(value.length);
			header.write(length, 0, length.length);
			header.write(value, 0, value.length);
			return header.toByteArray();
		}
	}
	
	/**
	 * encode the specified Integer value
	 * 
	 * @param n
	 *            the specified Integer value
	 * @return the bytes array that was encoded from the specified Integer value
	 */
	public static byte[] encodeInt(int n) {
		// The value is unsigned: 7 bits per byte, most significant group first. Example: 300
		// becomes 0x02 0xAC.
		int bitsLen = 0;
		if (n < 0x00000080) {
			bitsLen = 1;
		} else if (n < 0x00004000) { // 2^14
			bitsLen = 2;
		} else if (n < 0x00200000) { // 2^21
			bitsLen = 3;
		} else if (n < 0x10000000) { // 2^28
			bitsLen = 4;
		} else {
			bitsLen = 5;
		}
		byte[] b = new byte[bitsLen];
		for (int i = 0; i < bitsLen - 1; i++) {
			b[i] = (byte) ((n >> 7 * (bitsLen - i - 1)) & 0x7F);
		}
		b[bitsLen - 1] = (byte) ((n & 0x7F) | 0x80);
		return b;
	}
	
	/**
	 * encode the interested instruments
	 * 
	 * @param s
	 *            specified instruments
	 * @return the encoded data stream
	 */
	public static byte[] encodeOid(String s) {
		// Code byte 0x80 means characters are stored directly. Each character is cut to 7 bits and
		// the last one has the high bit set, so "AB" becomes 0x80 0x41 0xC2. s must not be empty.
		byte[] b = new byte[s.length() + 1];

		b[0] = (byte) 0x80;
		for (int i = 0; i < b.length - 2; i++) {
			b[i + 1] = (byte) (s.charAt(i) & 0x7F);
		}
		b[b.length - 1] = (byte) (s.charAt(b.length - 2) | 0x80);
		return b;
	}

	/**
	 * encode the specified numerical value with the fixed size
	 * 
	 * @param value
	 *            the specified numerical value
	 * @param bytes
	 *            the fixed size of return bytes array
	 * @param bigEndian
	 *            the parameter to define endianess
	 * @return the bytes array that was encoded from the specified numerical
	 *         value with the fixed size
	 */
	public static byte[] encodeFixed(long value, int bytes, boolean bigEndian) {
		// Example: 0x1234 in 2 bytes is 12 34 big-endian and 34 12 little-endian.
		byte[] tmp = new byte[bytes];
		if (bigEndian) {
			for (int i = 0; i < bytes; i++) {
				tmp[i] = (byte) ((value >> (bytes - i - 1) * 8) & 0xFF);
			}
		} else {
			for (int i = 0; i < bytes; i++) {
				tmp[i] = (byte) ((value >> i * 8) & 0xFF);
			}
		}
		return tmp;
	}

}
