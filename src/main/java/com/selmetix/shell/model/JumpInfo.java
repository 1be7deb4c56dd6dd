/*
 * Serializable bean describing a jump target by from, functionid, subfunctionid, id, windcode and
 * a free-form parameter string, all strings with plain accessors.
 */
package com.selmetix.shell.model;

import java.io.Serializable;

public class JumpInfo implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable across compatible field changes;
	 * UrlInfo declares the same value, which is allowed because each class is checked separately.
	 */
	private static final long serialVersionUID = -8786503664927528855L;
	
	private String from;
	private String functionid; 
	private String id;
	private String windcode; 
	private String parameter;
	private String subfunctionid;

	public String getFrom() {
		return from;
	}

	public String getFunctionid() {
		return functionid;
	}

	public String getId() {
		return id;
	}

	public String getParameter() {
		return parameter;
	}

	public String getSubfunctionid() {
		return subfunctionid;
	}

	public String getWindcode() {
		return windcode;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFunctionid(String functionid) {
		this.functionid = functionid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setSubfunctionid(String subfunctionid) {
		this.subfunctionid = subfunctionid;
	}

	public void setWindcode(String windcode) {
		this.windcode = windcode;
	} 
	
	
}
