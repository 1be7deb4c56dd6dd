/*
 * Public-field user profile made entirely of strings, covering contact details, account and client
 * types and versions, with isOpenUser and isExperience also held as text.
 */
package com.selmetix.shell.model;

import com.selmetix.init.iface.IData;

public class UserInfo implements IData {
	public String userphone;
	public String devicetoken;
	public String username;
	public String company;
	public String userid;
	public String email;
	public String loginname;
	public String accounttype;
	public String mobile;
	public String version;
	public String softtype;
	public String amname;
	public String clienttype;
	public String appversion;
	public String isOpenUser;
	public String isExperience;
}
