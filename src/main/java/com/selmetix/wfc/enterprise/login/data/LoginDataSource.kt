/*
 * Posts username, password and device details as a form to a fixed login URL and reports the
 * result to an ILoginCallback. login builds the body with loginReqFormBody, sends it through
 * WindHttpClient.getInstance().enqueue, and handles the reply in an OkHttp Callback. A non-empty
 * body is parsed into LoginResp and passed to loginCallBack. A network failure, an empty body, or
 * any exception while reading or parsing goes to error with one fixed message and code 0.
 */
package com.selmetix.wfc.enterprise.login.data

import com.selmetix.wfc.enterprise.Constants
import com.selmetix.wfc.enterprise.models.TelescopeConfig
import com.selmetix.wfc.enterprise.retrofits.WindHttpClient
import app.pinyin.FileUtils
import app.util.JsonUtil
import app.util.DeviceInfo
import java.io.IOException
import kotlin.random.Random
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
class LoginDataSource {

    companion object {
        const val LOGIN_URL = "https://203.0.113.10/Wind.WFC.Enterprise.Web/Enterprise/WebApi.aspx?cmd=appgellogin"
    }

    fun login(username: String, password: String, callback: ILoginCallback) {
        val formBody = loginReqFormBody(username, password)
        val request = Request.Builder().post(formBody).url(LOGIN_URL).build()
        WindHttpClient.getInstance().enqueue(request, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.error("登录失败", 0);
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string()
                    // A null or empty body counts as a failure, and no parsing is attempted.
                    if (responseBody.isNullOrEmpty()) {
                        callback.error("登录失败", 0)
                        return
                    }

                    val loginResp = JsonUtil.parseObject(responseBody, LoginResp::class.java)
                    callback.loginCallBack(loginResp)
                } catch (ex: Exception) {
                    callback.error("登录失败", 0);
                }
            }

        })
    }

    private fun loginReqFormBody(username: String, password: String): FormBody {
        // The version comes from config.json in the telescope directory; if parsing gives null,
        // ver is sent as an empty string.
        val telescopeConfig = JsonUtil.parseObject(FileUtils.readTxtFile(Constants.FILE_DIRECTORY_TELESCOPE + "config.json"), TelescopeConfig::class.java)

        // The s field holds a fresh random double for each request, so repeated logins with the
        // same credentials still differ in this field.
        return FormBody.Builder()
            .add("username", username)
            .add("password", password)
            .add("apiVer", "v1")
            .add("ver", telescopeConfig?.version ?: "")
            .add("deviceId", DeviceInfo.getUniqueId())
            .add("osName", "android")
            .add("s", Random.nextDouble().toString())
            .build()
    }
}
