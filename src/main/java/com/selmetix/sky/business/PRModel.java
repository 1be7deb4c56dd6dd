/*
 * Pairs a guid with its first request time. Both fields are public and can be changed after
 * construction.
 */
package com.selmetix.sky.business;

import com.selmetix.init.iface.IData;

public class PRModel implements IData {
	public PRModel(String guid, long firstRequestTime) {
		this.guid = guid;
		this.firstRequestTime = firstRequestTime;
	}
	public  String guid;
	public  long firstRequestTime;
}
