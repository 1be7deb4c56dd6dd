/*
 * Holds one user's login credentials, login type and session id, and turns them into a JSON string
 * and back with fastjson. toJson writes every field except sessionReady, so an object rebuilt by
 * fromJson has sessionReady false until a caller sets that public field. The three predicates read
 * the same fields to tell which login path the stored data can serve, and loginType 5 can pass
 * both hasPwdLogin and hasAuthLogin.
 */
package app.login.session;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginInfo {

    public int loginType;//登录方式
    public String authToken = "";
    public String authUserId = "";
    public String pwdMd5 = "";
    public String loginName = "";
    public boolean algorithmEnable = true;
    public boolean keepAlive = true;
    public String sessionId = "";
    public boolean sessionReady = false;
    /**
     * Extra string pairs carried with the login; the field is final, so callers add to this map
     * rather than replace it, and toJson writes it as a nested JSON object.
     */
    public final HashMap<String, String> others = new HashMap<>();

    /**
     * 登录信息拼装成json返回
     */
    public static String toJson(LoginInfo lgInfo) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("loginType", lgInfo.loginType);
        jsonObj.put("authToken", lgInfo.authToken);
        jsonObj.put("authUserId", lgInfo.authUserId);
        jsonObj.put("pwdMd5", lgInfo.pwdMd5);
        jsonObj.put("loginName", lgInfo.loginName);
        jsonObj.put("algorithmEnable", lgInfo.algorithmEnable);
        jsonObj.put("keepAlive", lgInfo.keepAlive);
        jsonObj.put("sessionId", lgInfo.sessionId);
        jsonObj.put("others", lgInfo.others);
        return jsonObj.toJSONString();
    }

    /**
     * 拼装json返回LoginInfo
     *
     */
    public static LoginInfo fromJson(String strJson) {
        LoginInfo lginInfo = new LoginInfo();

        // When parsing gives null, the caller gets the field defaults: loginType 0, empty strings
        // and both flags true.
        JSONObject dataObj = JsonUtil.parseObject(strJson);
        if (dataObj == null) {
            return lginInfo;
        }
        lginInfo.setLoginType(dataObj.getIntValue("loginType"));
        // fastjson's getString gives null for a missing key, which replaces the empty-string
        // default, so readers should test these fields with TextUtils.isEmpty as the predicates
        // do; getIntValue gives 0 for a missing loginType.
        lginInfo.setLoginName(dataObj.getString("loginName"));
        lginInfo.setPwdMd5(dataObj.getString("pwdMd5"));
        lginInfo.setAuthToken(dataObj.getString("authToken"));
        lginInfo.setAuthUserId(dataObj.getString("authUserId"));
        lginInfo.setAlgorithmEnable(dataObj.getBoolean("algorithmEnable"));
        lginInfo.setKeepAlive(dataObj.getBoolean("keepAlive"));
        lginInfo.setSessionId(dataObj.getString("sessionId"));

        JSONObject otherObj = dataObj.getJSONObject("others");
        if (otherObj != null) {
            for (Map.Entry<String, Object> entry : otherObj.entrySet()) {
                // Only String values are copied back, so numbers or nested objects under others
                // are dropped; for example, {"n":2} yields an empty map.
                if (entry.getValue() instanceof String) {
                    lginInfo.others.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }

        return lginInfo;
    }

    /**
     * 添加附加参数集合
     */
    public void addOthers(Map<String, String> mapMap) {
        // Keys already present are overwritten by the incoming values.
        this.others.putAll(mapMap);
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getAuthUserId() {
        return this.authUserId;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public HashMap<String, String> getOthers() {
        // Returns the live map, so changes made through it alter this object and what toJson
        // writes.
        return this.others;
    }

    public String getPwdMd5() {
        return this.pwdMd5;
    }


    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * 是否是密码登录
     */
    public boolean hasPwdLogin() {
        // True only for loginType 5 with both a login name and a password hash present; null and
        // empty strings both fail.
        return this.loginType == 5
                && !TextUtils.isEmpty(this.loginName)
                && !TextUtils.isEmpty(this.pwdMd5);
    }

    /**
     * 是否是session认证
     * sessionReady 为true, loginType 为6
     * 并且 sessionId 不为空
     */
    public boolean isSessionLogin() {
        // sessionReady has no setter and is not restored by fromJson, so it must be assigned
        // directly before this can return true.
        return this.sessionReady && this.loginType == 6
                && !TextUtils.isEmpty(this.sessionId);
    }

    /**
     * 是否是其他登录
     */
    public boolean hasAuthLogin() {
        // Accepts types 1, 2, 3, 4, 5 and 20, each needing a non-empty token and user id; a type-5
        // record with all four credential fields passes both this and hasPwdLogin.
        return (this.loginType == 4
                || this.loginType == 3
                || this.loginType == 2
                || this.loginType == 20
                || this.loginType == 1
                || this.loginType == 5)
                && !TextUtils.isEmpty(this.authToken)
                && !TextUtils.isEmpty(this.authUserId);
    }

    public void setAlgorithmEnable(boolean botEnable) {
        this.algorithmEnable = botEnable;
    }

    public void setAuthToken(String strToken) {
        this.authToken = strToken;
    }

    public void setAuthUserId(String strId) {
        this.authUserId = strId;
    }

    public void setKeepAlive(boolean botKeep) {
        this.keepAlive = botKeep;
    }

    public void setLoginType(int intType) {
        this.loginType = intType;
    }

    public void setLoginName(String strName) {
        this.loginName = strName;
    }


    public void setPwdMd5(String strMd5) {
        this.pwdMd5 = strMd5;
    }


    public void setSessionId(String strId) {
        this.sessionId = strId;
    }


}
