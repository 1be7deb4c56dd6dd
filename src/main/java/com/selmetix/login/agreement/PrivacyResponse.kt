/*
 * Holds a serialized privacy-statement reply made of a short return code, a message and a JSON
 * text, carried in serial units 0 to 2. getAgreementMeta turns that text into agreement entries on
 * first use and caches them in agreementMetas. Once a JSON array has been read, later calls return
 * the same list without parsing again.
 */
package com.selmetix.login.agreement

import android.text.TextUtils
import login.agreement.AgreementManager
import login.agreement.AgreementMeta
import app.login.click.LoginLogger
import app.util.JsonUtil
import com.alibaba.fastjson.JSONObject
import com.selmetix.init.iface.IData
import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList

/**
 * 隐私声明响应
 *
 */
class PrivacyResponse : SkySerialList, SelfDefineStruct, IData {

    /**
     *  SerialUnits
     */
    @field:SerialUnits(SerialUnit(0))
    var retCode: Short = 0

    @field:SerialUnits(SerialUnit(1))
    var retMsg: String = ""

    /**
     * json数据
     */
    @field:SerialUnits(SerialUnit(2))
    var retData: String = ""

    /**
     * Filled by getAgreementMeta; it stays null while retData is empty or not an array, so those
     * calls parse again every time.
     */
    var agreementMetas: MutableList<AgreementMeta>? = null

    fun getAgreementMeta(): List<AgreementMeta> {
        agreementMetas?.let {
            return it
        }
        if (!TextUtils.isEmpty(retData)) {
            val array = JsonUtil.parseJsonArray(retData)
            if (array != null) {
                agreementMetas = ArrayList()
                try {
                    for (item in array) {
                        if (item is JSONObject) {
                            val id = item.getInteger("Type")
                            val viewId = item.getString("ViewID")
                            val version = item.getString("Version")
                            // An entry is kept only when ViewID and Version are both non-empty and
                            // its Type is in AgreementManager.stateValues; the two empty strings
                            // fill the remaining AgreementMeta fields.
                            if (!TextUtils.isEmpty(viewId) && !TextUtils.isEmpty(version)) {
                                if (AgreementManager.stateValues
                                        .contains(id)
                                ) {
                                    agreementMetas!!.add(
                                        AgreementMeta(
                                            id,
                                            "",
                                            "",
                                            AgreementMeta.buildPrefixedUrl(viewId),
                                            version
                                        )
                                    )
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    // A failure stops the loop but keeps the entries added so far, and that
                    // partial list is still cached and returned.
                    LoginLogger.logWithTag("Agreement", "parse error=$e")
                }
                return agreementMetas!!
            }
        }
        // Empty or non-array data gives a fresh empty list each call and is never cached.
        return ArrayList<AgreementMeta>()
    }
}
