/*
 * Carries a call's outcome: a success flag, an error code and text, and an optional reply message.
 * The default constructor leaves succ false and the message null, and getErrInfo returns the live
 * buffer, so callers can append to it.
 */
package com.selmetix.sky.client;

public class SkyMessageReturn {
	private boolean succ;
	private int errCode;
	private StringBuffer errInfo = new StringBuffer();
	private ISkyMessage skyMsg = null;
	
	public int getErrCode() {
		return errCode;
	}

	public StringBuffer getErrInfo() {
		return errInfo;
	}

	public ISkyMessage getSkyMsg() {
		return skyMsg;
	}

	public boolean isSucc() {
		return succ;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setSkyMsg(ISkyMessage skyMsg) {
		this.skyMsg = skyMsg;
	}

	public void setSucc(boolean succ) {
		this.succ = succ;
	}

	public SkyMessageReturn (){		
	}
	
	public SkyMessageReturn (int code,String msg){
		errCode = code;
		errInfo.append(msg);		
		succ = false;		
	}
	
}
