/*
 * Handles the login paths (password, SMS code, visa token, yimei token and saved session) in one
 * singleton. Each path fills a fresh VisaManager request, hands it to SkyProcessor, and passes the
 * outcome through a private callback wrapper. The wrapper saves or clears the remembered login in
 * AutoLoginManager, which autoLogin later replays. Other requests (SMS codes, account checks,
 * password reset, WeChat) are built as typed RequestBundle subclasses and answered through thin
 * relay callbacks. The object also listens to network and SkyProcessor status, keeps the shared
 * sessionId in step and forwards events to one optional SessionCallback.
 */
package app.login.session

import android.text.TextUtils
import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.loginhelper.data.AccountExistResponse
import com.selmetix.sky.loginhelper.data.BaseResponse
import com.selmetix.sky.loginhelper.data.CheckVerifyCodeResponse
import com.selmetix.sky.loginhelper.data.MobileVerifyModel
import com.selmetix.sky.loginhelper.data.wx.ThirdResponse
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.sky.protocol.processor.RequestBundle
import app.login.LoginResultCallback
import h.k.t.l0.visa.VisaManager
import android.os.SystemClock
import app.login.strings.LoginStringIds
import app.net.NetworkManager
import app.net.ServerNameHolder
import app.net.StringResourceIds
import app.sky.listener.SkyStatusListener
import app.sky.site.SiteManager
import app.trace.log.LogCacheManager
import app.util.ResourceUtils
import app.device.DeviceId
import h.k.t.l0.visa.FlagVisaInfo
import h.k.t.l0.visa.VisaInfo
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.loginhelper.data.ResetPwdRequest
import com.selmetix.sky.loginhelper.data.ResetPwdSmsMessage
import com.selmetix.sky.loginhelper.data.ResetPwdVerifyRequest
import com.selmetix.sky.loginhelper.data.SendSMSMessage
import com.selmetix.sky.loginhelper.data.SkyCheckPhoneRequest
import com.selmetix.sky.loginhelper.data.SmsMessage28236
import com.selmetix.sky.loginhelper.data.wx.WxBindingRequest
import h.k.t.g0.callback.SubscribeHelper
import h.k.t.g0.callback.SubscribeListener
import h.k.t.g0.callback.SubscribeSink
import sky.client.PendingRequest
import sky.client.SkyClient
import sky.protocol.codec.ErrorMessages

/**
 * As a Kotlin object this holds process-wide state: sessionId, the refresh timestamp and the
 * single listener. The nested callback classes read and write that same state.
 */
object SkyLoginManager : SkyStatusListener, SubscribeSink, LoginApi {

  /**
   * Only one SessionCallback is kept. setListener replaces it, and null stops all forwarding;
   * onInterruptFirstLoginCall then answers false.
   */
  private var listener: SessionCallback? = null

  /**
   * SubscribeHelper is applied first, then the listener hears the from/to change. Every range
   * change also clears the stored auto-login data through AutoLoginManager.
   */
  override fun onRange(from: Int, to: Int) {
    SubscribeHelper.applyRange(this, from, to)
    listener?.onStateChanged(from, to)
    AutoLoginManager.clearSession()
  }

  /**
   * These SubscribeSink overrides keep no state of their own; each passes this object and its
   * arguments straight to the matching SubscribeHelper call.
   */
  override fun onListener(listener: SubscribeListener?) {
    SubscribeHelper.applyListener(this, listener)
  }

  override fun onEntry(client: SkyClient?, flag: Int) {
    SubscribeHelper.applyEntry(this, client, flag)
  }

  override fun onSubscribe(client: SkyClient?) {
    SubscribeHelper.applyEntryOnly(this, client)
  }

  override fun onTopicsChanged(requests: MutableList<PendingRequest>?) {
    SubscribeHelper.applyTopics(this, requests)
  }

  override fun flush() {
    SubscribeHelper.applyAll(this)
  }

  /**
   * The init block runs once, on first access to the object. Status callbacks from NetworkManager
   * and SkyProcessor only start after some code has touched SkyLoginManager.
   */
  init {
    NetworkManager.getInstance().registerListener(this)
    SkyProcessor.getInstance().registerListener(this)
  }

  /**
   * visa 登录请求参数
   *
   * @param visaToken
   * visa 登录 token
   * @param userId
   * 用户id
   * @param session
   * 会话id
   * @param otherParam
   * 其他参数
   * @param visaInfo
   */
  private fun fillVisaLoginRequest(
    visaToken: String,
    userId: String,
    session: String,
    otherParam: Map<String, String>,
    visaInfo: VisaInfo
  ) = visaInfo.apply {
    // checked is set here, while postLoginRequest reads request.isChecked to choose between
    // autoLoginAtStart and loginSafe.
    checked = true
    // Type 3 matches the scene number that loginByAccount and autoLogin pass along for this path.
    // AuthDataCallback later saves the token under that number.
    type = 3
    // The same VisaInfo fields carry different values per type. holderName is the visa token here,
    // the mobile for SMS, the yimei token for type 2 and the account for password login.
    holderName = visaToken
    expiryDate = userId
    code = session
    // putAll overwrites any extras key already present with the caller's value.
    extras.putAll(otherParam)
  }


  /**
   * 短信登录请求参数
   *
   * @param mobile
   * 手机号
   * @param verifyCode
   * 验证码
   * @param areaCode
   * 国家区号，去掉 "+"
   * @param otherParam
   * 其他参数
   * @param visaInfo
   */
  private fun fillSmsLoginRequest(
    mobile: String,
    verifyCode: String,
    areaCode: String,
    otherParam: Map<String, String>,
    visaInfo: VisaInfo
  ) = visaInfo.apply {
    type = 1
    holderName = mobile
    // The verification code is carried in issueCountry.
    issueCountry = verifyCode
    // Every '+' is removed, not only a leading one, so "+86" becomes "86".
    countryCode = areaCode.replace("+", "")
    extras.putAll(otherParam)
  }

  private fun fillYimeiRequest(
    yimeiToken: String,
    otherParam: Map<String, String>,
    visaInfo: VisaInfo
  ) = visaInfo.apply {
    type = 2
    holderName = yimeiToken
    // The country code is fixed to "86" whatever region the caller is in. checked is not touched
    // on this path.
    countryCode = "86"
    extras.putAll(otherParam)
  }

  /**
   * 密码登录请求参数
   * @param isAutoLogin
   * true，则是自动登录
   * @param account
   * 手机号或者邮箱
   * @param passwordMd5
   * md5密码
   * @param areaCode
   * 国家区号
   * @param sessionId
   * 会话id
   * @param otherParam
   * 其他参数
   * @param visaInfo
   */
  private fun fillPasswordRequest(
    isAutoLogin: Boolean,
    account: String,
    passwordMd5: String,
    areaCode: String,
    sessionId: String,
    otherParam: Map<String, String>,
    visaInfo: VisaInfo
  ) = visaInfo.apply {
    // This is true only for the autoLogin replay; loginByMobile passes false.
    checked = isAutoLogin
    type = 5
    holderName = account
    passportNo = passwordMd5
    // Unlike the SMS path, the area code is stored unchanged. autoLogin supplies the literal "86".
    countryCode = areaCode
    code = sessionId
    extras.putAll(otherParam)
  }


  /**
   * 会话登录请求参数
   *
   * @param sessionId
   * 会话id
   * @param flagVisaInfo
   */
  private fun fillSessionRequest(sessionId: String, flagVisaInfo: FlagVisaInfo): Any =
    flagVisaInfo.apply {
      // Session login needs only the session id, which goes in code. checked is set as in the visa
      // path.
      count = 1
      code = sessionId
      checked = true
    }


  /**
   * Holds the current session id, or null when logged out. It is written by clearSession,
   * onSkyLoginResp, onSkyStatusChange, AutoLoginCallback and ThirdAuthCallback.
   */
  var sessionId: String? = null
  /**
   * Holds the elapsedRealtime milliseconds of the last accepted refresh. It is monotonic, so
   * wall-clock changes do not affect the throttle.
   */
  private var lastSessionTime: Long = 0L

  // 一秒内只刷新一次
  fun refreshSession() {
    // With no session id there is nothing to refresh.
    if (sessionId == null) {
      return
    }

    // For example, after a refresh at 5000 ms, a call at 5600 ms sees 600 < 1000 and returns,
    // while one at 6000 ms proceeds.
    if (SystemClock.elapsedRealtime() - lastSessionTime < 1000) {
      return
    }

    lastSessionTime = SystemClock.elapsedRealtime()

    // Because clearSession nulls sessionId, any further refreshSession returns at the first check
    // until a status callback brings a new id. logout uses the same clearSession but then calls
    // onRange(0, 0).
    clearSession()
    SkyProcessor.getInstance().onRange(3, 0)
  }

  private fun postLoginRequest(
    scene: Int,
    request: VisaManager,
    callback: LoginResultCallback?
  ) {
    // The scene doubles as the loginType under which AuthDataCallback saves a returned token. This
    // wrapper also clears stored data on positive failure codes.
    val authDataCallback = AuthDataCallback(callback, scene, request)
    // A checked request goes through autoLoginAtStart, and every other request goes through
    // loginSafe.
    if (request.isChecked) {
      SkyProcessor.getInstance().autoLoginAtStart(request, authDataCallback)
    } else {
      SkyProcessor.getInstance().loginSafe(request, authDataCallback)
    }
  }

  /**
   * Clears the in-memory id and, through AutoLoginManager, the stored session together.
   */
  fun clearSession() {
    sessionId = null
    AutoLoginManager.clearSession()
  }

  fun logout() {
    clearSession()

    SkyProcessor.getInstance()
      .onRange(0, 0)
  }


  /**
   * 自动登录
   * 若有密码登录信息使用密码登录，若有visa登录信息则使用visa登录，否则尝试会话登录
   *
   */
  fun autoLogin(callback: ResultCallback<String>?) {
    val logCacheManager = LogCacheManager
    // Opens a log chain under the tag "autoLogin". The branch chosen below and the
    // AutoLoginCallback outcome are then logged under the same tag.
    logCacheManager.newBuilder("autoLogin").apply {
      withPageCache()
      setLimit(1)
      start()
    }
    // The order of preference is stored password, then stored auth token, then bare session id.
    // The first one present wins.
    val lastLoginInfo = AutoLoginManager.session

    // The replay passes isAutoLogin true, so the request is checked and goes to autoLoginAtStart.
    // A null name, hash or session id becomes "" through orEmpty.
    if (lastLoginInfo.hasPwdLogin()) {
      logCacheManager.logAndChain("autoLogin", "pwd 登录")
      postPasswordLogin(
        true,
        "86",
        lastLoginInfo.loginName.orEmpty(),
        lastLoginInfo.pwdMd5.orEmpty(),
        lastLoginInfo.sessionId.orEmpty(),
        lastLoginInfo.others,
        AutoLoginCallback(5, callback)
      )
    } else if (lastLoginInfo.hasAuthLogin()) {
      logCacheManager.logAndChain("autoLogin", "token 登录")
      // Scene 3 is used again, so failures are mapped to messages as for visa login.
      loginByAccount(
        lastLoginInfo.authToken.orEmpty(),
        lastLoginInfo.authUserId.orEmpty(),
        lastLoginInfo.sessionId.orEmpty(),
        lastLoginInfo.others,
        AutoLoginCallback(3, callback)
      )
    } else if (lastLoginInfo.isSessionLogin()) {
      // This is the only replay branch with no log line of its own before posting.
      loginBySession(
        lastLoginInfo.sessionId.orEmpty(),
        AutoLoginCallback(6, callback)
      )
    } else {
      logCacheManager.logAndChain("autoLogin", " 不能自动登录")
      // Code 0 with a fixed text; no request is sent.
      callback?.onFailure(0, "不能自动登录")
    }
  }


  /**
   * 密码登录
   *
   * @param areaCode
   * 国家区号
   * @param account
   * 手机号
   * @param passwordMd5
   * md5密码
   *
   */
  override fun loginByMobile(
    areaCode: String,
    account: String,
    passwordMd5: String,
    otherParam: Map<String, String>,
    callback: LoginResultCallback?
  ) {
    // A manual login sends an empty session id and isAutoLogin false, so loginSafe handles it.
    postPasswordLogin(
      false,
      areaCode,
      account,
      passwordMd5,
      "",
      otherParam,
      callback
    )
  }

  /**
   * visa 登录
   *
   * @param visaToken
   * visa 登录 token
   *
   */
  override fun loginByAccount(
    visaToken: String,
    userId: String,
    session: String,
    otherParam: Map<String, String>,
    callback: LoginResultCallback?
  ) {
    // Each call builds a fresh VisaManager; applyVisaInfo hands its VisaInfo to the fill helper.
    val request = VisaManager()
    request.applyVisaInfo {
      fillVisaLoginRequest(visaToken, userId, session, otherParam, it)
    }
    postLoginRequest(
      3,
      request,
      callback
    )
  }


  override fun loginWithSession(
    yimeiToken: String,
    otherParam: Map<String, String>,
    callback: LoginResultCallback?
  ) {
    val request = VisaManager()
    // Scene and type are 2 for this yimei-token request.
    request.applyVisaInfo {
      fillYimeiRequest(yimeiToken, otherParam, it)
    }
    postLoginRequest(
      2,
      request,
      callback
    )
  }

  /**
   * 短信登录
   *
   * @param areaCode
   * 国家区号
   * @param mobile
   * 手机号
   * @param verifyCode
   * 验证码
   */
  override fun loginByEmail(
    areaCode: String,
    verifyCode: String,
    mobile: String,
    otherParam: Map<String, String>,
    callback: LoginResultCallback?
  ) {
    // The arguments are reordered for fillSmsLoginRequest, whose order is mobile, verifyCode,
    // areaCode. All three are Strings, so a swap would compile and silently store values in the
    // wrong fields.
    val request = VisaManager()
    request.applyVisaInfo {
      fillSmsLoginRequest(mobile, verifyCode, areaCode, otherParam, it)
    }
    postLoginRequest(
      1,
      request,
      callback
    )

  }


  /**
   * 使用会话id登录
   *
   * @param sessionId
   * 会话id
   */
  fun loginBySession(sessionId: String, callback: LoginResultCallback?) {
    val request = VisaManager()
    // Session login fills the FlagVisaInfo through applyFlag, not VisaInfo.
    request.applyFlag {
      fillSessionRequest(sessionId, it)
    }
    postLoginRequest(6, request, callback)
  }


  /**
   * Adapts LoginResultCallback to ResultCallback<String>, yielding the session id. The scene picks
   * the error text on failure.
   */
  private class AutoLoginCallback(
    private val scene: Int,
    private val callback: ResultCallback<String>?
  ) : LoginResultCallback {
    override fun onSuccess(authData: AuthData?) {
      // When authData is null, the id comes from AutoLoginManager's thirdAuthInfo. Either way the
      // shared sessionId is overwritten.
      sessionId = if (authData != null) authData.sessionId else thirdAuthInfo?.sessionId

      // TextUtils.isEmpty treats both null and "" as failure, which is reported as code -1.
      if (TextUtils.isEmpty(sessionId)) {
        LogCacheManager.log("autoLogin", "登录失败")
        onFailure(-1)
        return
      }
      callback?.onSuccess(sessionId!!)
      LogCacheManager.log("autoLogin", "登录成功")
    }

    /**
     * For example, scene 5 with code 1 yields the account_password_error text, while scene 3 with
     * code 1 yields "".
     */
    override fun onFailure(code: Int) {
      callback?.onFailure(code, getLoginErrorMessage(scene, code))
      LogCacheManager.log("autoLogin", "登录失败")

    }
  }

  override fun sendSms(
    smsMessage: SendSMSMessage,
    call: IRequestCall<Short>?
  ) {
    // Every request in this block posts with postRequestBeforeLogin, except bindWechat, which uses
    // postRequest.
    ShortBundle().apply {
      setAppClass(1005)
      setCommandId(642)
      isListResponse(false)
      setOnMainThread(true)
      setRequestData(smsMessage)
      setSkyLog(ServerNameHolder("发送登录验证码"))
      setListener(ShortCallback(call))
    }.postRequestBeforeLogin()
  }


  override fun sendSmsCode(
    smsMessage: SmsMessage28236, call: IRequestCall<Short>?
  ) {
    ShortResultBundle().apply {
      setAppClass(2909)
      setCommandId(28236)
      isListResponse(false)
      // The log label is prefixed with the message's verifyCodeType.
      setSkyLog(ServerNameHolder(smsMessage.verifyCodeType + "-重置密码前/新设备验证/短信登录等发送验证码"))
      setOnMainThread(true)
      setRequestData(smsMessage)
      setListener(ShortResultCallback(call))
    }.postRequestBeforeLogin()
  }


  override fun thirdPartyLogin(
    appId: String, wxToken: String, call: IRequestCall<ThirdResponse>?
  ) {

    // The request data is a five-value vararg: appId, token, local IP, device id and a JSON string
    // holding the device fingerprint.
    ThirdAuthBundle().setAppClass(1381).setCommandId(18045)
      .setRequestData(
        *arrayOf<Any?>(
          appId,
          wxToken,
          NetworkUtils.getIPAddress(!SiteManager.isCurrentIpv6()),
          DeviceId.getDeviceId(SkyInitApi.context),
          JSONObject().apply {
            put("deviceFingerprint", DeviceId.getFingerprint(SkyInitApi.context, 20))
          }.toJSONString()
        )
      )
      .setSkyLog(
        ServerNameHolder(" 微信登录 ")
      )
      .setOnMainThread(true)
      .isListResponse(false)
      .setListener(ThirdAuthCallback(call))
      .postRequestBeforeLogin()

  }

  override fun checkAccountExist(
    account: String,
    terminalType: String?,
    call: IRequestCall<AccountExistResponse>?
  ) {

    AccountExistBundle().apply {
      setAppClass(2909)
      setCommandId(8313)
      isListResponse(false)
      setSkyLog(ServerNameHolder("查询账号是否已存在"))
      setOnMainThread(true)
      setRequestData(SkyCheckPhoneRequest().apply {
        identityCode = account
        // Falls back to the configured terminal type when the caller passes null.
        this.terminalType = terminalType ?: SkyInitApi.config.terminalType // 防止平台类型为空

      })
      setListener(AccountExistCallback(call))
    }.postRequestBeforeLogin()
  }

  /**
   * 新设备验证
   */
  override fun checkMobileVerify(
    receiveMobile: String, verifyCode: String, call: IRequestCall<MobileVerifyModel>?
  ) {
    // The request data is the SkyProcessor account id as a Long, the mobile, the code,
    // SkyProcessor's requestToken2 and an empty trailing string. MobileVerifyCallback turns any
    // retCode other than 1 into an error.
    MobileVerifyBundle()
      .setAppClass(2909)
      .setCommandId(18078)
      .setSkyLog(ServerNameHolder("新设备验证"))
      .setRequestData(
        SkyProcessor.getInstance().accountId.toLong(),
        receiveMobile,
        verifyCode,
        SkyProcessor.getInstance().requestToken2,
        ""
      )
      .setOnMainThread(true)
      .isListResponse(false)
      .setListener(MobileVerifyCallback(call))
      .postRequestBeforeLogin()


  }


  override fun checkResetPwdVerifyCode(
    request: ResetPwdVerifyRequest,
    call: IRequestCall<CheckVerifyCodeResponse>?
  ) {
    // Reset-password code checks, password resets and reset SMS each use their own bundle type
    // with a plain relay callback.
    VerifyCodeBundle().apply {
      setAppClass(2909)
      setCommandId(8315)
      isListResponse(false)
      setOnMainThread(true)
      setRequestData(request)
      setSkyLog(ServerNameHolder("重置密码-短信验证码校验"))
      setListener(VerifyCodeCallback(call))
    }.postRequestBeforeLogin()
  }


  override fun resetPassword(
    request: ResetPwdRequest,
    call: IRequestCall<BaseResponse>?
  ) {
    BaseResponseRequest().apply {
      setAppClass(2909)
      setCommandId(8316)
      isListResponse(false)
      setOnMainThread(true)
      setRequestData(request)
      setSkyLog(ServerNameHolder("密码重置"))
      setListener(BaseCallback(call))
    }.postRequestBeforeLogin()
  }


  override fun sendResetPwdSms(
    smsMessage: ResetPwdSmsMessage,
    call: IRequestCall<BaseResponse>?
  ) {
    BaseResponseBundle().apply {
      setAppClass(2909)
      setCommandId(8314)
      isListResponse(false)
      setSkyLog(ServerNameHolder("重置密码前发送验证码"))
      setOnMainThread(true)
      setRequestData(smsMessage)
      setListener(BaseResponseCallback(call))
    }.postRequestBeforeLogin()
  }

  override fun bindWechat(
    request: WxBindingRequest, call: IRequestCall<ThirdResponse>?
  ) {
    // This is the only request here posted with postRequest rather than postRequestBeforeLogin.
    ThirdResponseBundle().apply {
      setAppClass(1381)
      setCommandId(18046)
      isListResponse(false)
      setSkyLog(ServerNameHolder("绑定微信或其他登录"))
      setOnMainThread(true)
      setRequestData(request)
      setListener(ThirdResponseCallback(call))
    }.postRequest()
  }

  override fun onSkyLoginResp(status: Int) {
    // On status 0 the id is copied from SkyProcessor before forwarding, so the listener sees the
    // updated sessionId. No onSessionId event is raised here.
    if (status == 0) {
      sessionId = SkyProcessor.getInstance().sessionId

    }

    listener?.onSkyLoginResp(status)
  }

  override fun onImSkyStatusChange(status: Int, detailMsg: String?) {

    listener?.onImSkyStatusChange(
      status,
      detailMsg
    )
  }

  /**
   * onSessionId fires only when the id differs from the stored one. For example, null to "abc"
   * fires, while "abc" to "abc" does not. If onSkyLoginResp already stored the id, no event
   * follows.
   */
  override fun onSkyStatusChange(status: Int, detailMsg: String?) {

    if (status == 0) {
      // This local shadows the property, so this.sessionId is needed to reach the stored value.
      val sessionId: String = SkyProcessor.getInstance().sessionId
      if (sessionId != this.sessionId) {
        listener?.onSessionId(sessionId)
      }
      this.sessionId = sessionId
    }

    listener?.onSkyStatusChange(status, detailMsg)
  }


  /**
   * @param isAutoLogin
   * 是否自动登录
   * @param code
   * 错误码
   *
   * @return
   * 未设置监听时为 false
   */
  override fun onInterruptFirstLoginCall(isAutoLogin: Boolean, code: Int): Boolean {
    return listener?.onInterruptFirstLoginCall(isAutoLogin, code) ?: false
  }

  fun setListener(listener: SessionCallback?) {
    this.listener = listener
  }

  /**
   * Read through on every access, with no copy kept here.
   */
  val thirdAuthInfo: ThirdResponse.ThirdAuthInfo?
    get() = AutoLoginManager.thirdAuthInfo

  /**
   * 仅当登录场景在 scenes 中时返回 message，否则返回空串
   */
  private fun filterMessageByScene(scene: Int, scenes: IntArray, message: String): String {
    // For example, scene 3 with scenes [-1, 5] returns "", so the caller gets no text.
    if (scenes.contains(scene)) {
      return message
    }
    return ""
  }

  /**
   * @param scene
   * 登录场景
   * @param code
   * 错误码
   */
  fun getLoginErrorMessage(scene: Int, code: Int): String {
    // An empty string means no message for that scene and code. Codes not listed fall back to
    // ErrorMessages.
    val message = when (code) {
      1, 2 -> filterMessageByScene(
        scene,
        intArrayOf(-1, 5),
        ResourceUtils.getString(StringResourceIds.account_password_error)
      )

      11 -> ResourceUtils.getString(LoginStringIds.login_error_group_account)

      12 -> ResourceUtils.getString(LoginStringIds.login_error_version_too_old)

      // Code 701 picks the SMS cooldown text for scene 1, the password text for scenes -1 and 5,
      // and "" otherwise.
      701 -> if (scene == 1) {
        ResourceUtils.getString(LoginStringIds.cooled_fail_sms)
      } else if (scene in intArrayOf(-1, 5)) {
        ResourceUtils.getString(LoginStringIds.cooled_fail_pwd)
      } else {
        ""
      }

      702 -> filterMessageByScene(
        scene,
        intArrayOf(-1, 1),
        ResourceUtils.getString(LoginStringIds.verifycode_expired)
      )

      801 -> filterMessageByScene(
        scene,
        intArrayOf(-1, 1),
        ResourceUtils.getString(LoginStringIds.verifycode_error)
      )

      // These codes always map to "", whatever the scene.
      802, 803, 804 -> ""

      805 -> filterMessageByScene(
        scene,
        intArrayOf(-1, 1),
        ResourceUtils.getString(LoginStringIds.login_phone_number_invalid)
      )

      100006, 100007 -> ResourceUtils.getString(LoginStringIds.unsafe_tips)

      100008 -> ""

      else -> ErrorMessages.getErrorMessage(code)
    }
    return message
  }

  fun getOneKeyLoginErrorMessage(code: Int): String {
    // Only the codes in this block return text; any other code gives "". The error_2 and error_5
    // texts get the code inserted by String.format.
    return when (code) {
      -50101, -50100, -20207, -20202, -20200, -20106 ->
        String.format(ResourceUtils.getString(LoginStringIds.onekey_login_error_2), code)

      -40302, -40202, -40102, -20203 -> ResourceUtils.getString(LoginStringIds.onekey_login_error_4)

      -40301, -40201, -40101 -> ResourceUtils.getString(LoginStringIds.onekey_login_error_3)

      -20503, -20501, -20490, -20303, -20302, -20208, -20102, -20101 ->
        String.format(ResourceUtils.getString(LoginStringIds.onekey_login_error_5), code)

      -20201 -> ResourceUtils.getString(LoginStringIds.onekey_login_error_6)

      -20105 -> ResourceUtils.getString(LoginStringIds.onekey_login_error_1)

      else -> ""
    }
  }

  fun getSmsErrorMessage(code: Int): String {
    // Codes 401 and 8, 9, 10 share the same text. Any unlisted code gets the generic send-failure
    // text.
    return when (code) {
      0 -> "异常"
      401 -> "参数不正确"
      4021 -> "接口调用超限，冷却一分钟"
      9999 -> "请求超时"
      8, 9, 10 -> "参数不正确"
      4011 -> "终端产品类型不能为空"
      4012 -> "业务区分标识不能为空"
      4013 -> "手机号不能为空"
      4014 -> "短信模板不能为空"
      4015 -> "短信模板参数不能为空"
      4016 -> "验证码长度错误"
      else -> "发送短信失败"
    }
  }

  fun getAuthErrorMessage(retCode: Int): String {
    var msg: String
    // Unlisted codes fall back to ErrorMessages, as in getLoginErrorMessage.
    when (retCode) {
      0 -> {

        msg = ResourceUtils.getString(LoginStringIds.login_success)
      }

      2 -> {

        msg = ResourceUtils.getString(LoginStringIds.visa_openid_unbound)
      }
      3 -> {

        msg = ResourceUtils.getString(LoginStringIds.visa_auth_login_fail)
      }

      6 -> {

        msg = ResourceUtils.getString(LoginStringIds.authorization_fail)
      }

      7 -> {
        msg = "params对应的参数不能为空"
      }

      9 -> {
        msg = "authType：没有对应的绑定方式"
      }

      10 -> {
        msg = "企业微信号没有绑定企业"
      }

      6041 -> {
        msg = "Visa登录用户不存在";
      }


      6042 -> {
        msg = "Visa登录密码错误";
      }


      401 -> {
        msg = "入参参数不正确"
      }

      402 -> {
        msg = "IP地址不能为空"
      }

      403 -> {
        msg = "第三方信息解密失败"
      }

      1009 -> {
        msg = "发送验证码接口错误"
      }

      1011 -> {
        msg = "手机号+终端类型获取账号接口错误"
      }

      401003 -> {
        msg = "登录验证失败"
      }

      401010 -> {
        msg = "校验验证码接口错误"
      }

      301 -> {
        msg = "appId不正确"
      }

      else -> msg = ErrorMessages.getErrorMessage(retCode)
    }
    return msg
  }


  /**
   * 密码登录
   * @param isAutoLogin 是否自动登录
   * @param areaCode 国家区号
   * @param account 登录账号
   * @param passwordMd5 md5密码
   * @param sessionId 会话id
   */
  private fun postPasswordLogin(
    isAutoLogin: Boolean,
    areaCode: String,
    account: String,
    passwordMd5: String,
    sessionId: String,
    otherParam: Map<String, String>,
    callback: LoginResultCallback?
  ) {
    // This mirrors postLoginRequest but branches on isAutoLogin directly. It uses
    // AuthDataMapCallback, which can remember the account and hash when no token comes back.
    val request = VisaManager()
    request.applyVisaInfo {
      fillPasswordRequest(
        isAutoLogin,
        account,
        passwordMd5,
        areaCode,
        sessionId,
        otherParam,
        it
      )
    }
    // The account and hash are kept so a token-less success can still be replayed by autoLogin.
    val authDataRes = AuthDataMapCallback(
      callback,
      otherParam,
      account,
      passwordMd5
    )
    if (isAutoLogin) {
      SkyProcessor.getInstance()
        .autoLoginAtStart(request, authDataRes)
    } else {
      SkyProcessor.getInstance().loginSafe(request, authDataRes)
    }
  }

    /**
     * These empty subclasses fix RequestBundle's type parameter; each request above instantiates
     * one. Two separate classes exist for BaseResponse.
     */
    private class BaseResponseRequest : RequestBundle<BaseResponse>()

    private class MobileVerifyBundle : RequestBundle<MobileVerifyModel>()
    private class BaseResponseBundle : RequestBundle<BaseResponse>()
    private class AccountExistBundle : RequestBundle<AccountExistResponse>()
    private class VerifyCodeBundle : RequestBundle<CheckVerifyCodeResponse>()
    private class ThirdResponseBundle : RequestBundle<ThirdResponse>()
    private class ThirdAuthBundle : RequestBundle<ThirdResponse>()
    private class ShortResultBundle : RequestBundle<Short>()
    private class ShortBundle : RequestBundle<Short>()

    /**
     * The relay callbacks pass success and error through unchanged. A null inner callback drops
     * the result.
     */
    private class BaseCallback(val callback: IRequestCall<BaseResponse>?) :
        IRequestCall<BaseResponse> {
        override fun call(response: BaseResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class BaseResponseCallback(val callback: IRequestCall<BaseResponse>?) :
        IRequestCall<BaseResponse> {
        override fun call(response: BaseResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class AccountExistCallback(val callback: IRequestCall<AccountExistResponse>?) :
        IRequestCall<AccountExistResponse> {
        override fun call(response: AccountExistResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class VerifyCodeCallback(val callback: IRequestCall<CheckVerifyCodeResponse>?) :
        IRequestCall<CheckVerifyCodeResponse> {
        override fun call(response: CheckVerifyCodeResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class ThirdResponseCallback(val callback: IRequestCall<ThirdResponse>?) :
        IRequestCall<ThirdResponse> {
        override fun call(response: ThirdResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class ThirdAuthCallback(val callback: IRequestCall<ThirdResponse>?) :
        IRequestCall<ThirdResponse> {
        /**
         * A null response becomes error(-1, 0). A non-null one always reaches the caller, whatever
         * its retCode.
         */
        override fun call(response: ThirdResponse?) {
            if (response != null) {
                val call = callback
                val retValue = response.getRetValue()
                // State is stored only when retCode is 0 and a value is present; the shared
                // sessionId is overwritten.
                if (response.retCode == 0 && retValue != null) {
                    sessionId = retValue.sessionId
                    if (!TextUtils.isEmpty(retValue.token)) {
                        // The token is saved under loginType 20, with windUserId as text and an
                        // empty session id.
                        AutoLoginManager.saveTokenLogin(
                                20,
                                retValue.token!!,
                                retValue.windUserId.toString(),
                                ""
                        )
                    }
                }
                call?.call(response)
                return
            }
            callback?.error(-1, 0)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class ShortCallback(val callback: IRequestCall<Short>?) : IRequestCall<Short> {

        private fun deliverShort(o: Short) {
            callback?.call(o)
        }

        override fun call(o: Short) {
            deliverShort(o)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class MobileVerifyCallback(val callback: IRequestCall<MobileVerifyModel>?) :
        IRequestCall<MobileVerifyModel> {

        /**
         * Only retCode 1 counts as success. Any other value is sent to error with the retCode as
         * its code; for example, retCode 3 gives error(3, serialNum).
         */
        override fun call2(mobileVerifyModel: MobileVerifyModel?, serialNum: Int) {
            val retCode = mobileVerifyModel!!.retCode
            if (retCode == 1.toShort()) {
                callback?.call2(mobileVerifyModel, serialNum)
            } else {
                callback?.error(retCode.toInt(), serialNum)
            }
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }


    private class ShortResultCallback(val callback: IRequestCall<Short>?) : IRequestCall<Short> {
        private fun deliverShort(value: Short) {
            callback?.call(value)
        }

        override fun call(o: Short?) {
            deliverShort(o!!)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    /**
     * loginType is the scene from postLoginRequest, and visaManager supplies the extras saved with
     * the token.
     */
    private class AuthDataCallback(val callback: LoginResultCallback?, val loginType: Int, val visaManager: VisaManager) : LoginResultCallback {

        override fun onSuccess(authData: AuthData?) {
            authData?.also {
                // A reply without a session id is reported as failure -1, and nothing is saved.
                if (it.sessionId == null) callback?.onFailure(-1)
                else {
                    // Without a token, nothing is stored, but success is still reported.
                    it.token?.also { sessionToken ->
                        AutoLoginManager.saveTokenLogin(loginType, sessionToken, it.UserID.toString(), it.sessionId ?: "", visaManager.current.extras)
                    }
                    callback?.onSuccess(it)
                }
            } ?: callback?.onFailure(-1)
        }

        override fun onFailure(failCode: Int) {
            callback?.onFailure(failCode)
            // Only positive codes wipe the stored login. For example, 701 clears it, while -1
            // keeps it.
            if (failCode > 0) {
                AutoLoginManager.clearSession()
            }
        }
    }

    /**
     * Unlike AuthDataCallback, this wrapper reports success before saving and does not check the
     * session id.
     */
    private class AuthDataMapCallback(val callback: LoginResultCallback?, val params: Map<String, String>?, val account: String?, val password: String?) : LoginResultCallback {

        override fun onSuccess(authData: AuthData?) {
            callback?.onSuccess(authData)

            authData?.also {
                // The token is saved under type 5, the password scene, with the caller's params as
                // extras.
                val success = it.token?.let { token ->
                    AutoLoginManager.saveTokenLogin(5, token, it.UserID.toString(), it.sessionId ?: "", params ?: emptyMap())
                    true
                } ?: false
                // Without a token, the account login is remembered instead
                if (!success)
                    // This remembers the account and password hash, so autoLogin's first branch
                    // can replay them.
                    AutoLoginManager.saveAccountLogin(account!!, password!!, it.sessionId ?: "", params ?: emptyMap())
            } ?: callback?.onFailure(-1)
        }

        override fun onFailure(failCode: Int) {
            callback?.onFailure(failCode)
            // As in AuthDataCallback, only positive failure codes clear the stored login.
            if (failCode > 0) {
                AutoLoginManager.clearSession()
            }
        }
    }
}
