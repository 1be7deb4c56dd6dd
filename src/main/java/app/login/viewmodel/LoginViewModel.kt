/*
 * Runs the login screens' network flows (phone-code, password and third-party login, sending and
 * checking verification codes, resetting and changing passwords) and turns each server reply into
 * a state object posted to a LiveData field. Each flow method builds a request, hands it to the
 * injected repository with an anonymous callback, and that callback posts the outcome to
 * loginResult, smsResult, verifyResult, resetPwdResult, phoneBindResult or changePwdResult rather
 * than returning it. The selected country code in countryCode is shared state:
 * getNormalizedCountryCode strips its prefixes, and buildSendTo and the login methods build phone
 * targets from it. Some flows chain: sendVerifyCode checks the account before
 * sendResetPasswordCode runs, and loginWxWithPhone logs in by phone and then calls bindWxAccount.
 */
package app.login.viewmodel

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.loginhelper.data.AccountExistResponse
import com.selmetix.sky.loginhelper.data.BaseResponse
import com.selmetix.sky.loginhelper.data.CheckVerifyCodeResponse
import com.selmetix.sky.loginhelper.data.MobileVerifyModel
import com.selmetix.sky.loginhelper.data.ResetPwdRequest
import com.selmetix.sky.loginhelper.data.ResetPwdSmsMessage
import com.selmetix.sky.loginhelper.data.ResetPwdVerifyRequest
import com.selmetix.sky.loginhelper.data.SendSMSMessage
import com.selmetix.sky.loginhelper.data.SmsMessage28236
import com.selmetix.sky.loginhelper.data.wx.ThirdResponse
import com.selmetix.sky.loginhelper.data.wx.WxBindingRequest
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.util.LiteCache
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.login.res.LoginApi as LoginModule
import app.login.res.ResIds
import app.login.status.LoginLanguage
import login.config.model.LoginSupportConfig
import login.page.LoginHost
import app.login.callback.SingleLiveData
import app.login.click.LoginLogger
import app.login.state.LoginAuthState
import app.login.state.VerifyState
import app.net.StringResourceIds
import app.login.LoginResultCallback
import app.login.SkyLogTrace
import app.login.session.LoginApi
import app.login.session.SkyLoginManager
import app.util.ResourceUtils
import app.device.DeviceId

/**
 * 登录视图模型
 */
class LoginViewModel(
    loginRepository: LoginApi
) : ViewModel() {

    /**
     * 主页面宿主引用
     */
    var host: LoginHost? = null
        /**
         * The setter is private, so the host is attached only through bindHost and dropped only in
         * onCleared.
         */
        private set

    /**
     * 仓库层
     */
    internal val repository: LoginApi = loginRepository

    /** 短信验证类型 */
    private val smsVerifyType = 1

    /** 邮箱验证类型 */
    private val emailVerifyType = 2

    // ========== LiveData 通知层 ==========

    private val reservedResult = SingleLiveData<Any>()

    /**
     * 登录结果通知
     */
    val loginResult = SingleLiveData<LoginAuthState>()

    /** 当前选中的国家码，初始值从缓存读取 */
    val countryCode = MutableLiveData<String>(LiteCache.getCache("country_code") ?: "0086")

    /**
     * 发送短信/邮箱验证码结果通知（合并邮箱与手机）
     */
    val smsResult = SingleLiveData<VerifyState>()

    /**
     * 校验验证码结果通知
     */
    val verifyResult = SingleLiveData<VerifyState>()

    /**
     * 重置密码结果通知
     */
    val resetPwdResult = SingleLiveData<VerifyState>()

    /**
     * 第三方登录需要绑定手机号时的结果通知
     */
    val phoneBindResult = SingleLiveData<VerifyState>()
    /**
     * Receives the outcome of changePassword's strength check, carrying the checker's code and
     * message plus the passwordMd5 and ticket that were passed in.
     */
    val changePwdResult = SingleLiveData<VerifyState>()

    val emailResult = SingleLiveData<VerifyState>()

    /**
     * Attaches the page host; host stays null until this is called and becomes null again after
     * onCleared.
     */
    fun bindHost(host: LoginHost) {
        this.host = host
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the host reference when the ViewModel is cleared, so the cleared ViewModel no
        // longer holds on to the page.
        host = null
    }

    // ========== 手机登录 ==========
    fun loginByPhone(
        phoneNumber: String,
        verifyCode: String,
        otherParam: Map<String, String>
    ) {
        // Phone-and-code login: the normalized country code, the code and the number go to
        // repository.loginByEmail in that order, and the result is posted to loginResult with
        // status 1.
        val cc = getNormalizedCountryCode()
        repository.loginByEmail(cc, verifyCode, phoneNumber, otherParam, object : LoginResultCallback {
            override fun onSuccess(authData: AuthData?) {
                // A success callback without a sessionId still counts as a failure. statusDetail
                // -1 is passed into the error-message lookup.
                if (authData?.sessionId == null) {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 1
                        isSuccess = false
                        statusDetail = -1
                        message = SkyLoginManager.getLoginErrorMessage(1, statusDetail)
                    })
                } else {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 1
                        isSuccess = true
                        this.authData = authData
                        // This flow sets isPending true on success, while password login sets it
                        // false; the flag is only passed through to the observer.
                        isPending = true
                        sessionToken = authData.sessionId
                    })
                }
            }
            // Server or transport failures keep their own code in statusDetail, which lets the
            // observer tell them apart from the -1 missing-session case.
            override fun onFailure(errorCode: Int) {
                loginResult.postValue(LoginAuthState().apply {
                    status = 1
                    isSuccess = false
                    statusDetail = errorCode
                    message = SkyLoginManager.getLoginErrorMessage(1, errorCode)
                })
            }
        })
    }

    // ========== 校验短信验证码 ==========
    /**
     * 校验短信验证码
     * @param isEmail 是否是邮箱
     * @param phoneOrEmail 手机或邮箱号码
     * @param verifyCode 验证码
     */
    fun checkPhoneVerifyCode(
        isEmail: Boolean,
        phoneOrEmail: String,
        verifyCode: String
    ) {
        // Here success is retCode 1, not the 0 used by the reset-password checks. Both outcomes
        // post to verifyResult and echo isEmail and the address back so the observer knows which
        // input was checked. isEmail is never sent to the repository.
        repository.checkMobileVerify(phoneOrEmail, verifyCode, object : IRequestCall<MobileVerifyModel> {
            override fun call(response: MobileVerifyModel) {
                if (response.retCode.toInt()==1){
                    verifyResult.postValue(VerifyState().apply {
                        isSuccess = true
                        errorCode = 0
                        isEmailMode = isEmail
                        this.phoneOrEmail = phoneOrEmail
                        responseMsg = ""
                    })
                }else{
                    verifyResult.postValue(VerifyState().apply {
                        isSuccess = false
                        // The raw retCode is kept as errorCode, while the message is always the
                        // generic verification-failure text.
                        errorCode = response.retCode.toInt()
                        isEmailMode = isEmail
                        this.phoneOrEmail = phoneOrEmail
                        responseMsg = ResourceUtils.getString(ResIds.login_reset_pwd_verify_fail)
                    })
                }
            }
            override fun error(errorCode: Int, serialNum: Int) {
                verifyResult.postValue(VerifyState().apply {
                    isSuccess = false
                    this.errorCode = errorCode
                    isEmailMode = isEmail
                    this.phoneOrEmail = phoneOrEmail
                    responseMsg = ResourceUtils.getString(ResIds.login_reset_pwd_verify_fail)
                })
            }
        })
    }

    /**
     * Submits the caller's passwordMd5 with the account ID and ticket. Code 0 posts success to
     * resetPwdResult carrying the hash. Any other code, or a transport error, posts a failure with
     * that code and no message.
     */
    fun resetPassword(
        accountId: Long,
        ticket: String,
        passwordMd5:String
    ) {
        val accountRequestModel = ResetPwdRequest()
        accountRequestModel.accountId = accountId
        accountRequestModel.ticket = ticket
        accountRequestModel.password = passwordMd5

        repository.resetPassword(accountRequestModel, object : IRequestCall<BaseResponse> {
            override fun call(response: BaseResponse) {
                // Every reply is logged with its code and message before the branch, whether it
                // succeeded or not.
                LoginLogger.logInfo("重置密码 res= ${response.code}, msg=${response.message}")
                if (response.code == 0) {
                    resetPwdResult.postValue(VerifyState().apply {
                        isSuccess = true
                        this.passwordMd5 = passwordMd5
                    })
                } else {
                    resetPwdResult.postValue(VerifyState().apply {
                        errorCode = response.code
                        isSuccess = false
                    })
                }
            }

            override fun error(errorCode: Int, serialNum: Int) {
                resetPwdResult.postValue(VerifyState().apply {
                    this.errorCode = errorCode
                    isSuccess = false
                })
            }
        })
    }

    /**
     * 通用重置密码校验接口调用
     * @param isEmail 是否是邮箱
     * @param accountId 账户 ID
     * @param verifyCode 验证码
     */
    fun checkResetPwdVerifyCode(
        isEmail: Boolean,
        accountId: Long,
        verifyCode: String
    ) {
        // verifyType maps isEmail onto the class constants: true gives emailVerifyType (2) and
        // false gives smsVerifyType (1).
        val bean = ResetPwdVerifyRequest().apply {
            this.accountId = accountId
            this.verifyCode = verifyCode
            verifyType = if(isEmail) emailVerifyType else smsVerifyType
        }

        repository.checkResetPwdVerifyCode(bean, object : IRequestCall<CheckVerifyCodeResponse> {
            override fun call(response: CheckVerifyCodeResponse) {
                // Code 0 is success. Code 1 gets the wrong-code message. Every other code gets the
                // generic failure text.
                when (response.code.toInt()) {
                    0 -> {
                        verifyResult.postValue(VerifyState().apply {
                            isSuccess = true
                            errorCode = 0
                            isEmailMode = isEmail
                            this.accountId = accountId
                            // The posted ticket is pwdTicket when it is non-empty, otherwise
                            // skyTicket; for example pwdTicket "" and skyTicket "t1" give "t1".
                            // TextUtils.isEmpty also treats null as empty, so a null pwdTicket
                            // falls through the same way.
                            ticket = if (!TextUtils.isEmpty(response.pwdTicket))
                                response.pwdTicket
                            else
                                response.skyTicket
                            responseMsg = ""
                        })
                    }
                    1 -> {
                        verifyResult.postValue(VerifyState().apply {
                            isSuccess = false
                            isEmailMode = isEmail
                            errorCode = response.code.toInt()
                            responseMsg = ResourceUtils.getString(ResIds.login_reset_code_wrong)
                        })
                    }
                    else -> {
                        verifyResult.postValue(VerifyState().apply {
                            isSuccess = false
                            isEmailMode = isEmail
                            errorCode = response.code.toInt()
                            responseMsg = ResourceUtils.getString(ResIds.login_reset_pwd_verify_fail)
                        })
                    }
                }
            }

            // Transport errors keep their own code but always show the generic
            // verification-failure text.
            override fun error(errorCode: Int, serialNum: Int) {
                verifyResult.postValue(VerifyState().apply {
                    isSuccess = false
                    isEmailMode = isEmail
                    this.errorCode = errorCode
                    responseMsg = ResourceUtils.getString(ResIds.login_reset_pwd_verify_fail)
                })
            }
        })
    }
    // ========== 发送验证码 ==========
    /**
     * 校验账号是否存在，存在时发送重置密码的短信或邮箱验证码
     */
    fun sendVerifyCode(
        isEmail: Boolean,
        sendTo: String,
        resultToken: String,
        checkToken: String?
    ) {
        // 手机号需拼接国家码，格式为 国家码:手机号
        val accountName = if (LoginModule.loginSupportConfig.isCrmAccount || isEmail) sendTo else "${getNormalizedCountryCode()}:$sendTo"
        // Builds the account name for the existence check. Email addresses, and any input when
        // isCrmAccount is set, go as typed. Otherwise a phone becomes country:number; for example
        // country code "86" and input "12345" give "86:12345". checkToken is sent with this check,
        // while resultToken is kept for the later send.
        repository.checkAccountExist(accountName, checkToken, object : IRequestCall<AccountExistResponse> {
            override fun call(data: AccountExistResponse) {
                when (data.code.toInt()) {
                    0 -> {
                        // Only code 0 goes on to send a code. resultToken becomes
                        // sendResetPasswordCode's captchaParams, and this response supplies the
                        // account ID and ticket; smsResult is posted later by that call.
                        sendResetPasswordCode(isEmail, sendTo, resultToken, data)
                    }
                    // Code 2 posts a failure directly to smsResult with the phone-not-exist text.
                    // Any other code gets the generic send-failure text.
                    2 -> {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = false
                            isEmailMode = isEmail
                            errorCode = data.code.toInt()
                            phoneOrEmail = sendTo
                            responseMsg = ResourceUtils.getString(ResIds.login_phone_not_exist)
                        })
                    }
                    else -> {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = false
                            isEmailMode = isEmail
                            phoneOrEmail = sendTo
                            errorCode = data.code.toInt()
                            responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                        })
                    }
                }
            }

            override fun error(errorCode: Int, serialNum: Int) {
                smsResult.postValue(VerifyState().apply {
                    isSuccess = false
                    isEmailMode = isEmail
                    phoneOrEmail = sendTo
                    this.errorCode = errorCode
                    responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                })
            }
        })
    }

    // 可以直接登录成功，也可能需要二次绑定
    // 第三方登录
    fun loginByWx(wxAppId: String, thirdCode: String) {
        // 先通过第三方授权码向服务器换取登录凭证
        repository.thirdPartyLogin(wxAppId, thirdCode, object : IRequestCall<ThirdResponse> {
            // Exchanges the app ID and third-party code with the server. The reply then either
            // asks for a phone binding, continues to loginByAccount, or posts a failure to
            // loginResult with status 20.
            override fun call(info: ThirdResponse) {
                when (info.retCode.toInt()) {
                    // retCode 2 posts to phoneBindResult rather than loginResult. It carries
                    // thirdCode, which loginWxWithPhone accepts as its wxCode to bind the account
                    // after a phone login.
                    2 -> {
                        phoneBindResult.postValue(VerifyState().apply {
                            isSuccess = false
                            this.thirdCode = thirdCode
                            errorCode = 2
                            responseMsg = ResourceUtils.getString(ResIds.login_after_bing_phone_number)
                        })
                    }
                    0 -> {
                        // On code 0 the reply's value is read once. A token is used as the
                        // credential for loginByAccount, with windUserId as a string, an empty
                        // string and an empty map, and AuthDataCallback receives this ViewModel
                        // and the raw reply. A missing value or token posts status 20 with detail
                        // -1.
                        val retValue = info.getRetValue()
                        if (retValue?.token == null) {
                            // 服务器未返回有效 token
                            loginResult.postValue(LoginAuthState().apply {
                                status = 20
                                isSuccess = false
                                statusDetail = -1
                                message = SkyLoginManager.getLoginErrorMessage(20, statusDetail)
                            })
                        } else {
                            // 有 token，用微信登录凭证完成正式账号登录
                            repository.loginByAccount(retValue.token ?: "", retValue.windUserId.toString(), "", HashMap(),
                                AuthDataCallback(this@LoginViewModel, info)
                            )

                        }
                    }
                    else -> {
                        // Other codes look up their message with getAuthErrorMessage and the code
                        // alone, whereas transport errors below use getLoginErrorMessage with
                        // status 20.
                        loginResult.postValue(LoginAuthState().apply {
                            status = 20
                            isSuccess = false
                            statusDetail = info.retCode.toInt()
                            message = SkyLoginManager.getAuthErrorMessage(statusDetail)
                        })
                    }
                }
            }

            override fun error(errorCode: Int, serialNum: Int) {
                loginResult.postValue(LoginAuthState().apply {
                    status = 20
                    isSuccess = false
                    statusDetail = errorCode
                    message = SkyLoginManager.getLoginErrorMessage(20, errorCode)
                })
            }
        })
    }

    /**
     * Links the third-party code to the account already logged in through authData and posts the
     * combined result to loginResult with status 20.
     */
    fun bindWxAccount(
        appId: String,
        wxCode: String,
        authData: AuthData
    ) {
        val currentRepo = repository
        val req = WxBindingRequest().apply {
            this.appId = appId
            code = wxCode
            // The session ID and the account ID from authData fill the login-name and password
            // fields of the bind request, with authType 2.
            authLoginName = authData.sessionId
            authPwd = authData.AccountID.toString()
            // NetworkUtils.getIPAddress(true) requests the device's IPv4 address.
            fromIp = NetworkUtils.getIPAddress(true)
            authType = 2
            val paramsJson = JSONObject()
            // The device fingerprint is wrapped in a JSON object and sent as a string in params.
            // The cached device ID and the configured terminal type go alongside it.
            paramsJson["deviceFingerprint"] = DeviceId.getFingerprint(LoginModule.context, 20)
            params = paramsJson.toJSONString()
            diskId = DeviceId.getCachedDeviceId(LoginModule.context)
            terminalType = SkyInitApi.config.terminalType
        }
        currentRepo.bindWechat(req, object : IRequestCall<ThirdResponse> {
            override fun call(info: ThirdResponse) {
                // Any non-zero retCode fails with the server's code and auth message. A zero code
                // without a sessionId fails with -1 and an empty message.
                if (info.retCode.toInt() != 0) {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 20
                        isSuccess = false
                        statusDetail = info.retCode.toInt()
                        message = SkyLoginManager.getAuthErrorMessage(statusDetail)
                    })
                } else if (info.getRetValue()?.sessionId == null) {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 20
                        isSuccess = false
                        statusDetail = -1
                        message = ""
                    })
                } else {
                    // On success authData stays the phone-login data, while sessionToken and
                    // thirdAuthInfo come from the bind reply.
                    loginResult.postValue(LoginAuthState().apply {
                        status = 20
                        isSuccess = true
                        this.authData = authData
                        isPending = true
                        sessionToken = info.getRetValue()?.sessionId ?: ""
                        thirdAuthInfo = info.getRetValue()
                    })
                }
            }

            override fun error(errorCode: Int, serialNum: Int) {
                loginResult.postValue(LoginAuthState().apply {
                    status = 20
                    isSuccess = false
                    statusDetail = errorCode
                    message = SkyLoginManager.getLoginErrorMessage(20, errorCode)
                })
            }
        })
    }

    /**
     * Two-step flow: logs in by phone code through repository.loginByEmail, then binds the
     * third-party code to that account. Failures in the first step post status 1, and failures in
     * the bind step post status 20.
     */
    fun loginWxWithPhone(
        appId: String,
        wxCode: String,
        phoneNumber: String,
        verifyCode: String,
        otherParam: Map<String, String>
    ) {
        // 提取国家码
        val cc = getNormalizedCountryCode()
        repository.loginByEmail(cc, verifyCode, phoneNumber, otherParam, object : LoginResultCallback {
            override fun onSuccess(authData: AuthData?) {
                // Only a null authData stops the chain here. A non-null value is handed to
                // bindWxAccount, which posts the final result.
                if (authData == null) {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 1
                        isSuccess = false
                        statusDetail = -1
                        message = ""
                    })
                } else {
                    bindWxAccount(appId, wxCode, authData)
                }
            }
            override fun onFailure(errorCode: Int) {
                loginResult.postValue(LoginAuthState().apply {
                    status = 1
                    isSuccess = false
                    statusDetail = errorCode
                    message = SkyLoginManager.getLoginErrorMessage(1, errorCode)
                })
            }
        })
    }

    /**
     * Checks the plain password against the configured rule through PasswordChecker and posts the
     * checker's code and message with the hash and ticket; isSuccess is not set on this state. A
     * checker error is reported as the fixed code -999 with the network-failure text.
     */
    fun changePassword(password: String, passwordMd5: String, ticket:String) {
        PasswordChecker.checkPasswordStrength(password, LoginModule.loginSupportConfig.accountLoginConfig.passwordRule, object : IRequestCall<BaseResponse> {
            override fun call(res: BaseResponse) {
                changePwdResult.postValue(VerifyState().apply {
                    errorCode = res.code
                    responseMsg = res.message
                    this.passwordMd5 = passwordMd5
                    this.ticket = ticket
                })
            }

            override fun error(errorCode: Int, serialNum: Int) {
                changePwdResult.postValue(VerifyState().apply {
                    this.errorCode = -999
                    responseMsg = LoginLanguage.getResString(StringResourceIds.network_connection_failed)
                })
            }
        })
    }

    // ========== 辅助方法 ==========
    /**
     * 将手机账号的国家码规范化为纯数字格式（去掉 +、前缀零等）。
     */
    fun getNormalizedCountryCode(): String {
        // Longer prefixes are tested first so "+0086" is not caught by the plain "+" branch.
        // Examples: "+0086", "+086", "0086" and "086" all give "86", "+44" gives "44", and "0044"
        // matches no branch and is returned unchanged. A null LiveData value falls back to "0086",
        // which becomes "86".
        val rawCn = countryCode.value ?: "0086"
        return when {
            rawCn.startsWith("+0086") -> rawCn.replaceFirst("+00", "")
            rawCn.startsWith("+086") -> rawCn.replaceFirst("+0", "")
            rawCn.startsWith("+") -> rawCn.replaceFirst("+", "")
            rawCn.startsWith("0086") -> rawCn.replaceFirst("00", "")
            rawCn.startsWith("086") -> rawCn.replaceFirst("0", "")
            else -> rawCn
        }
    }

    /**
     * 拼接发送目标：邮箱直接返回，手机号需要拼上国家码前缀。
     */
    fun buildSendTo(isEmail: Boolean, strInputText: String): String {
        if (isEmail) return strInputText
        val cn = getNormalizedCountryCode()
        // Codes already starting with 00 or 86 are kept as they are; other codes get a 00 prefix.
        // With input "12345": code "86" gives "8612345", "44" gives "004412345", and "0044" also
        // gives "004412345". No separator is inserted.
        val prefix = if (cn.startsWith("00") || cn.startsWith("86")) cn else "00$cn"
        return "$prefix$strInputText"
    }

    /**
     * Password login posts to loginResult with status 5. Unlike phone-code login, success sets
     * isPending to false.
     */
    fun loginByPassword(inputPhoneNumber: String, passwordMd5: String, otherParam: Map<String, String>) {
        // 提取国家码
        val cc = getNormalizedCountryCode()

        // 按配置为非中国区号的手机号拼接国家码
        val phoneNumber = if (LoginModule.loginSupportConfig.accountLoginConfig.isAppendAreaCode
            && !cc.startsWith("86") && !cc.startsWith("0086")
        ) {
            // With isAppendAreaCode on and a code not starting with 86, the number is prefixed:
            // code "44" and input "12345" send "4412345", while code "86" sends "12345" as typed.
            // The country code is also passed separately as the first argument.
            cc + inputPhoneNumber
        } else {
            inputPhoneNumber
        }

        repository.loginByMobile(cc, phoneNumber, passwordMd5, otherParam, object : LoginResultCallback {
            override fun onSuccess(authData: AuthData?) {
                if (authData?.sessionId == null) {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 5
                        isSuccess = false
                        statusDetail = -1
                        message = ""
                    })
                } else {
                    loginResult.postValue(LoginAuthState().apply {
                        status = 5
                        isSuccess = true
                        this.authData = authData
                        isPending = false
                        sessionToken = authData.sessionId
                    })
                }
            }
            override fun onFailure(errorCode: Int) {
                loginResult.postValue(LoginAuthState().apply {
                    status = 5
                    isSuccess = false
                    statusDetail = errorCode
                    message = SkyLoginManager.getLoginErrorMessage(5, errorCode)
                })
            }
        })
    }


    /**
     * 发送短信/邮箱验证码
     *
     * @param isEmail 是否是邮箱验证码
     * @param phoneOrEmail 输入的手机号或邮箱号
     * @param resultToken 验证码校验参数
     * @param terminalType 可选的终端类型，null 时使用默认终端类型
     */
    fun sendSmsOrEmailCode(
        isEmail: Boolean,
        phoneOrEmail: String,
        resultToken: String?,
        terminalType:String?
    ) {
        // One SmsMessage28236 serves both channels: sendType 2 with the email template, or 1 with
        // the SMS template. Each template is chosen by LoginLanguage.pick from its Cn and En
        // config values.
        val smsMsg = SmsMessage28236().apply {
            verifyCodeType = "02"
            verifyCodeLength = LoginModule.smsCustomConfig.verifyCodeLength

            if (isEmail) {
                sendType = 2
                templateCode = LoginLanguage.pick(LoginModule.smsCustomConfig.emailTypeCn, LoginModule.smsCustomConfig.emailTypeEn)
            } else {
                sendType = 1
                templateCode = LoginLanguage.pick(LoginModule.smsCustomConfig.smsTypeCn, LoginModule.smsCustomConfig.smsTypeEn)
            }

            // sendTo goes through buildSendTo, so a phone gets its country prefix and an email is
            // sent as typed. A null terminalType falls back to the configured default.
            sendTo = buildSendTo(isEmail, phoneOrEmail)
            this.terminalType = terminalType?:SkyInitApi.config.terminalType
            templateParams = "{}"
            captchaParams = resultToken
            // The current user ID from SkyProcessor is attached as extra data on the request.
            setExtraUserId(SkyProcessor.getInstance().userId.toString())
        }

        repository.sendSmsCode(smsMsg, object : IRequestCall<Short> {
            override fun call(code: Short) {
                // sendSmsCode reports success as 1, while sendSms in sendLoginSmsCode reports it
                // as 0.
                if (code.toInt() == 1) {
                    smsResult.postValue(VerifyState().apply {
                        isSuccess = true
                        errorCode = 0
                        isEmailMode = isEmail
                        this.phoneOrEmail = phoneOrEmail
                        responseMsg = ResourceUtils.getString(ResIds.login_sms_send_success)
                    })
                } else {
                    // Before the generic failure is posted, each failure is traced with the input,
                    // the code, its mapped SMS error message and the captcha token.
                    SkyLogTrace.log("新设备验证失败: phone=$phoneOrEmail errorCode=${code.toInt()} msg=${SkyLoginManager.getSmsErrorMessage(code.toInt())} resultToken=$resultToken")
                    smsResult.postValue(VerifyState().apply {
                        isSuccess = false
                        errorCode = code.toInt()
                        isEmailMode = isEmail
                        this.phoneOrEmail = phoneOrEmail
                        responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                    })
                }
            }

            override fun error(errorCode: Int, serialNum: Int) {
                smsResult.postValue(VerifyState().apply {
                    isSuccess = false
                    // Transport errors are replaced by the fixed code -9999, so the original
                    // errorCode is not passed on.
                    this.errorCode = -9999
                    isEmailMode = isEmail
                    this.phoneOrEmail = phoneOrEmail
                    responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                })
            }
        })
    }

    /**
     * Sends a login code to a phone using one of two request formats, chosen by enable28236. Both
     * formats post to smsResult with the raw mobile as phoneOrEmail, and their success states set
     * no errorCode or message.
     */
    fun sendLoginSmsCode(mobile: String, captchaParams: String?, terminalType: String?) {
        if (LoginModule.smsCustomConfig.enable28236) {
            val msg = SmsMessage28236().apply {
                verifyCodeType = "00"
                verifyCodeLength = LoginModule.smsCustomConfig.verifyCodeLength
                sendType = 1
                // This path prefixes the number through buildSendTo. The other path sends the raw
                // number and puts the normalized country code in intAreaCode.
                sendTo = buildSendTo(false, mobile)
                val realTerminalType = terminalType?:SkyInitApi.config.terminalType
                this.terminalType = realTerminalType
                SkyLogTrace.log("短信登录发验证码 terminalType: $realTerminalType")
                templateCode = LoginLanguage.pick(LoginModule.smsCustomConfig.smsTypeCn, LoginModule.smsCustomConfig.smsTypeEn)
                // The template parameters here are "{verifycode}", while the generic and reset
                // sends use "{}".
                templateParams = "{verifycode}"
                this.captchaParams = captchaParams
            }

            repository.sendSmsCode(msg, object : IRequestCall<Short> {
                override fun call(code: Short) {
                    if (code.toInt() == 1) {
                        smsResult.postValue(VerifyState().apply {
                            phoneOrEmail = mobile
                            isSuccess = true
                        })
                    } else {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = false
                            errorCode = code.toInt()
                            responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                            phoneOrEmail = mobile
                        })
                    }
                }

                override fun error(errorCode: Int, serialNum: Int) {
                    smsResult.postValue(VerifyState().apply {
                        isSuccess = false
                        this.errorCode = errorCode
                        responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                        phoneOrEmail = mobile
                    })
                }
            })
        } else {
            val msg = SendSMSMessage().apply {
                intAreaCode = getNormalizedCountryCode()
                sendTo = mobile
                this.terminalType = terminalType?:SkyInitApi.config.terminalType
                verifyCodeLength = LoginModule.smsCustomConfig.verifyCodeLength

                // keys and values are parallel arrays, so keys[i] names values[i]. Without a
                // captcha there are two pairs; with one, captchaParams is appended as the third
                // pair.
                if (captchaParams == null) {
                    val sms = LoginModule.smsCustomConfig
                    keys = arrayOf("templatecode", "content")
                    values = arrayOf(
                        LoginLanguage.pick(sms.smsTypeCn, sms.smsTypeEn),
                        LoginLanguage.pick(sms.smsLoginContentCn, sms.smsLoginContentEn)
                    )
                } else {
                    val captchaValue: String = captchaParams
                    val sms = LoginModule.smsCustomConfig
                    keys = arrayOf("templatecode", "content", "captchaParams")
                    values = arrayOf(
                        LoginLanguage.pick(sms.smsTypeCn, sms.smsTypeEn),
                        LoginLanguage.pick(sms.smsLoginContentCn, sms.smsLoginContentEn),
                        captchaValue
                    )
                }
            }

            repository.sendSms(msg, object : IRequestCall<Short> {
                override fun call(s: Short) {
                    // Success on this path is 0, the opposite of sendSmsCode's 1.
                    if (s.toInt() == 0) {
                        smsResult.postValue(VerifyState().apply {
                            phoneOrEmail = mobile
                            isSuccess = true
                        })
                    } else {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = false
                            errorCode = s.toInt()
                            responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                            phoneOrEmail = mobile
                        })
                    }
                }

                override fun error(errorCode: Int, serialNum: Int) {
                    smsResult.postValue(VerifyState().apply {
                        isSuccess = false
                        this.errorCode = errorCode
                        // Transport errors on this path post an empty message instead of the
                        // send-failure text.
                        responseMsg = ""
                        phoneOrEmail = mobile
                    })
                }
            })
        }
    }

    /**
     * Sends the reset-password code after sendVerifyCode has found the account. match must hold
     * the account ID and at least one ticket, because tickets[0] is read directly. The request
     * format follows enable28236, and success posts the account ID and the ticket to smsResult.
     */
    internal fun sendResetPasswordCode(
        isEmail: Boolean,
        strInputText: String,
        captchaParams: String?,
        match: AccountExistResponse
    ) {
        if (LoginModule.smsCustomConfig.enable28236) {
            // ========== 28236 短信/邮箱重置密码验证 ==========
            val smsMsg = SmsMessage28236().apply {
                verifyCodeType = "03"
                verifyCodeLength = LoginModule.smsCustomConfig.verifyCodeLength

                if (isEmail) {
                    sendType = 2
                    // Templates come from the reset-specific getters rather than
                    // LoginLanguage.pick. The terminal type here is always the configured default.
                    templateCode = LoginModule.smsCustomConfig.getRestPasswordEmailType()
                } else {
                    sendType = 1
                    templateCode = LoginModule.smsCustomConfig.getRestPasswordSmsType()
                }

                sendTo = buildSendTo(isEmail, strInputText)
                terminalType = SkyInitApi.config.terminalType
                templateParams = "{}"
                this.captchaParams = captchaParams
                // The account ID and the first ticket are attached as extra data, and the same
                // ticket is posted on success.
                setExtraTicket(match.accountId.toString(), match.tickets[0])
            }

            repository.sendSmsCode(smsMsg, object : IRequestCall<Short> {
                override fun call(code: Short) {
                    if (code.toInt() == 1) {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = true
                            errorCode = 0
                            isEmailMode = isEmail
                            phoneOrEmail = strInputText
                            accountId = match.accountId
                            ticket = match.tickets[0]
                            responseMsg = ResourceUtils.getString(ResIds.login_sms_send_success)
                        })
                    } else {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = false
                            isEmailMode = isEmail
                            phoneOrEmail = strInputText
                            errorCode = code.toInt()
                            responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                        })
                    }
                }

                override fun error(errorCode: Int, serialNum: Int) {
                    smsResult.postValue(VerifyState().apply {
                        isSuccess = false
                        isEmailMode = isEmail
                        phoneOrEmail = strInputText
                        this.errorCode = errorCode
                        responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                    })
                }
            })

        } else {
            // ========== 重置密码短信验证 ==========
            val smsMessage = ResetPwdSmsMessage().apply {
                accountId = match.accountId
                // The ticket and captcha are set through setVerifyTicket; on success the ticket is
                // read back from smsMessage.ticket.
                setVerifyTicket(match.tickets[0], captchaParams)

                if (isEmail) {
                    // sendVerifyType uses the same 1 and 2 constants as checkResetPwdVerifyCode.
                    sendVerifyType = emailVerifyType
                } else {
                    sendVerifyType = smsVerifyType
                }
            }

            repository.sendResetPwdSms(smsMessage, object : IRequestCall<BaseResponse> {
                override fun call(response: BaseResponse) {
                    // This path treats BaseResponse code 0 as success; any other code is posted as
                    // the error.
                    if (response.code == 0) {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = true
                            errorCode = 0
                            isEmailMode = isEmail
                            phoneOrEmail = strInputText
                            accountId = smsMessage.accountId
                            ticket = smsMessage.ticket
                            responseMsg = ResourceUtils.getString(ResIds.login_sms_send_success)
                        })
                    } else {
                        smsResult.postValue(VerifyState().apply {
                            isSuccess = false
                            isEmailMode = isEmail
                            phoneOrEmail = strInputText
                            errorCode = response.code
                            responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                        })
                    }
                }

                override fun error(errorCode: Int, serialNum: Int) {
                    smsResult.postValue(VerifyState().apply {
                        isSuccess = false
                        isEmailMode = isEmail
                        phoneOrEmail = strInputText
                        this.errorCode = errorCode
                        responseMsg = ResourceUtils.getString(ResIds.login_send_sms_or_email_verifycode_fail)
                    })
                }
            })
        }
    }
}
