/*
 * Mutable routing header with a serial number and source and destination socket handles and user
 * ids, all zero by default. JSkyWarper writes the serial number before posting a request. It reads
 * the serial number back from incoming messages to find the callback that is waiting for the
 * reply.
 */
package com.selmetix.sky.client;

public class SkyHeader {
	private int SerialNum = 0;
	
	private long SourceSocketHandle = 0;
	private long SourceUserId = 0;
	private long DestSocketHandle = 0;
	private long DestUserId = 0;
	
	/**
	 * Overwrites all five fields of dest with this header's values; dest must be non-null.
	 */
	public void copyTo(SkyHeader dest) {
		dest.SerialNum = this.SerialNum;
		dest.SourceSocketHandle = this.SourceSocketHandle;
		dest.SourceUserId = this.SourceUserId;
		dest.DestSocketHandle = this.DestSocketHandle;
		dest.DestUserId = this.DestUserId;
	}

	public long getDestSocketHandle() {
		return DestSocketHandle;
	}

	public long getDestUserId() {
		return DestUserId;
	}

	public int getSerialNum() {
		return SerialNum;
	}

	public long getSourceSocketHandle() {
		return SourceSocketHandle;
	}

	public long getSourceUserId() {
		return SourceUserId;
	}

	public void setDestSocketHandle(long destSocketHandle) {
		DestSocketHandle = destSocketHandle;
	}

	public void setDestUserId(long destUserId) {
		DestUserId = destUserId;
	}

	public void setSerialNum(int serialNum) {
		SerialNum = serialNum;
	}

	public void setSourceSocketHandle(long sourceSocketHandle) {
		SourceSocketHandle = sourceSocketHandle;
	}

	public void setSourceUserId(long sourceUserId) {
		SourceUserId = sourceUserId;
	}
}
