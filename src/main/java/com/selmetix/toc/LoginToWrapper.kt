/*
 * Logs a client in to a server over a SkyClient and leaves the session state on that client.
 * `login` opens the TCP connection and may negotiate a cipher. It then authenticates either with a
 * session id or with credentials, and last it checks product rights. Credential logins go through
 * one of three senders (native library, account request, serialized register request), and each
 * yields a LoginResponse that `visaLogin` turns into a status code and client fields. After a
 * credential login succeeds, `login` runs a session login with the session id `visaLogin` stored,
 * so that order is required. Shared state lives in the SkyClient and in static objects such as
 * ReadyState, SkyInitApi.config and LoginNdkHelper.request.
 */
package com.selmetix.toc

import android.os.Build
import android.text.TextUtils
import app.util.DeviceInfo
import app.diag.DiagState
import app.diag2.NativeGuard
import app.login.SkyLogTrace
import app.core.sky.login.ndk.LoginNdkHelper
import h.k.t.l0.visa.FlagVisaInfo
import h.k.t.l0.visa.LegacyVisaInfo
import h.k.t.l0.visa.VisaBase
import h.k.t.l0.visa.VisaInfo
import sky.client.RateLimiter
import sky.client.SkyClient
import sky.client.SkyRequestInfo
import sky.protocol.codec.ErrorMessages
import sky.protocol.codec.PacketStream
import h.k.t.g0.flags.ReadyState
import app.device.DeviceId
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.ProductsAuthRequest
import com.selmetix.sky.api.data.ProductsAuthResponse
import com.selmetix.sky.api.data.SkyMessage
import com.selmetix.sky.api.protocol.request.AlgorithmNegoRequest
import com.selmetix.sky.api.protocol.request.LoginRequest
import com.selmetix.sky.api.protocol.request.SkyLoginRequest
import com.selmetix.sky.api.protocol.request.UpdateSessionNewRequest
import com.selmetix.sky.api.protocol.response.AlgorithmNegoResponse
import com.selmetix.sky.api.protocol.response.LoginResponse
import com.selmetix.sky.api.protocol.response.SkyLoginResponse
import com.selmetix.sky.api.protocol.response.UpdateSessionNewResponse
import com.selmetix.sky.login.loginndk.IWindLoginNdk
import com.selmetix.sky.login.model.RegisterInfo
import com.selmetix.sky.login.model.VisaRequestMessage
import com.selmetix.sky.protocol.model.util.SkySerialUtil
import com.selmetix.sky.utils.DesUtils

/**
 * @property loginTag String
 *
 */
class LoginToWrapper {
    /**
     * Key under which `login` asks RateLimiter whether calls are tripped, passed together with the
     * value 15.
     */
    val loginTag = "loginWrapper"

    /**
     * 算法协商
     * @param skyClient
     * @return Int
     * 0:成功 -1:失败
     */
    fun negotiateAlgorithm(skyClient: SkyClient): Int {
        // Sent with the third flag false, unlike the login senders, which pass whether the client
        // already has a crypto object.
        val ret = skyClient.sendSyncMessage(AlgorithmNegoRequest(), 3000, false)
        // A null reply means no answer arrived, and it is reported as -1.
        ret ?: return -1
        val response = AlgorithmNegoResponse()
        response.unSerialize(ret.serializedData, ret.length)
        try {
            val encode = response.encode
            // The key index is `encode` shifted right by one, so encode 7 and encode 6 both select
            // key 3.
            val desc = response.getKey(encode.toInt().shr(1))
            // Installs a DesUtils cipher built from the chosen key and stores the raw encode value
            // on the client.
            skyClient.setCrypto(DesUtils(desc), encode)
            return 0
        } catch (ex: Exception) {
            ex.printStackTrace()
            SkyLogTrace.log("算法协商错误：" + ex.localizedMessage)
            return -1
        }
    }

    /**
     * 更新session
     * @param client
     * @return Int
     * @param sessionId
     */
    fun updateSession(client: SkyClient, sessionId: String): Int {
        // A stopped client returns -100009, the code `login` also uses for a stopped client and
        // for a tripped rate limit.
        if (client.isStopped()) {
            SkyLogTrace.log("当前登录被终止\u05b9")
            return -100009
        }
        // Connects only when the client is not already connected, and any nonzero connect result
        // gives -1.
        if (!client.isConnected() && client.connectToServer() != 0) {
            SkyLogTrace.log("session 校验,该站点TCP连接失败: " + client.getServerBlock())
            return -1
        }

        try {
            val updateSession = UpdateSessionNewRequest()
            updateSession.setSessionId(sessionId)
            updateSession.setClientIp("")
            val ret = client.sendSyncMessage(updateSession, 3000, false)
            ret ?: return -1
            val response = UpdateSessionNewResponse()
            response.unSerialize(ret.serializedData, ret.length)
            // The server's retValue is passed back unchanged, so callers can get server codes as
            // well as -1 and -100009.
            return response.retValue
        } catch (e: java.lang.Exception) {
        }
        // Reached when sending or parsing throws, since the catch block is empty.
        return -1
    }

    /**
     * Builds the key:value pairs joined by "|" that go into every credential login, starting with
     * "clienttype:mobile|Sid:…". Several entries go through `skyFormat`, a format string fetched
     * from NativeGuard, with the field name and value as its two arguments. A null skyClient is
     * allowed.
     */
    fun buildOtherInfo(config: SkyRequestInfo, visaInfo: VisaBase?, skyClient: SkyClient?): String {
        // Default sid, kept when config.sid is empty or when parsing throws.
        var sid = "694C2617"
        try {
            val description = config.sid
            if (!TextUtils.isEmpty(description)) {
                // The sid is the text between the first '#' and the first '\r'. With
                // "ab#1234\rxy", tagIndex is 3, endIndex is 7 and the result is "1234". With no
                // '#', tagIndex is 0. With no '\r', endIndex is -1, which is below tagIndex, so
                // the text runs to the end.
                val tagIndex = description.indexOf("#", 0, false) + 1
                val endIndex = description.indexOf("\r", 0, false)
                sid = description.substring(tagIndex, if (endIndex < tagIndex) description.length else endIndex)
            }
        } catch (e: Throwable) {
            SkyLogTrace.log(" 获取sid 错误 " + e.stackTraceToString())
        }
        // An empty extracted sid, for example from "#\r", also falls back to the default.
        var tmp = "clienttype:mobile|Sid:" + if (sid == "") "694C2617" else sid
        // The mtype entry is added only when scheme is neither null nor empty.
        config.scheme.takeUnless { it.isNullOrEmpty() }?.let {
            tmp += "|mtype:$it"
        }
        // Fetched once and reused for the Model, token, Ram, Operators and GetProducts entries.
        val skyFormat = NativeGuard.fetchTagValue("skyFormat", "")
        tmp += "|isunifiedpassword:1"
        tmp += String.format(skyFormat, "Model", config.getVersion())
        // devicename takes config.getVersion() and uses Build.MODEL only when that is null.
        tmp += "|devicename:${config.getVersion() ?: Build.MODEL}"
        tmp += "|manufacturer:${
            safeGetInfo("manufacturer") {
                Build.MANUFACTURER
            }
        }"
        // The field name of this entry is also fetched from NativeGuard, and its value is the
        // configured token.
        tmp += String.format(skyFormat, NativeGuard.fetchTagValue("sky", ""), config.getToken())
        tmp += "|System:Android${Build.VERSION.RELEASE}"
        tmp += "|Monitor:1,${DeviceInfo.getScreenWidth()}x${DeviceInfo.getScreenHeight()}"
        tmp += "|Mac:${
            safeGetInfo("Mac") {
                DeviceInfo.getMacAddress()
            }
        }"
        tmp += "|Network:" + safeGetInfo("network") {
            DeviceInfo.getNetworkType()
        }
        tmp += String.format(skyFormat, "Ram", safeGetInfo("ram") {
            "" + DeviceInfo.getMaxMemory()
        })
        tmp += String.format(skyFormat, "Operators", safeGetInfo("operators") {
            DeviceInfo.getOperatorName()
        })
        tmp += String.format(skyFormat, "GetProducts", "0")
        // One cached device id fills the wdid, DiskID, DiskSN and CPUID entries.
        val diskSn = DeviceId.getCachedDeviceId(SkyInitApi.context)
        tmp += "|wdid:$diskSn"
        tmp += "|DiskID:$diskSn"
        tmp += "|DiskSN:$diskSn"
        tmp += "|CPUID:$diskSn"
        tmp += "|OSUserName:" + Build.MODEL
        tmp += "|uuid:${
            safeGetInfo("uuid") {
                DeviceInfo.getUniqueId()
            }
        }"
        // String concatenation with a null client writes the text "null" here.
        tmp += "|fromIp:" + skyClient?.localAddress
        tmp += "|Version:" + config.getPath() + "." + config.getHost()
        // The ISP type falls back to 1 when there is no client.
        tmp += "|isptype:" + (skyClient?.getIsp() ?: 1)
        tmp += "|isImmed:1"
        // Visa extras are appended in the map's iteration order. The verifytype and
        // devicefingerprint entries are added only for types 1, 2 and 3.
        if (visaInfo != null) {
            visaInfo.extras.entries.forEach {
                tmp += "|${it.key}:${it.value}"
            }
            if (arrayOf(3, 1, 2).contains(visaInfo.type)) {
                tmp += "|verifytype:" + visaInfo.type
                tmp += "|devicefingerprint:" + DeviceId.getFingerprint(SkyInitApi.context, 20)
            }
        }
        // The statistics report is appended with a leading "|" enforced, so the delimiter is there
        // even when the report lacks it.
        var statisticalParam = DiagState.buildMainStackReport().getStatisticInfo()
        if(!statisticalParam.startsWith("|")){
            statisticalParam = "|$statisticalParam"
        }
        tmp += statisticalParam;
        SkyLogTrace.log("[统计信息]-otherInfo: $tmp")
        return tmp
    }

    /**
     * Runs one device query, and any Throwable is logged under the key and replaced by an empty
     * string, so a single failing query does not abort building otherInfo.
     */
    fun safeGetInfo(key: String, action: () -> String): String {
        return try {
            action()
        } catch (e: Throwable) {
            SkyLogTrace.log(" 获取${key}错误 " + e.stackTraceToString())
            ""
        }
    }

    /**
     * 登录接口
     * @param client
     * @param info
     * @return Int
     */
    fun login(client: SkyClient, info: VisaBase): Int {
        // A stopped client ends the attempt before any network work.
        if (client.isStopped()) {
            SkyLogTrace.log("当前登录被终止\u05b9")
            return -100009
        }

        //登录熔断
        if (RateLimiter.isTripped(loginTag, 15)) {
            // A tripped limiter returns the same -100009 as a stopped client, so the caller gets
            // one code for both cases.
            SkyLogTrace.log("loginWrapper: 调用熔断")
            return -100009
        }

        // Cleared before the attempt, so any failure leaves the client marked not logged in; it is
        // set true again only on success at the end.
        client.setLoggedIn(false)

        //连接试探
        SkyLogTrace.log("TCP连接开始")
        // Connects again without checking isConnected, unlike updateSession.
        if (client.connectToServer() != 0) {
            SkyLogTrace.log("该站点TCP连接失败: " + client.getServerBlock())
            return -1
        }
        SkyLogTrace.logWithKey("TCP连接", ":" + client.getServerBlock())
        // Stays -1 when `info` is none of the handled visa types.
        var retValue = -1

        //算法协商
        if (!ReadyState.getReady() && info.enabled) {
            // Negotiation runs only when ReadyState is not ready and the visa is enabled, and a
            // failed negotiation ends the login with -1.
            SkyLogTrace.log("算法协商开始")
            if (negotiateAlgorithm(client) == -1) {
                SkyLogTrace.log("算法协商失败")
                return retValue
            }
            SkyLogTrace.logWithKey("算法协商", "成功")
        }

        if (info is FlagVisaInfo) {
            // A FlagVisaInfo skips credential login and authenticates with its code directly.
            retValue = sessionLogin(client, info)
        } else if (info is VisaInfo || info is LegacyVisaInfo) {
            //LegacyVisaInfo 转为 VisaInfo 后登录
            val visa: VisaInfo = if (info is LegacyVisaInfo) {
                // The legacy visa is rewritten as a type 5 VisaInfo, with ticket as holderName and
                // sign as passportNo. `visaLogin` therefore routes it to the account request
                // unless the native path is enabled.
                VisaInfo().apply {
                    type = 5
                    checked = true
                    setDirty(true)
                    holderName = info.ticket
                    passportNo = info.sign
                }
            } else {
                info as VisaInfo
            }
            // On status 0, `visaLogin` has stored the session id on the client, and that id is
            // then wrapped in a FlagVisaInfo for the session login.
            retValue = visaLogin(client, visa)
            if (retValue == 0) {
                val sessionVisa: FlagVisaInfo = FlagVisaInfo()
                val sessionId = client.sessionId
                sessionVisa.code = sessionId
                retValue = sessionLogin(client, sessionVisa)
            }
        }
        if (retValue == 0) {
            // The product-rights result is only logged and does not change retValue.
            SkyLogTrace.logWithKey("权限验证", if (!checkProductAuth(client)) {
                "失败"
            } else {
                "成功"
            })
            // Marks the client logged in and calls cleanup, only when the whole chain returned 0.
            client.setLoggedIn(true)
            client.cleanup()
        }
        return retValue
    }

    /**
     * session认证
     */
    fun sessionLogin(skyClient: SkyClient, visa: FlagVisaInfo): Int {
        // When ReadyState is ready and the visa flag is false, no message is sent: queryServerId
        // decides, and the sid is stored only when it returns 0.
        if (ReadyState.getReady() && !visa.flag) {
            val sid = visa.code
            val queryServerIdResult = skyClient.queryServerId(sid)
            if (queryServerIdResult == 0) {
                skyClient.setSessionId(sid)
            }
            SkyLogTrace.logWithKey("session认证", "so recode=$queryServerIdResult")
            return queryServerIdResult;
        }
        SkyLogTrace.log("session任务开始")
        val sessionId = visa.code
        // Otherwise a SkyLoginRequest carries the session code, and a missing or unparseable reply
        // gives -1.
        val sessionLoginRequest = SkyLoginRequest()
        sessionLoginRequest.setSession(sessionId)
        val ret = skyClient.sendSyncMessage(sessionLoginRequest, 3000, false)
        return if (ret != null) {
            val sessionLoginResponse = SkyLoginResponse()
            if (!sessionLoginResponse.unSerialize(ret.serializedData, ret.length)) {
                SkyLogTrace.logWithKey("session认证", "解析失败")
                -1
            } else {
                val ret = sessionLoginResponse.retCode

                // Only retCode 0 stores the session id, user id and socket handle; a nonzero code
                // is returned without touching the client.
                if (ret == 0) {
                    skyClient.setSessionId(visa.code)
                    skyClient.setSourceUserId(sessionLoginResponse.userId)
                    skyClient.setSocketHandle(sessionLoginResponse.socketHandle)
                    SkyLogTrace.logWithKey("session认证", "成功,socketHandle=" + sessionLoginResponse.socketHandle)
                } else {
                    SkyLogTrace.logWithKey("session认证", "失败,recode=$ret")
                }
                ret
            }
        } else {
            SkyLogTrace.logWithKey("session认证", "失败,登录未获得返回数据")
            -1
        }
    }

    /**
     * Returns true at once when the auth data already holds rights or when no product tags are
     * configured. Otherwise it requests rights for the tags with a 10 * 1000 timeout and the third
     * flag true. No reply returns false.
     */
    fun checkProductAuth(skyClient: SkyClient): Boolean {
        val auth = skyClient.getAuthData();
        val hasAuth = auth?.productRights?.takeIf { it.isNotEmpty() }
        if (hasAuth != null) {
            SkyLogTrace.log(" 已获取权限 :$hasAuth")
            return true
        }
        val products = SkyInitApi.config.getTags()
        products?.takeIf { it.isNotEmpty() } ?: return true
        skyClient.sendSyncMessage(ProductsAuthRequest(skyClient.getSourceUserId(), products), 10 * 1000, true)?.let {
            val authResponse = ProductsAuthResponse()
            authResponse.unSerialize(it.serializedData, it.length)
            val result = authResponse.result
            if (result != null || !authResponse.isError()) {
                // The result holds one byte per tag, in tag order, and byte 1 grants that product.
                // With tags [A,B,C] and result [1,0,1,1], A and C are added and the fourth byte is
                // ignored.
                result?.forEachIndexed { index, byte ->
                    if (byte == 1.toByte()) {
                        if (index < products.size) {
                            // Rights are added to the client's auth data list, so nothing is
                            // recorded when the auth data is null, yet true is still returned.
                            skyClient.getAuthData()?.productRights?.add(products[index])
                        }
                    }
                }
            } else {
                return false
            }
            skyClient.getAuthData()?.let {
                SkyLogTrace.log(" Auth :${it.productRights}")
            }
            true
        } ?: return false
        return true
    }

    /**
     * 账号登录
     * @param skyClient
     * @param info
     * @return LoginResponse?
     */
    fun sendAuthLoginRequest(skyClient: SkyClient, info: VisaInfo): LoginResponse? {
        SkyLogTrace.log(">> sendAuthLoginRequest 账号登录")
        val loginRequest = LoginRequest()
        loginRequest.setLoginName(info.holderName)
        loginRequest.setPasswordMD5(info.passportNo)
        // Mode and terminal type are looked up with key 5, the type that routes here from
        // `visaLogin`.
        loginRequest.setLoginMode(SkyInitApi.config.getRetryLimit(5))
        loginRequest.setTerminalType(SkyInitApi.config.getParamName(5))
        // The version is "path.host", the same value as the Version entry of otherInfo.
        loginRequest.setVersion(SkyInitApi.config.getPath() + "." + SkyInitApi.config.getHost())
        loginRequest.setISPType(skyClient.getIsp())
        loginRequest.setOtherInfo(buildOtherInfo(SkyInitApi.config, info, skyClient))
        // The third flag is true only once a crypto object exists on the client.
        val ret = skyClient.sendSyncMessage(loginRequest, 3000, skyClient.getCrypto() != null)
        // Returns null both when no reply arrives and when the reply fails to parse, and logs a
        // different message for each.
        return ret?.let {
            val result = LoginResponse()
            if (!result.unSerialize(it.serializedData, it.length)) {
                SkyLogTrace.log(" sendAuthLoginRequest 账号登录返回解析失败")
                return null
            }
            result
        } ?: let {
            SkyLogTrace.log(" sendAuthLoginRequest 账号登录未返回结果")
            return@let null
        }
    }


    /**
     * Ndk登录
     * @param skyClient
     * @param visaInfo
     */
    fun ndkLogin(skyClient: SkyClient, visaInfo: VisaInfo): LoginResponse? {
        // Type 5 calls the native password login; every other type calls the native register
        // login. In both cases the native return value is only logged, and the response is read
        // afterwards from LoginNdkHelper.request, whose callback is passed to the call.
        if (visaInfo.type == 5) {
            val config = SkyInitApi.config
            val loginName = visaInfo.holderName
            val passwordMD5 = visaInfo.passportNo
            val loginMode = config.getRetryLimit(5)
            val inTerminalType = config.getParamName(5)
            val version = config.getPath() + "." + config.getHost()
            val inIspType = skyClient.getIsp()
            val otherInfo: ByteArray = buildOtherInfo(config, visaInfo, skyClient).toByteArray()
            try {
                SkyLogTrace.log("[登录信息]-Ndk psdLoginInfo loginName=" + loginName + ", terminalType=" + inTerminalType
                    + " loginMode=" + loginMode + " ispType=" + inIspType + " version=" + version + " ")
                val wdid = DeviceId.getCachedDeviceId(SkyInitApi.context.getApplicationContext())
                // Empty strings, empty arrays and zero lengths fill the arguments this path does
                // not use.
                val result = IWindLoginNdk.INSTANCE.Login(loginName, passwordMD5,
                    loginMode, inIspType, inTerminalType, version, wdid,
                    "", "", "".toByteArray(), 0, "".toByteArray(), 0,
                    otherInfo, otherInfo.size, skyClient.localAddress, LoginNdkHelper.callbackFun)
                SkyLogTrace.logWithKey("Visa登录接口", " Ndk密码登录 reCode=" + result)
            } catch (throwable: Throwable) {
                SkyLogTrace.log(" Ndk-密码登录 error=" + throwable.localizedMessage)
            }
        } else {
            val fingerprint = DeviceId.getFingerprint(SkyInitApi.context, 20)
            val config = SkyInitApi.config
            val type = visaInfo.type
            val retryLimit = config.getRetryLimit(visaInfo.type)
            val naFingerPrint = fingerprint.toByteArray()
            val fromIP = skyClient.localAddress
            val intCountryCode: String = visaInfo.countryCode
            val passwordMD5: String = visaInfo.passportNo
            val PlatformName = config.getParamName(visaInfo.type)
            val naAreaCode = visaInfo.issueCountry
            var otherInfo: String = buildOtherInfo(config, visaInfo, skyClient)
            // Type 4 logs in with the device fingerprint instead of holderName.
            val loginName = if (visaInfo.type != 4) visaInfo.holderName else fingerprint
            if (visaInfo.type == 2) {
                // Types 2 and 3 prefix their extra field to otherInfo, while
                // sendRegisterLoginRequest appends the same fields at the end.
                otherInfo = "MobileChannelID:" + config.getAppClass() + "|" + otherInfo
                SkyLogTrace.log(" Ndk RegisterLoginInfo loginName=" + loginName + ", terminalType=" + PlatformName + ", verifyMode=" + type + ", mobileChannelID=" + config.getAppClass() + " ")
            } else if (visaInfo.type == 3) {
                otherInfo = "LoginUserID:" + visaInfo.expiryDate + "|" + otherInfo
                SkyLogTrace.log(" Ndk RegisterLoginInfo loginName=" + loginName + ", loginName=" + loginName + ", terminalType=" + PlatformName + ", verifyMode=" + type + ", LoginUserID=" + visaInfo.expiryDate)
            }
            val tOtherInfo = otherInfo.toByteArray()
            try {
                val nRet = IWindLoginNdk.INSTANCE.RegisterLogin(type, loginName, intCountryCode, naAreaCode, naFingerPrint, naFingerPrint.size,
                    PlatformName, retryLimit, passwordMD5, 0, tOtherInfo, tOtherInfo.size, fromIP, LoginNdkHelper.callbackFun)
                SkyLogTrace.logWithKey("Visa登录接口", " Ndk-" + visaInfo.type + "登录 result=$nRet")
            } catch (e: Throwable) {
                SkyLogTrace.log(" Ndk type=5 登录 error " + e.localizedMessage)
                e.printStackTrace()
            }
        }
        // The response is read and then cleared, so a later native login does not return this one;
        // if the native call threw, the value read here is whatever the request held.
        val loginResponse = LoginNdkHelper.request.getLoginResponse()
        LoginNdkHelper.request.cleaLoginInfo()
        return loginResponse
    }

    /**
     * 注册验证登录
     * @param skyClient
     * @param info
     * @return LoginResponse?
     */
    fun sendRegisterLoginRequest(skyClient: SkyClient, info: VisaInfo): LoginResponse? {
        SkyLogTrace.log(">> sendRegisterLoginRequest 登录")
        val registerInfo = RegisterInfo()
        registerInfo.verifyMode = info.type
        // Mode and terminal type are looked up by the visa type, unlike the fixed key 5 of the
        // account request.
        registerInfo.loginMode = SkyInitApi.config.getRetryLimit(info.type)
        registerInfo.deviceFingerprint = DeviceId.getFingerprint(SkyInitApi.context, 20)
        registerInfo.fromIP = skyClient.localAddress
        registerInfo.intAreaCode = info.countryCode
        registerInfo.passwordMD5 = info.passportNo
        registerInfo.terminalType = SkyInitApi.config.getParamName(info.type)
        // The verify code is taken from issueCountry, and countryCode becomes the area code.
        registerInfo.verifyCode = info.issueCountry
        registerInfo.otherInfo = buildOtherInfo(SkyInitApi.config, info, skyClient)
        if (info.type == 4) {
            // Type 4 uses the device fingerprint as the login name, matching ndkLogin.
            registerInfo.loginName = DeviceId.getFingerprint(SkyInitApi.context, 20)
        } else {
            registerInfo.loginName = info.holderName
        }
        if (info.type == 2) {
            // Types 2 and 3 append MobileChannelID or LoginUserID (taken from expiryDate) to the
            // otherInfo built above.
            registerInfo.otherInfo = registerInfo.otherInfo + "|MobileChannelID:" + SkyInitApi.config.getAppClass()
        } else if (info.type == 3) {
            registerInfo.otherInfo = registerInfo.otherInfo + "|LoginUserID:" + info.expiryDate
        }
        SkyLogTrace.log("sendRegisterLoginRequest registerInfo = $registerInfo")
        val stream = PacketStream()
        try {
            // The payload is one command byte of -1 followed by the serialized RegisterInfo, sent
            // as a VisaRequestMessage with a fixed id.
            val sCommand: Byte = (-1).toByte()
            stream.writeByte(sCommand)
            SkySerialUtil.serialWriteClass(registerInfo, stream, 0)
            // 创建消息
            val message: SkyMessage = VisaRequestMessage(1053819506, stream.toByteArray())
            val ret = skyClient.sendSyncMessage(message, 3000, skyClient.getCrypto() != null)
            if (ret != null) {
                val loginResponse = LoginResponse()
                if (!loginResponse.unSerialize(ret.serializedData, ret.length)) {
                    SkyLogTrace.log("sendRegisterLoginRequest 登录结果解析失败")
                    return null
                }
                return loginResponse
            }
            SkyLogTrace.log("sendRegisterLoginRequest 未返回消息")
        } catch (e: Exception) {
            e.printStackTrace()
            SkyLogTrace.log("sendRegisterLoginRequest 异常 e = $e")
        } finally {
            // Closes the stream on every exit, including the early returns inside the try.
            stream.close()
        }
        // Reached when no reply arrives or serialization or sending throws.
        return null
    }

    /**
     * 数据登录
     * @param skyClient
     * @param info
     * @return Int
     */
    fun visaLogin(skyClient: SkyClient, info: VisaInfo): Int {
        // Picks the sender: the native path whenever loginNdkEnabledEncryptV2 is set, whatever the
        // type; otherwise the account request for type 5 and the register request for every other
        // type.
        SkyLogTrace.log("Login接口开始")
        //登录接口
        val visaLoginResponse = if (LoginNdkHelper.loginNdkEnabledEncryptV2) {
            ndkLogin(skyClient, info)
        } else if (info.type == 5) {
            sendAuthLoginRequest(skyClient, info)
        } else {
            sendRegisterLoginRequest(skyClient, info)
        }

        //登录验证
        var loginStatus: Int
        if (visaLoginResponse != null) {
            // loginStatus 0 means success; any other value is logged with its ErrorMessages text
            // and returned.
            loginStatus = visaLoginResponse.loginStatus
            if (loginStatus == 0) {
                skyClient.setAuthData(visaLoginResponse.authdata)
                skyClient.setSessionId(visaLoginResponse.sessionId)
                // The source user id falls back to 0 when the response has no auth data.
                skyClient.setSourceUserId(visaLoginResponse.authdata?.UserID ?: 0)
                if (info.type != 3) {
                    SkyLogTrace.log("[登录参数]-登录类型:${info.type}, token: ${visaLoginResponse.authdata?.getToken()}, uId: ${visaLoginResponse.authdata?.UserID}")
                } else {
                    SkyLogTrace.log("[登录参数]-登录类型:token登录, token: ${info.holderName}, uId: ${info.expiryDate}")
                }
                // A success without a session id becomes 100008, so `login` does not go on to the
                // session login.
                if (TextUtils.isEmpty(visaLoginResponse.sessionId)) {
                    SkyLogTrace.log("[登录失败]-需要新设备验证 requestToken = ${visaLoginResponse.authdata?.requestToken}")
                    loginStatus = 100008
                }
            } else {
                SkyLogTrace.log("[登录失败]-登录类型:${info.type},错误码: $loginStatus > " + ErrorMessages.getErrorMessage(loginStatus))
            }
        } else {
            // A null response from any sender gives -1.
            loginStatus = -1
        }
        SkyLogTrace.log("visaLogin 登录结束")
        return loginStatus
    }

}
