/*
 * Mutable bean pairing an action id with its list of parameter objects through plain getters and
 * setters.
 */
package com.selmetix.shell.model;

import java.util.List;

public class ActionInfo {
	private String actionid;
	private List<ActionParamInfo> params;
	public String getActionid() {
		return actionid;
	}
	public List<ActionParamInfo> getParams() {
		return params;
	}
	public void setActionid(String actionid) {
		this.actionid = actionid;
	}
	public void setParams(List<ActionParamInfo> params) {
		this.params = params;
	}

	
}
