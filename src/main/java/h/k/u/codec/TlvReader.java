package h.k.u.codec;

import java.io.ByteArrayOutputStream;

import speed.market.MarketTable;

public class TlvReader {
	public byte[] data = null;
	public int position = 0;

	/**
	 * Scratch buffer shared by every read. Each read resets it, and toByteArray hands out a copy,
	 * so earlier results stay valid.
	 */
	public ByteArrayOutputStream buffer = null;

	public TlvReader(byte[] source) {
		this.data = source;
		if (this.data != null) {
			int size = this.data.length;
		}
		this.position = 0;
		this
				.buffer
				= new ByteArrayOutputStream();
	}

	/**
	 * Unsigned decode. All bytes before the last are ORed unmasked, so their high bit must be
	 * clear. Example: 0x02 0xAC gives 300.
	 */
	public static long decodeVarLong(byte[] b) {
		int bitsLen = b.length;
		if (bitsLen == 0) {
			return 0;
		} else {
			long retval = 0;
			int end = bitsLen - 1;
			for (int i = 0; i <= end - 1; i++) {
				retval = (retval << 7) | (b[i]);
			}
			retval = (retval << 7) | (b[end] & 0x7F);
			return retval;
		}
	}
	
	/**
	 * Reads 4 bytes big-endian.
	 */
	public final int bytesToInt(byte[] b) {
		return
				(b[0] << 0x18 & 0xFF000000) +
				(b[1] << 0x10 & 0x00FF0000) +
				(b[2] << 0x08 & 0x0000FF00) +
				(b[3] & 0x000000FF);
	}
	
	public final int decodeVarInt(byte[] b) {
		int bitsLen = b.length;
		if (bitsLen == 0) {
			return 0;
		} else {
			// Bit 0x40 of the first byte is the sign. Seeding with all ones keeps negatives
			// negative, so a single 0xFF gives -1 and 0xC0 gives -64.
			int retval = ((b[0] & 0x40) != 0) ? (int) 0xFFFFFFFF : 0x00000000;
			int end = bitsLen - 1;
			for (int i = 0; i <= end - 1; i++) {
				retval = (retval << 7) | (b[i]);
			}
			retval = (retval << 7) | (byte) (b[end] & 0x7F);
			return retval;
		}
	}
	
	public final long decodeSignedVarLong(byte[] b) {
		int bitsLen = b.length;
		if (bitsLen == 0) {
			return 0;
		} else {
			long retval = ((b[0] & 0x40) != 0) ? 0xFFFFFFFFFFFFFFFFL
					: 0x0000000000000000L;
			int end = bitsLen - 1;
			for (int i = 0; i <= end - 1; i++) {
				retval = (retval << 7) | (b[i]);
			}
			retval = (retval << 7) | (byte) (b[end] & 0x7F);
			return retval;
		}
	}
	
	public final String decodeOid(byte[] b) {
		StringBuffer oid = new StringBuffer();
		int idLen = b.length;
		
		// if the oid is too short
		if (idLen < 2) {
			return "";
		}
		// check first byte and end byte
		if (b[0] > -1 || b[idLen-1] > -1) {
			return "";
		}
		
		byte operation = (byte)(b[0] & 0x7F);
		 
		// code 0x00: characters stored directly
		if (operation == 0x00) {
			for (int i= 1; i< idLen-1; i++) {
				oid.append((char)b[i]);
			}
			oid.append((char)(b[idLen-1] & 0x7F));
			return oid.toString();
		}
	
		// code 0x7F: characters followed by a market suffix
		if (operation == 0x7F) {
			// b[1] holds the market byte, and the characters start at b[2].
			if (b[1] < -1) {
				return "";
			}
			for (int i= 2; i< idLen-1; i++) {
				oid.append((char)b[i]);
			}
			oid.append((char)(b[idLen-1] & 0x7F));
			oid.append(MarketTable.getMarketName((byte)b[1]));
			return oid.toString();
		}
		
		int decode = MarketTable.decodeVarint(idLen, b);
		
		// code 0x7B: non-value (NV) instrument
		
		if (operation == 0x7B) {
			String tmp = "" + decode;
			// Keeps at most the first six digits of the decoded number.
			String subStr = tmp.substring(0, Math.min(6, tmp.length()));
			oid.append(subStr).append("NV.OF");
			return oid.toString();
		}
		 
		// other codes: symbol built from the rules table
		if (MarketTable.rules.get((int)operation)!=null) {
			if (MarketTable.rules.get((int)operation).id ==
					operation) {
				// Example: with begin 100, digits 6 and decode 5, the result is "000105." followed
				// by the rule's prefix.
				int tmpId = decode + MarketTable.rules.get((int)operation).begin;
				StringBuffer paddingZero = new StringBuffer();
				int numberOf0 = MarketTable.rules.get((int)operation).digits - (""+tmpId).length();
				for (int i=0; i<numberOf0; i++) {
					paddingZero.append("0");
				}
				oid.append(paddingZero.append(""+tmpId).toString());
				oid.append(".");
				oid.append(MarketTable.rules.get((int)operation).prefix);
			}
		}
		// A code with no matching rule gives "".
		return oid.toString();
	}
	/**
	 * read the Integer value from the buffered
	 * 
	 * @return Java Integer type value that was read
	 */
	public int readSignedInt() {
		if (this.data == null)
			return 0;
		int retval = 0;
		// Looks at no more than six bytes and stops at the array end. If no terminating byte is
		// found, the result is 0 and position does not move.
		int end = Math.min(this.position + 5, this.data.length - 1);
		for (int i = this.position; i <= end; i++) {
			if (this.data[i] <= -1) {
				int size = i - this.position + 1;
				buffer.reset();
				buffer.write(
						data,
						this.position, size);
				retval = this.decodeVarInt(buffer.toByteArray());
				this.position = i + 1;
				break;
			}
		}
		return retval;
	}

	/**
	 * read the Long value from the buffered
	 * 
	 * @return Java Long type value that was read
	 */
	public long readSignedLong() {
		if (this.data == null) {
			return 0;
		}
		long retval = 0;
		// Same scan as readSignedInt, but over up to ten bytes.
		int end = Math.min(this.position + 9, this.data.length - 1);
		for (int i = this.position; i <= end; i++) {
			if (this.data[i] <= -1) {
				int size = i - this.position + 1;
				buffer.reset();
				buffer.write(
						data,
						this.position, size);
				retval = this.decodeSignedVarLong(buffer.toByteArray());
				this.position = i + 1;
				break;
			}
		}
		return retval;
	}
	
	/**
	 * read the Integer value from the buffered
	 * 
	 * @return int type value that was read
	 */
	public int readUnsignedInt() {
		if (this.data == null) {
			return 0;
		}
		int retval = 0;
		int end = Math.min(this.position + 5, this.data.length - 1);
		for (int i = this.position; i <= end; i++) {
			if (this.data[i] <= -1) {
				int size = i - this.position + 1;
				buffer.reset();
				buffer.write(
						data,
						this.position, size);
				// Decoded as unsigned, then cut to int.
				retval = (int) this.decodeVarLong(buffer.toByteArray());
				this.position = i + 1;
				break;
			}
		}
		return retval;
	}

	/**
	 * read a Java Byte Array value
	 * 
	 * @param length the number of the element to read
	 * @return Java byte array type value that was read
	 */
	public byte[] readBytes(final int length) {
		if (this.data == null) {
			return null;
		} else {
			buffer.reset();
			buffer.write(data, position, length);
			position += length;
		}
		return buffer.toByteArray();
	}

	/**
	 * read an int value that is copied from the next 4-byte
	 * 
	 * @return Java int type value that was read
	 */
	public int readInt32() {
		if (!(this.data != null)) {
			return 0;
		} else {
			byte[] temp = new byte[4];
			System.arraycopy(data, position, temp, 0, temp.length);
			position += temp.length;
			int returnInt = bytesToInt(temp);
			return returnInt;
		}
	}

	/**
	 * read a Java String value
	 * 
	 * @return Java String type value that was read
	 */
	public String readString() {
		if (!(this.data != null)) {
			return "";
		} else {
			int length = this.readUnsignedInt();
			// For length 0, position has already moved past the length varint. If decoding fails,
			// position stays just after the length.
			if (length > 0) {
				try {
					String value = new String(data, position, length, "GBK");
					position += length;
					return value;
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			} else {
				return "";
			}
		}
	}
	/**
	 * read the length of the field data
	 * 
	 * @return the length of the field data
	 */
	public int readLength() {
		return this.readUnsignedInt();
	}
	
	/**
	 * read the String value that represented a instrument
	 * The instrument identification can be coded as follows.<br>
	 * Code byte<br>
	 * 0x00 characters stored directly<br>
	 * 0x7F characters followed by a market suffix<br>
	 * 0x7B Dynamic instruments containing non-value (NV), keeping 6 significant
	 * digits<br>
	 * other codes are resolved through the rules table
	 * 
	 * @return Java String type value that was read
	 */
	public String readOid() {
		if (!(this.data != null)) {
			return "";
		} else {
			int length = 0;
			int start = this.position;
			// The oid runs from a high-bit start byte through the next high-bit byte.
			if (data[this.position] <= -1) {
				this.position += 1;
				while (this.data[this.position] > -1) {
					this.position += 1;
					// More than 48 middle bytes gives "" and leaves position inside the oid.
					if (++length > 48) {
						return "";
					}
				}
				int end = this.position;
				int size = end - start + 1;
				buffer.reset();
				buffer.write(data, start, size);
				String oid = this.decodeOid(buffer.toByteArray());
				this.position = start + size;
				return oid;
			} else {
				// No start byte gives "" and leaves position unchanged.
				return "";
			}
		}
	}
	/**
	 * read the remaining data
	 * 
	 * @return the bytes array of the remaining data
	 */
	public byte[] readRemaining() {
		if (!(this.data != null)) {
			return null;
		} else {
			// Returns a copy and does not advance position.
			byte[] temp = new byte[this.data.length - this.position];
			System.arraycopy(this.data, this.position, temp, 0, temp.length);
			return temp;
		}

	}
}
