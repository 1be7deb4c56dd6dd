/*
 * Checks web URLs against a cached list of authorization entries, and sends requests to a remote
 * service to query, register and unregister a product user's authorization. requestAuthInfoAndSave
 * queries for the current user. On success it stores the raw queryResult array under the cache key
 * "URL_AUTH_CODE". interceptor later reads that same key, parses it into QueryResult records, and
 * lets the first entry whose urlInfo occurs in the URL decide the outcome. So interceptor can
 * match nothing until a successful query has filled the cache. All three requests share APP_CLASS
 * and COMMAND_ID and differ only in sub-key and JSON payload.
 */
package com.selmetix.shell.h5hook

import android.text.TextUtils
import app.net.ServerNameHolder
import app.util.JsonUtil
import app.util.ListUtil
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.protocol.model.HugeString
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.sky.protocol.processor.RequestBundle
import com.selmetix.util.LiteCache

class InfoAuthorizationManager {
    /**
     * Receives entries that still need registration; when null, interceptor still returns true on
     * such a match but nobody is told.
     */
    private var authListener: AuthListener? = null

    fun setAuthListener(listener: AuthListener?) {
        authListener = listener
    }

    companion object {
        const val TAG: String = "InfoAuthorizationManager"

        private const val APP_CLASS: Int = 1031
        private const val COMMAND_ID: Int = 2618

        private const val SUBKEY_QueryUserAuthInfo =
            "ProductUserAuthInfoService.QueryUserAuthInfo"
        private const val SUBKEY_RegisterProductUserAuthInfo =
            "ProductUserAuthInfoService.RegisterProductUserAuthInfo"
        private const val SUBKEY_UnRegisterProductUserAuthInfo =
            "ProductUserAuthInfoService.UnRegisterProductUserAuthInfo"
        private const val FREE_AUTHORIZATION = "免授权"

        private const val CODE_SHOW_POPUP_WINDOW: Int = 0x1
    }


    private fun unRegisterProductUserAuthInfo(
        prdUserAuthId: Int,
        call: IRequestCall<AuthResponse?>
    ) {
        // Serialized by JsonUtil into a payload such as {"prduserauthid": 12}, sent under the
        // unregister sub-key.
        val datas = mapOf("prduserauthid" to prdUserAuthId)
        // 构建rpc请求;
        val listRequestBundle: RequestBundle<AuthResponse?> =
            object : RequestBundle<AuthResponse?>() {
            }
        listRequestBundle.setAppClass(APP_CLASS)
            .setCommandId(COMMAND_ID)
            .setListener(call)
            .setSkyLog(ServerNameHolder("queryProductUserAuthInfo"))
            .setRequestData(HugeString(JsonUtil.toJson(datas)), SUBKEY_UnRegisterProductUserAuthInfo)
            .setOnMainThread(false)
            .isListResponse(false)
            .postRequest()
    }

    /**
     * Returns true only when the first matching entry has authInfo other than FREE_AUTHORIZATION,
     * no userId and a prdAuthId. Example: for entries [urlInfo "pay", userId 5] and [urlInfo
     * "pay/vip", prdAuthId 3], the URL ".../pay/vip" stops at the first entry and returns false.
     */
    fun interceptor(url: String): Boolean {
        val urlAuthInfo: String? = LiteCache.getCache("URL_AUTH_CODE")
        // A missing or empty cache gives a null list, so the method falls through to false.
        val urlAuthList: MutableList<QueryResult?>? =
            if (TextUtils.isEmpty(urlAuthInfo)) null else JsonUtil.parseList<QueryResult?>(urlAuthInfo, QueryResult::class.java);
        if (ListUtil.isNotEmpty(urlAuthList)) {
            for (authResult in urlAuthList!!) {
                if (authResult == null) continue
                if (TextUtils.isEmpty(authResult.urlInfo)) continue
                // This is a plain substring test, so a short urlInfo can match many URLs, and the
                // cached order decides which entry wins.
                if (url.contains(authResult.urlInfo!!)) {
                    if (FREE_AUTHORIZATION == authResult.authInfo) return false
                    else {
                        // A userId on the entry means the user is already registered for it.
                        if (null != authResult.userId) return false
                        else {
                            // Without prdAuthId there is nothing the listener could register, so
                            // the URL passes.
                            if (authResult.prdAuthId == null) return false
                            authListener?.registerUrl(authResult)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * 命中需要授权的地址时回调
     */
    interface AuthListener {
        fun registerUrl(authInfo: QueryResult?)
    }

    /**
     * 查询产品用户授权信息;
     * 请求参数 userid
     */
    fun queryProductUserAuthInfo(call: IRequestCall<AuthResponse?>) {
        // The user id is read at call time, so the query reflects whoever is signed in when it is
        // sent.
        val datas = mapOf("userid" to SkyProcessor.getInstance().getUserId())
        val listRequestBundle: RequestBundle<AuthResponse?> =
            object : RequestBundle<AuthResponse?>() {
            }
        listRequestBundle.setAppClass(APP_CLASS)
            .setCommandId(COMMAND_ID)
            .setListener(call)
            .setSkyLog(ServerNameHolder("查询产品用户授权信息"))
            .setRequestData(HugeString(JsonUtil.toJson(datas)), SUBKEY_QueryUserAuthInfo)
            .setOnMainThread(false)
            .isListResponse(false)
            .postRequest()
    }

    /**
     * 注册用户产品权限信息
     * 请求参数 prdauthid, userid
     */
    fun registerProductUserAuthInfo(prdAuthId: Int, call: IRequestCall<AuthResponse?>?) {
        val datas = mapOf(
            "prdauthid" to prdAuthId,
            "userid" to SkyProcessor.getInstance().getUserId()
        )
        val listRequestBundle: RequestBundle<AuthResponse?> =
            object : RequestBundle<AuthResponse?>() {
            }
        listRequestBundle.setAppClass(APP_CLASS)
            .setCommandId(COMMAND_ID)
            .setListener(call)
            .setSkyLog(ServerNameHolder("queryProductUserAuthInfo"))
            .setRequestData(HugeString(JsonUtil.toJson(datas)), SUBKEY_RegisterProductUserAuthInfo)
            .setOnMainThread(false)
            .isListResponse(false)
            .postRequest()
    }

    /**
     * 请求并缓存产品用户授权信息
     */
    fun requestAuthInfoAndSave() {
        queryProductUserAuthInfo(object : IRequestCall<AuthResponse?> {
            // The body is parsed only when both the response and its value are non-null; any other
            // response leaves the cache unchanged.
            override fun call(response: AuthResponse?) {
                if (response?.response != null && response.response!!.getValue() != null) {
                    val jsonObject: JSONObject? =
                        JsonUtil.parseObject(response.response!!.getValue())
                    if (jsonObject != null) {
                        // A missing resultCode defaults to the Int -1, which never equals the
                        // string "0", so it counts as failure.
                        val resultCode: Any = jsonObject.getString("resultCode") ?: -1
                        val isSuccess: Boolean = jsonObject.getBoolean("isSuccess") ?: false
                        // Both checks must pass. For example, isSuccess true with resultCode "1"
                        // keeps the old cached entries.
                        if (isSuccess == true && resultCode == "0") {
                            // Without a queryResult array the method returns early; otherwise the
                            // whole cached list is replaced.
                            val authResult: JSONArray =
                                jsonObject.getJSONArray("queryResult") ?: return
                            LiteCache.saveCache("URL_AUTH_CODE", authResult.toJSONString())
                        }
                    }
                }
            }
        })
    }
}
