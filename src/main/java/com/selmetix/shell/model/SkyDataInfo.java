/*
 * Bean holding a command code, an input parameter string, a callback string and an integer buffer
 * flag, all through plain accessors.
 */
package com.selmetix.shell.model;

/**
 * 数据信息类，映射JSON对象
 * 
 * SkyData协议相关
 */
public class SkyDataInfo {
	private String callback;
	private String cmdcode;
	private String inputparam;
	/**
	 * isBuffer is an int rather than a boolean, so it starts at 0 and its getter and setter keep
	 * the int form.
	 */
	private int isBuffer;
	
	public String getCallback() {
		return callback;
	}
	public String getCmdcode() {
		return cmdcode;
	}
	public String getInputparam() {
		return inputparam;
	}
	public int getIsBuffer() {
		return isBuffer;
	}
	public void setCallback(String callback) {
		this.callback = callback;
	}
	public void setCmdcode(String cmdcode) {
		this.cmdcode = cmdcode;
	}
	public void setInputparam(String inputparam) {
		this.inputparam = inputparam;
	}
	public void setIsBuffer(int isBuffer) {
		this.isBuffer = isBuffer;
	}

}
