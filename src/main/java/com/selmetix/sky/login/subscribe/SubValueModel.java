/*
 * Carries a subscription request as serializable public fields, with a mobile flag defaulting to
 * false and a nested Item holding content, title and mode details.
 */
package com.selmetix.sky.login.subscribe;

import com.selmetix.init.iface.IData;

import java.io.Serializable;

/**
 * 订阅模型
 */
public class SubValueModel implements IData, Serializable {
	public String sessionid;
	public int cmdid;
	public String msgcode;
	public String action;
	public String sectorid;
	public boolean isMobile = false;
	public Item item;

	public static class Item implements IData, Serializable {
		public String Content;
		public String ExtInfo;
		public String Mode;
		public String SubMode;
		public String Title;
	}
}
