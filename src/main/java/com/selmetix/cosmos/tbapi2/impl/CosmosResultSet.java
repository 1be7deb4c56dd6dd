/*
 * Reads fixed-size records out of one little-endian byte buffer and returns typed field values for
 * the record under a cursor. The caller first supplies the bytes with setDataValue, the row count
 * with setRecordCount and the region lengths with setDataLen, then moves the cursor with next,
 * first or absolute. Each getter reads at the cursor offset plus the field's data offset from the
 * table metadata. Variable-length strings are stored after the first dataLen bytes, and dictionary
 * keys are resolved through the TableDict.
 */
package com.selmetix.cosmos.tbapi2.impl;

import com.selmetix.cosmos.tbapi2.DataType;
import com.selmetix.cosmos.tbapi2.FieldInfo;
import com.selmetix.cosmos.tbapi2.ICosmosResultSet;
import com.selmetix.cosmos.tbapi2.ITableMeta;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Until the cursor is moved, curPos stays -1, so every getter returns 0, an empty string or null.
 */
public class CosmosResultSet implements ICosmosResultSet {
	private ITableMeta tableMeta;
	private ByteBuffer dataBuffer;
	private TableDict dict;
	private int recordCount;
	private int recordSize;
	private int dataLen;
	private int vDataLen;
	/**
	 * Byte offset of the current record; each record starts at row index times recordSize.
	 */
	private int curPos;
	/**
	 * One-based number of the current row; 0-based row 2 gives curRow 3.
	 */
	private int curRow;
	// 价格保留为8位小数
	private final double kPrice64Unit = 1e8;	
	/**
	 * Holds a decoded thumbnail array together with the two counts that getThumbNail unpacks from
	 * the field's extension value.
	 */
	public class LongThumbNailImpl extends ICosmosResultSet.LongThumbNail {

		public LongThumbNailImpl(long value[], int sec_num, int sec_capacity) {
			this.value = value;
			this.sec_num = sec_num;
			this.sec_capacity = sec_capacity;
		}

		private long value[];
		private int sec_num;
		private int sec_capacity;

		@Override
		public long[] getArray() {
			return value;
		}

		@Override
		public int getSecCapacity() {
			return sec_capacity;
		}

		@Override
		public int getSecNum() {
			return sec_num;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder(512);
			sb.append("[");
			sb.append(value.length);
			sb.append(",");
			sb.append(sec_num);
			sb.append(",");
			sb.append(sec_capacity);
			sb.append("]");
			for (int i = 0; i < value.length; ++i) {
				sb.append(value[i]);
				sb.append(",  ");
			}
			return sb.toString();
		}
	}

	public CosmosResultSet(ITableMeta meta, TableDict dict) {
		tableMeta = meta;
		this.dict = dict;
		recordSize = tableMeta.getRecordSize();
		curPos = -1;
		curRow = -1;
	}

	@Override
	public byte getByte(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return 0;
		}

		return dataBuffer.get(curPos + ff.getDataOffset());
	}

	@Override
	public int getColumnIndex(String fieldName) {
		return tableMeta.getColumnIndex(fieldName);
	}

	@Override
	public double getDouble(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return 0;
		}
		// Setting the order changes the shared buffer, so every later multi-byte read is also
		// little-endian.
		return dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getDouble(
				curPos + ff.getDataOffset());
	}

	@Override
	public byte getFlag(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		// Fields without a cell flag have no flag byte, so this returns 0 instead of reading.
		if (ff == null || !ff.getFieldHasCellFlag()) {
			return 0;
		}

		if (curPos < 0) {
			return 0;
		}
		return dataBuffer.get(curPos + ff.getCellFlagOffset());
	}

	@Override
	public float getFloat(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return 0;
		}
		return dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getFloat(
				curPos + ff.getDataOffset());
	}

	@Override
	public double getPrice64(int index) {
		// The stored long is a fixed-point number, so 123450000000 becomes 1234.5.
		return (double) getLong(index) / (kPrice64Unit);
	}

	@Override
	public int getInt(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return 0;
		}
		return dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt(
				curPos + ff.getDataOffset());
	}

	@Override
	public long getLong(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return 0;
		}
		return dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong(
				curPos + ff.getDataOffset());
	}

	@Override
	public short getShort(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return 0;
		}
		return dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort(
				curPos + ff.getDataOffset());
	}

	@Override
	public String getString(int index) throws IOException {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return "";
		}

		if (ff.getFieldType() == DataType.kString) {
			int width = ff.getFieldWidth();
			byte[] strBytes = new byte[width];

			((Buffer) dataBuffer).position(curPos + ff.getDataOffset());
			dataBuffer.get(strBytes);
			// Trailing zero bytes are padding, so a width-8 field holding "AB" and six zeros
			// returns "AB".
			while (width > 0) {
				if (strBytes[width - 1] == 0) {
					width--;
				} else {
					break;
				}
			}
			return new String(strBytes, 0, width, "UTF8");
		}
		
		return "";
	}

	@Override
	public boolean next() {
		// With recordCount 3, the third call leaves curRow at 3, and the fourth call returns false
		// without moving.
		if (recordCount <= 0|| curRow >= recordCount) 
			return false;

		// The first call lands on record 0 rather than advancing past it.
		if (curPos < 0) {
			curPos = 0;
			curRow = 1;
		} else {
			curPos += recordSize;
			curRow++;
		}

		return true;
	}

	public void setDataValue(byte data[]) {
		dataBuffer = ByteBuffer.wrap(data);
	}

	public void setRecordCount(int count) {
		recordCount = count;
	}
	
	public void setDataLen(int dLen, int vLen) {
		dataLen = dLen;
		vDataLen = vLen;
	}

	@Override
	public int getRecordCount() {
		return recordCount;
	}

	@Override
	public boolean first() {
		if (recordCount <= 0)
			return false;
		curRow = 1;
		curPos = 0;
		return true;
	}

	@Override
	public boolean absolute(int row) {
		// Row is zero-based: with recordSize 40, row 2 gives curPos 80.
		if (recordCount <= 0 || row >= recordCount)
			return false;
		curPos = recordSize * row;
		curRow = row + 1;
		return true;
	}

	@Override
	public ITableMeta getTableMeta() {
		return tableMeta;
	}

	@Override
	public int getCurRow() {
		return curRow;
	}

	@Override
	public long getLTCTime(int index) {
		return getLong(index);
	}

	@Override
	public LongThumbNail getThumbNail(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return null;
		}
		int ext = ff.getFieldEx();
		// Bits 8 to 15 of ext give the section number: ext 0x00050300 gives 3, and ext >> 16 gives
		// capacity 5.
		int sec_num = (ext << 16) >> 24;
		int sec_capacity = (ext >> 16);
		
		int offset =  ff.getDataOffset();
		// The field starts with an element count and then a byte length that must equal count
		// times 8.
		short len = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort ( curPos + offset);
		offset += 2;
		short len2 = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort ( curPos + offset);
		// This skips the second count plus 8 more header bytes, so the longs start 12 bytes into
		// the field.
		offset += 10;
		if (len*8 != len2)
			return null;
		long[] data = new long[len];
		for (int i =0; i< len; ++i) {
			data[i] = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong (  curPos + offset);
			offset += 8;
		}
		LongThumbNailImpl l = new LongThumbNailImpl(data, sec_num, sec_capacity);
		return l;
	}

	@Override
	public String getDict(int index) {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return null;
		}

		if (ff.getFieldType() != DataType.kDict) {
			return null;
		}
		
		long offset = 0;
		int width = ff.getFieldWidth();
		// The key is read as a 4-byte int or an 8-byte long depending on the field width; any
		// other width yields null.
		if (width == 4) 
			offset = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt ( curPos + ff.getDataOffset());
		else if (width == 8) 
			offset = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong ( curPos + ff.getDataOffset());
		else 
			return null;
		
		if (dict == null)
			 return null;
		return dict.getDictValue(offset);
	}

	@Override
	public String getVString(int index) throws IOException {
		FieldInfo ff = tableMeta.getFieldInfo(index);
		if (curPos < 0 || ff == null) {
			return "";
		}

		if (ff.getFieldType() != DataType.kVString) {
			return "";
		}
		
		long offset = 0;
		long offsetStr = 0;
		// The field holds an 8-byte offset into the variable-data region, followed by a 4-byte
		// length.
		offsetStr = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong ( curPos + ff.getDataOffset());
		offset = dataBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt ( curPos + ff.getDataOffset() + 8);

		// This rejects a string whose end would pass the variable-data length.
		if (offset + offsetStr > vDataLen)
			return "";
		
		byte[] strBytes = new byte[(int)offset];

		((Buffer) dataBuffer).position(dataLen + (int)offsetStr);
		dataBuffer.get(strBytes);
		while (offset > 0) {
			if (strBytes[((int)offset) - 1] == 0) {
				offset--;
			} else {
				break;
			}
		}
		return new String(strBytes, 0, (int)offset, "UTF8");
	}
}
