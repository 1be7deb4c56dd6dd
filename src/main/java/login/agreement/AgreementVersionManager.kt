/*
 * Keeps the accepted agreement versions (id, url, version) as a JSON array in LiteCache under
 * AgreementManager.agreedKey. It talks to the server through three RequestBundle calls: query the
 * latest versions, report an authorization and report a revocation. getAgreements runs the query,
 * merges the remote list into the cached one with compareVersion, and holds the first successful
 * merge in cachedResult for the life of the process. The merge functions only mutate and return
 * lists; writing them back is left to saveCache. All request callbacks are set to run on the main
 * thread.
 */
package login.agreement

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.selmetix.login.agreement.PrivacyResponse
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.sky.protocol.processor.RequestBundle
import com.selmetix.util.LiteCache
import app.callback.ValueReceiver
import app.login.callback.ItemCallback
import app.login.click.LoginLogger
import app.login.click.LoginToast
import app.login.res.LoginApi
import app.net.ServerNameHolder
import app.util.JsonUtil

/**
 * 隐私协议管理器辅助类
 */
object AgreementVersionManager {

    /**
     * Set only after a response with retCode 1 has been merged, so a failure leaves it null and
     * the next getAgreements call queries again. Nothing here resets it, clearCache included.
     */
    private var cachedResult: Pair<Boolean, List<AgreementMeta>>? = null

    // 主动上报用户取消授权
    fun reportRevoke(meta: AgreementMeta, itemCallback: ItemCallback<Boolean>?) {
        LoginLogger.logInfo("隐私协议：用户取消授权上报")

        // Sends the current account id with the meta's id and version. The result reaches
        // itemCallback, which may be null, through RevokeCallback.
        AgreementRevokeBundle().setRequestData(
                SkyProcessor.getInstance().accountId,  // accountId
                LoginApi.agreementConfig.getCustomUserType(),  // userType
                meta.id,  // id
                LoginApi.agreementConfig.platformType,  // platformType
                meta.version, // version
                ""  // extraParams
        )
                .setAppClass(2909)
                .setCommandId(16372 + 1699)
                .setListener(RevokeCallback(itemCallback))
                .setSkyLog(ServerNameHolder("隐私协议-用户撤销授权"))
                .setOnMainThread(true)
                .postRequest()
    }

    // 比较版本大小，解析失败视为 0
    // current = 1, other = 2   return -1
    // current = 2, other = 1   return 1
    // current = 1, other = 1   return 0
    private fun compareVersion(current: AgreementMeta, other: AgreementMeta): Int {
        // Segments are compared as integers after trimming: "1.2" against "1.10" compares 2 with
        // 10 and returns -1. A non-numeric segment such as "1.a" throws NumberFormatException,
        // which is caught and gives 0, so the two are treated as equal.
        try {
            val versionString1 = current.version.trim()
            val versionString2 = other.version.trim()
            val split1 = versionString1.split(".")
            val split2 = versionString2.split(".")
            // 谁的长度长，谁的版本号更大
            if (split1.size > split2.size) {
                return 1
            } else if (split1.size < split2.size) {
                return -1
            }
            // 长度一样，逐段比较
            for ((i, s) in split1.withIndex()) {
                val v1 = s.toInt()
                val v2 = split2[i].toInt()
                if (v1 > v2) {
                    return 1
                } else if (v1 < v2) {
                    return -1
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return 0
    }

    // 合并本地和远程版本
    private fun mergeAgreements(response: PrivacyResponse): Pair<Boolean, List<AgreementMeta>> {
        // 远程版本
        val remoteList = response.getAgreementMeta()
        // 本地版本
        val localList = loadCache()
        // 内容是否改变
        var changed = false
        // A cached id is upgraded in place only when the remote version is strictly newer, and an
        // unknown id is appended. Cached ids missing from the remote list are kept unchanged.
        for (remote in remoteList) {
            val local = localList.find { it.id == remote.id }
            if (local != null) {
                if (compareVersion(local, remote) == -1) {
                    // 远程版本比本地版本大，用远程覆盖本地
                    local.updateUrlAndVersion(remote.url, remote.version)
                    changed = true
                }
            } else {
                // 本地版本不存在，添加
                localList.add(remote)
                changed = true
            }
        }
        // changed is true when at least one entry was added or upgraded. The list returned is the
        // one loaded from the cache, and it is not saved here.
        return Pair(changed, localList)
    }

    //获取本地和服务端版本号
    fun getAgreements(onChangedListener: ValueReceiver<Pair<Boolean, List<AgreementMeta>>>) {
        val platformType = LoginApi.agreementConfig.platformType
        // An empty platformType is rejected with a toast only while connected; when not connected
        // the query still goes out with it empty.
        if (SkyInitApi.isConnected() && platformType.isEmpty()) {
            LoginToast.showToast("隐私协议 platformType 不能为空")
            return
        }
        // 已经获取过了，不需要获取了
        cachedResult?.let {
            LoginLogger.logWithTag("隐私协议", "已经获取远程版本 onChanged=${it.first}")
            onChangedListener.accept(it)
            return
        }

        // Queries with id 0 and an empty version and extraParams, not with one agreement's values.
        requestLatestVersion(
            0,
            platformType,
            "",
            "",
            VersionCallback(onChangedListener)
        )
    }

    /**
     * 本地版本id url version
     */
    fun loadCache(): MutableList<AgreementMeta> {
        val list = ArrayList<AgreementMeta>()
        try {
            // Entries are dropped when they are not objects, lack id, url or version, or carry an
            // id not in AgreementManager.stateValues. Any exception ends parsing and returns what
            // was collected so far, and a null array gives an empty list.
            val cache = LiteCache.getCache(AgreementManager.agreedKey)
            val jsonArray = JsonUtil.parseArray(cache)
            jsonArray?.forEach {
                val jsonObject = it as? JSONObject ?: return@forEach
                val id = jsonObject.getInteger("id")
                val url = jsonObject.getString("url")
                val version = jsonObject.getString("version")
                // 只保留配置支持的id
                if (id != null
                    && AgreementManager.stateValues.contains(id)
                    && url != null
                    && version != null
                ) {
                    // Only id, url and version are stored, so the other two constructor arguments
                    // get empty strings.
                    list.add(AgreementMeta(id, "", "", url, version))
                }
            }
        } catch (ignore: Throwable) {
        }
        return list
    }

    // 主动上报用户同意授权
    fun reportAuthorize(meta: AgreementMeta, itemCallback: ItemCallback<Boolean>?) {
        LoginLogger.logInfo("隐私协议：用户授权上报")

        // Same payload as reportRevoke, differing only in command id, log label and callback.
        AgreementAuthorizeBundle().setRequestData(
                SkyProcessor.getInstance().accountId,  // accountId
                LoginApi.agreementConfig.getCustomUserType(),  // userType
                meta.id,  // id
                LoginApi.agreementConfig.platformType,  // platformType
                meta.version, // version
                ""  // extraParams
        )
                .setAppClass(2909)
                .setCommandId(16372 + 1698)
                .setListener(AuthorizeCallback(itemCallback))
                .setSkyLog(ServerNameHolder("查询隐私协议确认"))
                .setOnMainThread(true)
                .postRequest()
    }

    /**
     * 请求最新的版本号
     */
    fun requestLatestVersion(
            id: Int,
            platformType: String,
            version: String,
            extraParams: String,
            callback: ItemCallback<PrivacyResponse>
    ) {
        // Account id is fixed at 0 and the request goes through postRequestBeforeLogin. The two
        // report calls instead send the current account id and use postRequest.
        AgreementQueryBundle().setRequestData(
                0,  // accountId
                LoginApi.agreementConfig.getCustomUserType(),  // userType
                id,  // id
                platformType,  // 平台
                version, // version
                extraParams  // extraParams
        )
                .setAppClass(2909)
                .setCommandId(16372 + 1697)
                .setListener(QueryCallback(callback))
                .setSkyLog(ServerNameHolder("查询隐私协议最新版本及确认情况"))
                .setOnMainThread(true)
                .postRequestBeforeLogin()
    }

    /**
     * 保存协议配置
     */
    fun saveCache(configList: List<AgreementMeta>): Boolean {
        // Overwrites the whole stored array with exactly configList, so any id not in it is
        // dropped. Any serialization or storage failure returns false instead of throwing.
        return try {
            val jsonArray = JSONArray()
            for (meta in configList) {
                val jo = JSONObject()
                jo["id"] = meta.id
                jo["url"] = meta.url
                jo["version"] = meta.version
                jsonArray.add(jo)
            }
            LiteCache.saveCache(
                AgreementManager.agreedKey,
                jsonArray.toJSONString()
            )
            true
        } catch (ignore: Throwable) {
            false
        }
    }

    /**
     * 同步 sdk 更新的各个协议配置
     * 只保存，不判断版本大小
     */
    fun syncSdkUpdateAgreement() {
        // When the flag is off nothing is written. When it is on, AgreementManager.agreementMetas
        // replaces the cache even if its versions are older.
        if (!LoginApi.agreementConfig.enableSdkUpdateAgreement) {
            return
        }
        val metas = AgreementManager.agreementMetas
        saveCache(metas)
    }

    /**
     * 同步数据的一种方式：只更新更大版本的值
     */
    fun mergeVersions(currentList: List<AgreementMeta>, syncList: List<AgreementMeta>) {
        // Only entries of currentList are changed, in place, and synced ids missing from
        // currentList are ignored. mergeAgreements, by contrast, appends them. Example: current
        // 1.0 and synced 1.1 for the same id take the synced url and version.
        for (current in currentList) {
            val synced = syncList.find { it.id == current.id }
            synced?.let {
                // 当前版本低于同步版本，才同步
                if (compareVersion(current, it) == -1) {
                    current.updateUrlAndVersion(it.url, it.version)
                    LoginLogger.logInfo("隐私协议：协议id=${it.id}-新版本同步至当前")
                }
            }
        }
    }

    private class AgreementQueryBundle : RequestBundle<PrivacyResponse>()

    private class QueryCallback(val callback: ItemCallback<PrivacyResponse>) : IRequestCall<PrivacyResponse> {
        override fun call(response: PrivacyResponse?) {
            // A null response becomes state -1, and transport errors pass on their own code.
            if (response == null) {
                callback.onItemStateChanged(-1)
                return
            }
            callback.onDataBound(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback.onItemStateChanged(errorCode)
        }
    }

    private class VersionCallback(val callback: ValueReceiver<Pair<Boolean, List<AgreementMeta>>>) :
        ItemCallback<PrivacyResponse> {
        override fun onItemStateChanged(state: Int) {
            LoginLogger.logWithTag("隐私协议", "获取版本失败，code=$state")
        }

        override fun onDataBound(data: PrivacyResponse) {
            // Only retCode 1 counts as success. Other codes are only logged: the receiver is never
            // called and cachedResult stays unset.
            if (data.retCode.toInt() != 1) {
                LoginLogger.logWithTag("隐私协议", "已经获取远程版本 error code=${data.retCode} msg=${data.retMsg}")
                return
            }
            LoginLogger.logWithTag("隐私协议", "已经获取远程版本 retData=${data.retData}")
            val pair = mergeAgreements(data)
            cachedResult = pair
            callback.accept(pair)
        }
    }

    private class AgreementAuthorizeBundle : RequestBundle<PrivacyResponse>()

    // 用户授权上报回调
    private class AuthorizeCallback(val callback: ItemCallback<Boolean>?) : IRequestCall<PrivacyResponse> {
        override fun call(response: PrivacyResponse?) {
            if (response == null) {
                callback?.onItemStateChanged(-1)
                return
            }
            // The callback gets true only for retCode 1. With a null callback nothing is reported,
            // but the log line still runs.
            callback?.onDataBound(response.retCode.toInt()==1)
            LoginLogger.logInfo("隐私协议：用户授权 - 上报成功 code = ${response.retCode}")
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.onItemStateChanged(errorCode)
        }
    }

    private class AgreementRevokeBundle : RequestBundle<PrivacyResponse>()

    // 用户取消授权上报回调
    private class RevokeCallback(val callback: ItemCallback<Boolean>?) : IRequestCall<PrivacyResponse> {
        override fun call(response: PrivacyResponse?) {
            if (response == null) {
                callback?.onItemStateChanged(-1)
                return
            }
            // Same mapping as AuthorizeCallback: true only for retCode 1, and -1 for a null
            // response.
            callback?.onDataBound(response.retCode.toInt()==1)
            LoginLogger.logInfo("隐私协议：用户取消授权 code = ${response.retCode}")
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.onItemStateChanged(errorCode)
        }
    }

    fun clearCache() {
        // Any storage exception is swallowed. cachedResult is untouched, so a later getAgreements
        // in the same process still returns the earlier merge.
        kotlin.runCatching {
            LiteCache.deleteCache(AgreementManager.agreedKey)
        }
    }
}
