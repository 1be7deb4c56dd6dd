/*
 * Request payload holding an account ID, a session ID and an extra-parameters string, with a
 * helper that keeps that string as a JSON object of key/value pairs.
 */
package com.selmetix.sky.account.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

import app.util.JsonUtil;

public class DataSecurityRequest implements SkySerialList, SelfDefineStruct, IData {
    @SerialUnits({@SerialUnit(0)})
    public long accountID;
    @SerialUnits({@SerialUnit(1)})
    public String sessionID;
    @SerialUnits({@SerialUnit(2)})
    public String extraParams;

    /**
     * Adds or replaces one key in extraParams. A null or empty string, or one JsonUtil cannot
     * parse into an object, starts a fresh object, so in the unparseable case the earlier content
     * is dropped. The result is written back as JSON text.
     */
    public void appendExtra(String key, String value) {
        JSONObject object;
        if (TextUtils.isEmpty(extraParams)) {
            object = new JSONObject();
        } else {
            object = JsonUtil.parseJsonObject(extraParams);
            if (object == null) {
                object = new JSONObject();
            }
        }
        object.put(key, value);
        extraParams = object.toJSONString();
    }
}
