/*
 * Drives a client's login against one site: it opens the TCP connection, negotiates encryption
 * when needed, runs an account, session or visa login, and then requests product rights. The
 * account and visa paths each store a session id on the SkyClient, and login then passes that id
 * to loginWithSession. The client object is the shared state that carries session id, auth data,
 * user id and socket handle between steps. The login methods return an Int where 0 means success
 * and -1 means no reply, a parse failure or an exception; other values come from the server's
 * status fields. getOtherInfo builds the pipe-separated device and environment string that the
 * account and visa requests carry.
 */
package com.selmetix.sky.login

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.safe.SecurityCheckNative
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.ProductsAuthRequest
import com.selmetix.sky.api.data.ProductsAuthResponse
import com.selmetix.sky.api.protocol.request.AlgorithmNegoRequest
import com.selmetix.sky.api.protocol.request.LoginRequest
import com.selmetix.sky.api.protocol.request.SkyLoginRequest
import com.selmetix.sky.api.protocol.response.AlgorithmNegoResponse
import com.selmetix.sky.api.protocol.response.LoginResponse
import com.selmetix.sky.api.protocol.response.SkyLoginResponse
import com.selmetix.sky.login.model.RegisterInfo
import com.selmetix.sky.login.model.VisaRequestMessage
import com.selmetix.sky.protocol.model.util.SkySerialUtil
import com.selmetix.sky.utils.DesUtils
import lib.common.base.util.ScreenUtils
import lib.sdk.core.channel.ChannelInfo
import lib.sdk.core.env.debug.DebugConfig
import lib.sdk.device.util.DeviceUtils
import lib.sdk.sky.auth.AuthLogger
import lib.sdk.sky.auth.DeviceInfo
import lib.sdk.sky.auth.context.AppHolder
import lib.sdk.sky.auth.login.AccountLoginInfo
import lib.sdk.sky.auth.login.LoginInfo
import lib.sdk.sky.auth.login.SessionLoginInfo
import lib.sdk.sky.auth.login.VisaLoginInfo
import lib.sdk.sky.client.SkyClient
import lib.sdk.sky.client.SkyConfig
import lib.sdk.sky.client.algorithm.AlgorithmState
import lib.sdk.sky.client.protocol.ResultCodes
import lib.sdk.sky.client.protocol.SkyStreamWriter

/**
 * 登录处理类
 */
class LoginWrapper(@JvmField val config: SkyConfig) {
    companion object {
        /**
         * Runs block and returns its value; any Throwable is logged with the name and stack trace
         * and the empty string is returned instead, so a failing device query leaves an empty
         * field rather than aborting getOtherInfo.
         */
        fun fetchSafely(name: String, block: () -> String) : String {
            var result = ""
            return try {
                result = block.invoke()
                result
            } catch (throwable: Throwable) {
                AuthLogger.log(" 获取${name}错误 ${throwable.stackTraceToString()}")
                result
            }
        }
        /**
         * Builds the string by appending "|key:value" pairs in a fixed order from config, Build,
         * screen and device helpers; client may be null, in which case fromIp falls back to
         * NetworkUtils and isptype to 1.
         */
        fun getOtherInfo(config: SkyConfig, client: SkyClient?): String {
            AuthLogger.log(" 获取other信息")
            val sid = try {
                val sid: String = config.sid
                if (TextUtils.isEmpty(sid)){
                    "YOUR_SID"
                } else {
                    // The sid is cut between the first '#' and the first '\r': for "ab#XYZ\r\n"
                    // startIndex is 3 and endIndex 6, giving "XYZ". With no '#', indexOf gives -1,
                    // so startIndex is 0.
                    val startIndex = sid.indexOf("#") + 1
                    val endIndex = sid.indexOf("\r")
                    // If there is no '\r' (endIndex -1) or it comes before the '#', endIndex is
                    // below startIndex and everything after the '#' is taken instead.
                    if (endIndex >= startIndex) sid.substring(startIndex, endIndex)
                    else sid.substring(startIndex)
                }
            } catch (throwable: Throwable) {
                // Any failure while reading or cutting the sid falls back to the literal
                // "YOUR_SID".
                AuthLogger.log(" 获取sid 错误 ${throwable.stackTraceToString()}")
                "YOUR_SID"
            }
            // A sid that came out empty, e.g. "ab#" with nothing after the '#', is also replaced
            // by "YOUR_SID".
            var otherInfo = "clienttype:mobile|Sid:${if (sid == "") "YOUR_SID" else sid}"
            // 添加 设备 mobile 类型
            val softWareType: String = config.softWareType
            if (!TextUtils.isEmpty(softWareType)){
                otherInfo += "|mtype:$softWareType"
            }

            // skyFormat is a format pattern fetched at runtime and applied with two arguments, a
            // key and a value, for several of the fields below; its text is not in this code.
            val skyFormat = SecurityCheckNative.getSafeMessage("skyFormat", "")
            otherInfo += "|isunifiedpassword:1"
            otherInfo += String.format(skyFormat, "Model", config.deviceModel)

            otherInfo += "|devicename:${config.deviceModel ?: Build.MODEL}|manufacturer:${fetchSafely("manufacturer") { Build.MANUFACTURER }}"
            val sky = SecurityCheckNative.getSafeMessage("sky", "")
            otherInfo += String.format(skyFormat, sky, config.sdkVersion)
            otherInfo += "|System:Android" + Build.VERSION.RELEASE
            otherInfo += "|Monitor:1," + ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight()
            otherInfo += "|Mac:${fetchSafely("Mac")  { DeviceUtils.getMacAddress() }}"
            otherInfo += "|Network:${fetchSafely("network") { config.network }}"
            otherInfo += String.format(skyFormat, "Ram", fetchSafely("ram") { config.ram })
            otherInfo += String.format(skyFormat, "Operators", fetchSafely("operators") { config.operators })
            otherInfo += String.format(skyFormat, "GetProducts", "0")
            // One device id derived from the device code fills wdid, DiskID, DiskSN and CPUID
            // alike.
            val uuid = DeviceUtils.buildDeviceId(SkyInitApi.instance.getDeviceCode())
            otherInfo += "|wdid:${uuid}"
            otherInfo += "|DiskID:${uuid}"
            otherInfo += "|DiskSN:${uuid}"
            otherInfo += "|CPUID:${uuid}"
            otherInfo += "|OSUserName:${Build.MODEL}"
            otherInfo += "|uuid:${fetchSafely("uuid") { DeviceInfo.UuidHolder.getUuid() }}"
            otherInfo += "|fromIp:${client?.fromIp ?: NetworkUtils.b(AppHolder.getContext())}|Version:${config.getMajorVersion()}"
            otherInfo += "|isptype:${ if (client != null) client.ispType else 1 }"

            // Logged before the channel tag and debug flag are appended, so the log shows only the
            // part built above.
            AuthLogger.log("统计信息=${otherInfo}")
            val tag = ChannelInfo.pair().second
            // isDebug is true only when the runtime message for the debug key equals "1".
            otherInfo += "|${tag}|isDebug=${SecurityCheckNative.getSafeMessage(DebugConfig.getKey(), "") == "1"}"
            AuthLogger.log(" 离开获取other信息模块")
            return otherInfo
        }

    }

    /**
     * 协商算法
     */
    fun negotiateAlgorithm(client: SkyClient): Int {
        // No reply within 5000 ms gives -1; the request is sent unencrypted because no key exists
        // yet.
        val message = client.sendMessage(AlgorithmNegoRequest(), 5000, false) ?: return -1

        return AlgorithmNegoResponse().let {
            it.unSerialize(message.serializedData, message.length)
            try {
                val encode = it.encode
                // The key index is encode halved by a right shift, e.g. encode 6 selects key 3.
                // The DesUtils built from that key is installed on the client together with
                // encode, and later requests read it through client.des.
                val key = it.getKey(encode.toInt() shr 1)
                client.setEncryption(DesUtils(key), encode)
                0
            } catch (e: Exception) {
                e.printStackTrace()
                AuthLogger.log("算法协商错误：" + e.localizedMessage)
                -1
            }
        }
    }

    /**
     * 登录类入口，延伸有三种方式
     */
    fun login(client: SkyClient, info: LoginInfo): Int {
        // Cleared first so the client is marked not logged in throughout the attempt, including on
        // any early -1 return.
        client.setLoginFlag(false)
        if (client.connect() != 0) {
            AuthLogger.log("该站点TCP连接失败: " + client.siteAddress)
            return -1
        }
        AuthLogger.log("该站点TCP连接成功: " + client.siteAddress)
        // Negotiation is skipped when AlgorithmState already reports it done or when info does not
        // need it.
        if (!AlgorithmState.isNegotiated()) {
            //算法协商：仅当该站点算法未协商并且登录信息需要时，才做算法协商
            if (info.needsNegotiation()) {
                if (negotiateAlgorithm(client) == -1) {
                    AuthLogger.log("算法协商失败")
                    return -1
                }
            }
        }
        val result = when (info) {
            is AccountLoginInfo -> {
                // Account and visa logins are two-step: the first step stores client.sessionId on
                // status 0, that id is used for loginWithSession, and the session code becomes the
                // final result. Any nonzero first-step code, including 100008 for an empty
                // session, is returned without the session step.
                val loginResult = loginWithAccount(client, info)
                if (loginResult == 0) {
                    val sessionId = client.sessionId
                    loginWithSession(client, sessionId)
                } else {
                    loginResult
                }
            }
            is SessionLoginInfo -> {
                loginWithSession(client, info.session)
            }
            is VisaLoginInfo -> {
                val loginResult = loginWithVisaInfo(client, info)
                if (loginResult == 0) {
                    val sessionId = client.sessionId
                    loginWithSession(client, sessionId)
                } else {
                    loginResult
                }
            }
            else -> {
                -1
            }
        }
        // The product check result is only logged; it never changes result, and the logged-in flag
        // and notification follow regardless.
        if (result == 0) {
            val authProduct = authorizeProducts(client)
            AuthLogger.log(" 权限验证 ${if (authProduct) "成功" else "失败"}")
            client.setLoginFlag(true)
            client.notifyLoggedIn()
        }
        return result
    }

    /**
     * 用户密码登录
     */
    fun loginWithAccount(client: SkyClient, info: AccountLoginInfo): Int {
        AuthLogger.log("开始 mainAuthLogin 登录")
        val request = LoginRequest()
        request.loginName = info.getLoginName()
        request.passwordMD5 = info.passwordMD5
        // Mode and terminal type are fetched from config with argument 5, the same value
        // loginWithVisaInfo treats as account login.
        request.loginMode = config.getLoginMode(5)
        request.terminalType = config.getTerminalType(5)
        request.version = config.getMajorVersion().toString() + "." + config.getMinorVersion()
        request.setISPType(client.ispType)
        request.otherInfo = getOtherInfo(config, client)
        val utils = client.des
        // The request is encrypted only when negotiation has installed a DES helper on the client.
        val isEncryption = utils != null
        val message = client.sendMessage(request, 10000, isEncryption)
        if (message != null) {
            val response = LoginResponse()
            val unSerialized = response.unSerialize(
                message.serializedData,
                message.length
            )
            if (!unSerialized) {
                AuthLogger.log(" 账号登录返回解析失败")
                return -1
            }
            var result = response.loginStatus
            AuthLogger.log(" 账号登录返回结果:${ResultCodes.describe(result)}")
            // Status 0 stores session id, auth data and user id (0 when auth data is absent);
            // status 28 keeps only the auth data; any other status is returned untouched.
            when (result) {
                0 -> {
                    client.sessionId =  response.sessionId
                    client.authData = response.authdata
                    client.userId = response.authdata?.UserID ?: 0
                    // A success without a session id is turned into 100008 so login() does not
                    // start a session login with an empty id.
                    if (TextUtils.isEmpty(response.sessionId)) {
                        result = 100008
                    }
                }
                28 -> {
                    client.authData = response.authdata
                }
            }
            return result
        }
        AuthLogger.log(" 账号登录未返回结果")
        return -1
    }

    /**
     * 用户session登录
     */
    fun loginWithSession(
        client: SkyClient,
        session: String,
    ): Int {
        AuthLogger.log("开始 session 登录 session = ***")
        val request = SkyLoginRequest()
        request.setSession(session)
        // Sent unencrypted, whatever encryption the client has.
        val message = client.sendMessage(request, 10000, false)
        if (message != null) {
            val response = SkyLoginResponse()
            val unSerialized = response.unSerialize(
                message.serializedData,
                message.length
            )
            if (!unSerialized) {
                AuthLogger.log("session 登录解析失败  unSerialized = false")
                return -1
            }
            val result = response.retCode
            // On retCode 0 the user id and socket handle from the reply overwrite the client's
            // values; otherwise the client is left as is and the server code is returned.
            if (result == 0) {
                client.userId = response.userId
                client.socketHandle = response.socketHandle
                AuthLogger.log("session 登录返回成功：sessionId = ***")
            } else {
                AuthLogger.log("session 登录返回失败：recode = ${ResultCodes.describe(result)}")
            }
            return result
        }
        AuthLogger.log("session 登录未获得返回数据")
        return -1
    }

    /**
     * 用于验证该账户拥有哪些产品代码
     */
    fun authorizeProducts(client: SkyClient): Boolean {
        // Returns false with no request sent when config has no product codes.
        val productCodes = config.getProductCodes()
        if (productCodes == null || productCodes.isEmpty())
            return false
        val message = client.sendMessage(
            ProductsAuthRequest(client.userName, productCodes), 10000, true
        )
        if (message != null) {
            val response = ProductsAuthResponse()
            response.unSerialize(message.serializedData, message.length)
            val authorizeResult = response.result
            // The reply counts as failed only when there is no result array and the error flag is
            // set; a null array without the error flag still returns true.
            if (authorizeResult == null && response.isError) return false

            if (authorizeResult != null) {
                // The loop visits each index 0..last once. A byte equal to 1 grants the product
                // code at the same index, which is added to the client's auth data product rights
                // when both exist. For result [1,0,1] and codes [A,B], A is added, B is not, and
                // index 2 is ignored because it has no code.
                val last = authorizeResult.size - 1
                if (last >= 0) {
                    var i = 0
                    while (true) {
                        val t = i + 1
                        if (authorizeResult[i] == 1.toByte() && i < productCodes.size) {
                            val code = productCodes[i]
                            val authData = client.authData
                            if (authData != null) {
                                val productRights = authData.productRights
                                productRights?.add(code)
                            }
                        }
                        if (t > last) {
                            break
                        } else {
                            i = t
                        }
                    }
                }
            }
            // true means a reply was received, not that any right was added.
            return true
        }
        return false
    }

    /**
     * 三方渠道登录
     */
    fun loginWithVisaInfo(client: SkyClient, visaInfo: VisaLoginInfo): Int {
        // Verify mode 5 is handled as plain account login using the visa info's name and password.
        if (visaInfo.getVerifyMode() == 5) {
            val accountInfo = AccountLoginInfo()
            accountInfo.setLoginName(visaInfo.getLoginName())
            accountInfo.setPasswordMD5(visaInfo.getPasswordMD5())
            return loginWithAccount(client, accountInfo)
        } else {
            // Every other mode builds a RegisterInfo for performVisaLogin; loginMode and
            // terminalType come from config keyed by the verify mode.
            val registerInfo = RegisterInfo()
            registerInfo.verifyMode = visaInfo.getVerifyMode()
            registerInfo.loginMode = config.getLoginMode(visaInfo.getVerifyMode())
            registerInfo.deviceFingerprint = DeviceUtils.buildFingerprint(SkyInitApi.instance.getDeviceCode(), 20)
            registerInfo.fromIP = client.fromIp
            registerInfo.intAreaCode = visaInfo.getIntAreaCode()
            registerInfo.passwordMD5 = visaInfo.getPasswordMD5()
            registerInfo.terminalType = config.getTerminalType(visaInfo.getVerifyMode())
            registerInfo.verifyCode = visaInfo.getVerifyCode()
            registerInfo.otherInfo = getOtherInfo(config, client)
            // Mode 4 uses the device fingerprint as the login name, the same value as
            // deviceFingerprint above.
            if (visaInfo.getVerifyMode() == 4) {
                registerInfo.loginName = DeviceUtils.buildFingerprint(SkyInitApi.instance.getDeviceCode(), 20)
            } else {
                registerInfo.loginName = visaInfo.getLoginName()
            }
            // Mode 2 appends the config's mobile channel id and mode 3 the visa info's login user
            // id to the other-info string; other modes add nothing.
            if (visaInfo.getVerifyMode() == 2) {
                registerInfo.otherInfo = registerInfo.otherInfo.toString() + "|" + "MobileChannelID" + ":" + config.getMobileChannelId()
            } else if (visaInfo.getVerifyMode() == 3) {
                registerInfo.otherInfo =
                    registerInfo.otherInfo.toString() +
                            "|" + "LoginUserID" + ":" + visaInfo.getLoginUserId()
            }
            return performVisaLogin(client, registerInfo, visaInfo)
        }
    }

    /**
     * 用户处理三方渠道登录
     */
    fun performVisaLogin(client: SkyClient, info: RegisterInfo, visaInfo: VisaLoginInfo): Int {
        AuthLogger.log("开始 visaWrapLogin 登录")
        val writer = SkyStreamWriter()
        return try {
            // The payload is a single byte -1 followed by the serialized RegisterInfo;
            // VisaRequestMessage wraps these bytes with the fixed number shown.
            writer.writeByte(-1.toByte())
            SkySerialUtil.serialWriteClass(info, writer, 0)
            // 6000 ms timeout, encrypted only when a DES helper is set; no reply returns -1.
            val message = client.sendMessage(
                VisaRequestMessage(1053819506, writer.toByteArray()),
                6000,
                client.des != null
            )
                ?: return -1
            val response = LoginResponse()
            val unSerialized =
                response.unSerialize(message.serializedData, message.length)
            if (!unSerialized) {
                AuthLogger.log("visaWrapLogin 登录结果解析失败")
                return -1
            }
            var result = response.loginStatus
            AuthLogger.log("visaWrapLogin loginStatus : $result")
            // Status 0 stores auth data and session id but, unlike loginWithAccount, not the user
            // id; for mode 3 the log shows the visa info's login user id instead of the one in the
            // reply.
            when (result) {
                0 -> {
                    client.authData = response.authdata
                    client.sessionId =response.sessionId
                    if (visaInfo.getVerifyMode() != 3) {
                        AuthLogger.log("visaWrapLogin ${visaInfo.getVerifyMode()} 登录 > res token : *** userId = ${response.authdata?.UserID}")
                    } else {
                        AuthLogger.log("visaWrapLogin token 登录 > res token : *** userId = ${visaInfo.getLoginUserId()}")
                    }
                    AuthLogger.log("visaWrapLogin res sessionId : ***")
                    // As in loginWithAccount, a success without a session id becomes 100008 so no
                    // session login follows.
                    if (TextUtils.isEmpty(response.sessionId)) {
                        result = 100008
                    }
                }
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        } finally {
            // Runs on every exit, including the early returns inside try, so the writer is closed
            // in all cases.
            writer.close()
            AuthLogger.log("visaWrapLogin 登录结束")
        }
    }

}
