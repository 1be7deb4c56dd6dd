/*
 * Protocol data model for registration and login fields. Each public field carries a distinct
 * SerialUnit index, running 0 through 10 in declaration order. isFromProtocal marks every instance
 * as protocol-sourced.
 */
package com.selmetix.sky.login.model;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

/**
 * 注册信息
 */
public class RegisterInfo implements IData, SkySerialList {

    /**
     * 验证模式
     */
    @SerialUnits({@SerialUnit(0)})
    public int verifyMode;

    /**
     * 登录名字
     */
    @SerialUnits({@SerialUnit(1)})
    public String loginName;

    /**
     * 区号
     */
    @SerialUnits({@SerialUnit(2)})
    public String intAreaCode;

    /**
     * 登录验证码
     */
    @SerialUnits({@SerialUnit(3)})
    public String verifyCode;

    /**
     * 设备指纹
     */
    @SerialUnits({@SerialUnit(4)})
    public String deviceFingerprint;

    /**
     * 登录终端
     */
    @SerialUnits({@SerialUnit(5)})
    public String terminalType;

    /**
     * 登录模式
     */
    @SerialUnits({@SerialUnit(6)})
    public int loginMode;

    /**
     * 密码MD5
     */
    @SerialUnits({@SerialUnit(7)})
    public String passwordMD5;

    /**
     * 帐号
     */
    @SerialUnits({@SerialUnit(8)})
    public int windAccountId;

    /**
     * 其它登录信息
     */
    @SerialUnits({@SerialUnit(9)})
    public String otherInfo;

    /**
     * 客户端IP地址
     */
    @SerialUnits({@SerialUnit(10)})
    public String fromIP;

    /**
     * passwordMD5 and otherInfo are left out of this text; all other fields appear, with strings
     * quoted.
     */
    @Override
    public String toString() {
        return "RegisterInfo{" +
                "verifyMode=" + verifyMode +
                ", loginName='" + loginName + '\'' +
                ", intAreaCode='" + intAreaCode + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", deviceFingerprint='" + deviceFingerprint + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", loginMode=" + loginMode +
                ", windAccountId=" + windAccountId +
                ", fromIP='" + fromIP + '\'' +
                '}';
    }

    /**
     * Returns true for every instance, with no check on field values.
     */
    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
