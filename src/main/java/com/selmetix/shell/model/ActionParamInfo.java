package com.selmetix.shell.model;

/**
 * One parameter of a user action reported by the page.
 */
public class ActionParamInfo {
	public String paramname;
	public String paramvalue;
}
