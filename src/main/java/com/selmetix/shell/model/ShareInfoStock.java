/*
 * Bean for a share request carrying a title, a description, a logo URL, a target URL, attachment
 * strings, an integer scene and a callback string.
 */
package com.selmetix.shell.model;

public class ShareInfoStock {
	private String[] attachments;
	private String callBack;
	/**
	 * These capitalized fields have camel-case accessors, and their setters assign without this.
	 * because the parameter names differ from the fields only in case, as in
	 * setDescription(description) setting Description.
	 */
	private String Description;
	private String LogoUrl;
	private int scene;
	private String Title;
	private String URL;

	
	public String[] getAttachments() {
		return attachments;
	}
	public String getCallBack() {
		return callBack;
	}
	public String getDescription() {
		return Description;
	}
	public String getLogoUrl() {
		return LogoUrl;
	}
	public int getScene() {
		return scene;
	}
	public String getTitle() {
		return Title;
	}
	public String getURL() {
		return URL;
	}
	public void setAttachments(String[] attachments) {
		this.attachments = attachments;
	}
	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
	public void setScene(int scene) {
		this.scene = scene;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}

}
