/*
 * Serializable holder for login and authorisation results: account fields, nested info objects and
 * lists, plus otherInfo, a semicolon-separated list of key:value pairs. getValueByKey scans
 * otherInfo, and the e-mail, mobile and token getters build on it. The token getters cache what
 * they find in private fields.
 */
package com.selmetix.sky.api.data;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthData implements Serializable {

    public String UserName;
    public String UserPass;
    public String DiskID;
    public byte IsExperience;
    public String date;
    public String time;
    public String sessionId;
    public String loginName;
    public int RemainDays;
    public int AccountStatus;
    public int AccountID;
    public int UserID;
    public int BindingType;
    private String token;
    private String requestToken;
    public String UserPhone;
    public String UserEmail;
    public String CompanyName;
    public AuthAMInfo AMInfo = new AuthAMInfo();
    public AuthUpgradeInfo UpgradeInfo = new AuthUpgradeInfo();
    public AuthActivationInfo ActivationInfo = new AuthActivationInfo();
    public List<AuthServerNodeInfo> ServerNodes = new ArrayList<>();
    public List<AuthProductInfo> Products = new ArrayList<>();
    public List<AuthPartnerInfo> Partners = new ArrayList<>();
    public String otherInfo;
    public List<String> productRights = new ArrayList();

    public class AuthAMInfo implements Serializable {
        public String AMID;
        public String Name;
        public String Mobile;
        public String Phone;
        public String Email;
    }

    public class AuthUpgradeInfo implements Serializable {
        public boolean IsForceUpgrade;
        public boolean IsLocalUpgrade;
        public String RemoteUpgradeServerName;
        public String LocalUpgradeServerName;
    }

    /**
     * getParterInfo and getProductInfo create inner-class instances bound to this AuthData, as
     * non-static inner classes require. AuthServerNodeInfo is static, so this method needs no
     * enclosing instance and just returns an empty node.
     */
    public AuthServerNodeInfo getServerNode() {
        return new AuthServerNodeInfo();
    }

    /**
     * The JSONField names map these fields to the lowercase fastjson keys name, address and port.
     */
    public static class AuthServerNodeInfo implements Serializable {
        @JSONField(name = "name")
        public String ServerName;
        @JSONField(name = "address")
        public String Address;
        @JSONField(name = "port")
        public int Port;

        @Override
        public String toString() {
            return "AuthServerNodeInfo{" +
                    "ServerName='" + ServerName + '\'' +
                    ", Address='" + Address + '\'' +
                    ", Port=" + Port +
                    '}';
        }
    }

    public class AuthPartnerInfo implements Serializable {
        public String Name;
        public String AuthData;
    }

    public class AuthActivationInfo implements Serializable {
        public boolean IsNeedActivation;
        public int ActivationRemainDays;
        public int ActivationMode;
    }

    public AuthPartnerInfo getParterInfo() {
        return new AuthPartnerInfo();
    }

    public class AuthProductInfo implements Serializable {
        public int ProductID;
        public int BeginDate;
        public int EndDate;
        public String ProductNameCN;
        public String ProductNameEN;
    }


    public AuthProductInfo getProductInfo() {
        return new AuthProductInfo();
    }

    /**
     * Prefers the InitMail value from otherInfo and falls back to UserEmail when that value is
     * absent or empty; getMobile does the same with InitPhone and UserPhone.
     */
    public String getEmail() {
        String email = getValueByKey("InitMail");
        return TextUtils.isEmpty(email) ? UserEmail : email;
    }

    public String getMobile() {
        String iniphone = getValueByKey("InitPhone");
        return TextUtils.isEmpty(iniphone) ? UserPhone : iniphone;
    }

    /**
     * Looks up RequestToken once. A non-null result is cached, and later changes to otherInfo are
     * not seen. A null result is looked up again on the next call.
     */
    public String getRequestToken() {
        if (requestToken == null) {
            requestToken = getValueByKey("RequestToken");
        }
        return requestToken;
    }

    public String getToken() {
        if (token == null) {
            token = getValueByKey("Token");
        }
        return token;
    }

    /**
     * Returns the value of the first entry whose trimmed text starts with the key followed by a
     * colon. For example, otherInfo "Token:t1; InitMail:m1" with key InitMail gives "m1". An entry
     * that splits on ':' into other than two parts, such as one whose value contains a colon, is
     * skipped and scanning continues. Null is returned when otherInfo is null or no entry matches.
     */
    public String getValueByKey(String key) {
        String value = null;
        if (otherInfo != null && otherInfo.contains(key + ":")) {
            String[] keyValues = otherInfo.split(";");
            if (keyValues.length == 0) {
                return null;
            }
            for (String nodekey : keyValues) {
                if (nodekey.trim().startsWith(key + ":")) {
                    String[] keyValue = nodekey.split(":");
                    if (keyValue.length == 2) {
                        value = keyValue[1];
                        return value;
                    }
                }
            }
        }
        return value;
    }
}
