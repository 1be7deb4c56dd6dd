/*
 * Response payload with a return code, a message and a JSON text field; getDetailInfo parses that
 * text on first use and caches the result in detailInfo, which later calls return without reading
 * data again.
 */
package com.selmetix.sky.account.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

import org.json.JSONObject;

public class DataSecurityResponse implements SkySerialList, SelfDefineStruct, IData {
    @SerialUnits({@SerialUnit(0)})
    public short retCode;
    @SerialUnits({@SerialUnit(1)})
    public String retMsg;
    @SerialUnits({@SerialUnit(2)})
    public String data;

    private DataSecurityDetailInfo detailInfo;

    /**
     * Returns null while data is null. If data is not valid JSON, the constructor throws before
     * detailInfo is assigned, so null is returned and the next call tries again. Missing keys fall
     * back to Region 0, IsAllowed true, SceneType 1, ApplyStatus 0 and an empty Desc.
     */
    public DataSecurityDetailInfo getDetailInfo() {
        if (detailInfo != null) {
            return detailInfo;
        }
        if (data == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(data);
            detailInfo = new DataSecurityDetailInfo();
            detailInfo.Region = object.optInt("Region", 0);
            detailInfo.IsAllowed = object.optBoolean("IsAllowed", true);
            detailInfo.SceneType = object.optInt("SceneType", 1);
            detailInfo.ApplyStatus = object.optInt("ApplyStatus", 0);
            detailInfo.Desc = object.optString("Desc", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailInfo;
    }

    @Override
    public String toString() {
        return "recode = " + retCode + ", retMsg = " + retMsg + ", data=" + data;
    }

    public static class DataSecurityDetailInfo implements IData {
        public int Region;
        public boolean IsAllowed;
        public int SceneType;
        public int ApplyStatus;
        public String Desc;

        /**
         * Private, so only the enclosing response class creates instances.
         */
        private DataSecurityDetailInfo() {}
    }

}
