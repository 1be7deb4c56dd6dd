/*
 * Checked exception whose message reports that fewer than s bytes were available.
 */
package com.selmetix.sky.api.data;

/**
 * 报文流异常
 *
 */
public class PacketStreamException extends Exception{

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -969116963936600191L;

	public PacketStreamException(int s) {
		super("PacketStreamException: available is less than " + s);
	}
}
