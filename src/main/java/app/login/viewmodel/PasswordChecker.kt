/*
 * Sends a password-strength check to the account server and decodes its reply.
 * checkPasswordStrength builds an encrypted JSON body, resolves the endpoint from the server list
 * with a site-dependent fallback host, and posts it through HttpUtil. PasswordCheckCallback then
 * uses parseResponse and hands a BaseResponse to the caller.
 */
package app.login.viewmodel

import com.alibaba.fastjson.JSONObject
import com.selmetix.sky.loginhelper.data.BaseResponse
import com.selmetix.sky.protocol.processor.IRequestCall
import app.http.HttpUtil
import app.login.click.CryptoUtils
import app.login.click.LoginLogger
import app.sky.site.SiteManager
import app.net.ServerListManager
import app.net.StringResourceIds
import app.login.status.LoginLanguage
import app.bridge.AppContext
import app.util.JsonUtil
import java.util.UUID

object PasswordChecker {

    private val PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAookOz7c7ru0diGfyld3It" +
        "s2G9AiEb6ujYlDxdGWEpJdqVRg66yRnT1pH6MqCv+geqDzElu/M1EIDz33F1zRrpf" +
        "WFGW9VbfAzzm3UzvrPRz3G1PKjqnOrMwF6L2Pc3UCc1zTw5aBDkyfSdPyKKQ0N8m7" +
        "6vayI7/C8mUn+EVnevELqEWkuNlym3CW++3R6G4U8GiMuRUJh+sx7bk96GX/iEzah" +
        "yEG6mrBOCJJHlXxrmsqG7fTAzyQmYb35PkvbJg3vomu07Ku8Gi3htsMqnudUczk72" +
        "51PeBwqOkG8zD5/03iO7bQzE+n6cETofeYaM4nOTtiuHe3mLpthpP4Rixe+rQIDAQAB"

    /**
     * Only the RSA-encrypted password goes in the body. Language is 1 for English, else 0, and
     * source is the package name plus a fresh random UUID per call. Any exception, such as an
     * encryption failure, yields an empty string as the body.
     */
    private fun buildRequestBody(password: String, level: Int): String {
        return try {
            val encryptedPwd = CryptoUtils.rsaEncrypt(password, PUBLIC_KEY)
            val requestBody = JSONObject()
            requestBody["language"] = if (LoginLanguage.isEnglish()) 1 else 0
            requestBody["level"] = level
            requestBody["source"] = AppContext.application.packageName + "-" + UUID.randomUUID()
            requestBody["pwd"] = encryptedPwd
            requestBody.toJSONString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun getServerUrl(): String {
        var serverUrl: String? = ServerListManager.getInstance()
            .getAddress(ServerListManager.wxWindHostName)
        // A null or empty address from the server list falls back to a fixed host chosen by
        // SiteManager.isSiteTagOne(); the path is appended in both cases.
        if (serverUrl == null || serverUrl == "") {
            serverUrl = if (SiteManager.isSiteTagOne()) {
                "https://test.server.example"
            } else {
                "https://server.example"
            }
        }
        return "$serverUrl/wftaccount/common/check/pwd"
    }

    fun checkPasswordStrength(password: String, level: Int, callback: IRequestCall<BaseResponse>) {
        val params = buildRequestBody(password, level)
        val serverUrl = getServerUrl()

        LoginLogger.logInfo("checkPasswordStrength: serverUrl=$serverUrl, params=$params")

        HttpUtil.postJson(serverUrl, params, PasswordCheckCallback(callback))
    }

    /**
     * Starts from -999 and the connection-failed text, which remain unless the body parses and
     * "result" is true. Each of errorCode and errorMessage then replaces its default only when
     * present. Example: {"result":true,"errorCode":0} gives (0, connection-failed text);
     * {"result":false} gives (-999, that text).
     */
    internal fun parseResponse(response: String?): Pair<Int, String> {
        var result = -999
        var msg = LoginLanguage.getResString(StringResourceIds.network_connection_failed)
        val json = JsonUtil.parseObject(response)
        if (json != null) {
            if (json.getBooleanValue("result")) {
                json.getInteger("errorCode")?.let { result = it }
                json.getString("errorMessage")?.let { msg = it }
            }
        }
        return Pair(result, msg)
    }
}
