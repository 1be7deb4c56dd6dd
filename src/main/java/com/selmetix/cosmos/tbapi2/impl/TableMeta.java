/*
 * Describes a record layout: the record size, where the flag bytes start and how many there are, a
 * process mode, whether variable fields exist, and the per-column FieldInfo array. CosmosResultSet
 * reads recordSize once and calls getFieldInfo for every value, so the array must be set before
 * rows are read. Column lookup by name and by index walks the array's real length, not FieldCount.
 */
package com.selmetix.cosmos.tbapi2.impl;

import com.selmetix.cosmos.tbapi2.FieldInfo;
import com.selmetix.cosmos.tbapi2.ITableMeta;

public class TableMeta implements ITableMeta {
	private int RecordSize;
	private int FlagStartOffset;
	private int TotalFlagSize;
	private short ProcessMode;
	private boolean HasVfield;
	private int FieldCount;
	private FieldInfo[] FieldInfos;

	public int getFieldCount() {
 		return FieldCount;
	}

	/**
	 * An out-of-range index yields null, which makes the result-set getters return their empty
	 * defaults instead of throwing.
	 */
	public FieldInfo getFieldInfo(int index) {
		if ((index < 0) || (index >= FieldInfos.length))
			return null;

		return FieldInfos[index];
	}

	public int getFlagStartOffset() {
 		return FlagStartOffset;
	}

	public boolean getHasVfield() {
 		return HasVfield;
	}

	public short getProcessMode() {
 		return ProcessMode;
	}

	public int getRecordSize() {
 		return RecordSize;
	}

	public int getTotalFlagSize() {
 		return TotalFlagSize;
	}

	public void setFieldCount(int FieldCount) {
		this.FieldCount = FieldCount;
	}

	public void setFieldInfo(FieldInfo[] FieldInfo) {
		// Stores the caller's array reference itself, so later edits to that array change this
		// meta.
		this.FieldInfos = FieldInfo;
	}

	public void setFlagStartOffset(int FlagStartOffset) {
		this.FlagStartOffset = FlagStartOffset;
	}

	public void setHasVfield(boolean HasVfield) {
		this.HasVfield = HasVfield;
	}

	public void setProcessMode(short ProcessMode) {
		this.ProcessMode = ProcessMode;
	}

	public void setRecordSize(int RecordSize) {
		this.RecordSize = RecordSize;
	}

	public void setTotalFlagSize(int TotalFlagSize) {
		this.TotalFlagSize = TotalFlagSize;
	}

	public String toString() {
		String fieldInfoStr = "RecordSize:" + RecordSize
				+ ",FlagStartOffset:" + FlagStartOffset + ",TotalFlagSize:"
				+ TotalFlagSize + ",ProcessMode:" + ProcessMode
				+ ",HasVfield:" + HasVfield + ",FieldCount:" + FieldCount;
		// Appends each field's own text on a new CRLF-separated line after the summary values.
		for (int i = 0; i < FieldInfos.length; ++i) {
			fieldInfoStr += "\r\n";
			fieldInfoStr += FieldInfos[i].toString();
		}
		return fieldInfoStr;
	}

	public int getColumnIndex(String stColumnName) {
		// The name comparison ignores case and the first match wins, so duplicate names resolve to
		// the lowest index; -1 means no match.
		for (int i = 0; i < FieldInfos.length; ++i) {
			if (0 == stColumnName.compareToIgnoreCase(FieldInfos[i]
					.getFieldName())) {
				return i;
			}
		}
		return -1;
	};

}
