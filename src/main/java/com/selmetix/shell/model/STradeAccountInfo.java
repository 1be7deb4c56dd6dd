/*
 * Bean pairing a broker id with a callback string through plain getters and setters.
 */
package com.selmetix.shell.model;

public class STradeAccountInfo {
	private String brokerid;
	private String callBack;
	
	public String getBrokerid() {
		return brokerid;
	}
	public String getCallBack() {
		return callBack;
	}
	public void setBrokerid(String brokerid) {
		this.brokerid = brokerid;
	}
	public void setCallBack(String callBack) {
		this.callBack = callBack;
	} 
	
}
