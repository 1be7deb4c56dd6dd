/*
 * Serializable bean describing a page to open: its URL, function id and title plus display options
 * for embedding, sharing, title bar, search button and backToMainLaunch.
 */
package com.selmetix.shell.model;

import java.io.Serializable;

public class UrlInfo implements Serializable {
	private static final long serialVersionUID = -8786503664927528855L;
	
	private String url;
	private String functionid;
	private boolean isembed;
	/**
	 * isshare is stored as an int, unlike the boolean options, and the constructor sets it to 0.
	 */
	private int isshare;
	private boolean hastitlebar;
	private boolean hassearchbtn;//是否显示搜索
	private String title;
	private boolean backToMainLaunch;

	/**
	 * Sets display defaults: embedded, title bar and search button shown, isshare 0, empty title
	 * and backToMainLaunch off, while url and functionid stay null.
	 */
	public UrlInfo() {
		super();
		this.isembed = true;
		this.isshare = 0;
		this.hastitlebar = true;
		this.hassearchbtn = true;
		this.title = "";
		this.backToMainLaunch = false;
	}

	public String getFunctionid() {
		return functionid;
	}

	public int getIsshare() {
		return isshare;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isBackToMainLaunch() {
		return backToMainLaunch;
	}

	public boolean isHassearchbtn() {
		return hassearchbtn;
	}

	public boolean isHastitlebar() {
		return hastitlebar;
	}

	/**
	 * Accessor names follow bean naming literally, so the boolean isembed gets isIsembed and
	 * setIsembed.
	 */
	public boolean isIsembed() {
		return isembed;
	}

	public void setBackToMainLaunch(boolean backToMainLaunch) {
		this.backToMainLaunch = backToMainLaunch;
	}

	public void setFunctionid(String functionid) {
		this.functionid = functionid;
	}

	public void setHassearchbtn(boolean hassearchbtn) {
		this.hassearchbtn = hassearchbtn;
	}

	public void setHastitlebar(boolean hastitlebar) {
		this.hastitlebar = hastitlebar;
	}

	public void setIsembed(boolean isembed) {
		this.isembed = isembed;
	}

	public void setIsshare(int isshare) {
		this.isshare = isshare;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	

}
