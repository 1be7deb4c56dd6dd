/*
 * Public-field share payload with two sets of title, content and URL, plus an integer share type.
 */
package com.selmetix.shell.model;

import com.selmetix.init.iface.IData;

public class ShareData implements IData {
	public String title;
	public String content;
	public String url;
	public String weiboTitle;
	public String weiboContent;
	public String weiboUrl;
	public int shareType;
}
