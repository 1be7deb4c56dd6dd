/*
 * Public-field login result holder: session id, nickname, portrait and user id.
 */
package com.selmetix.shell.model;

public class LoginResp {
    public String sessionid;
    public String nickname;
    public String portrait;
    public String userid;
}
