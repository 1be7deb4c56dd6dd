/*
 * Acts as the process-wide entry point for the login module, holding shared configuration, the
 * host's session callback and a single navigation router. `initialize` must run first. It stores
 * the Application, starts the app and Sky layers, and creates the default config objects. Reading
 * any `lateinit` config before that throws `UninitializedPropertyAccessException`. The fluent
 * setters install the language, theme, router and session callback. The navigation methods pass
 * work to `jumpRouter` and fall back to doing nothing, returning false, or finishing the listener
 * with empty `LoginParams`. Sky session events arrive through `skyStatusListener`, which forwards
 * them to the host callback and takes over failed auto-logins itself.
 */
package app.login.res

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.bridge.AppContext
import app.callback.ValueReceiver
import app.login.click.LoginLogger
import login.page.LoginParams
import login.model.CountryState
import login.flow.JumpListener
import login.flow.LoginFlowCallback
import login.agreement.AgreementManager
import login.agreement.AgreementMeta
import login.config.dialogview.DialogViewProvider
import login.config.model.CaptchaUrlConfig
import login.config.model.LoginSupportConfig
import app.login.status.LoginLanguage
import app.login.status.StatusCodes
import app.login.session.ResultCallback
import app.login.session.SessionCallback
import app.login.session.SkyLoginManager
import app.net.state.NetState
import app.device.DeviceId
import app.startup.ActivityStack
import sky.client.SkyRequestInfo
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.login.agreement.ui.AgreementWebViewActivity
import com.selmetix.login.constant.model.AgreementConfig
import com.selmetix.login.constant.model.CommonConfig
import com.selmetix.login.constant.model.SmsCustomConfig
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.function.LoginUserAction
import com.selmetix.login.ui.BaseLoginProxy
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.AuthData
import app.bridge.AppInitializer
import java.util.LinkedHashMap

@SuppressLint("StaticFieldLeak")
object LoginApi {
    /**
     * Set only by `initialize`, and used as the fallback context when no activity is on the stack.
     */
    lateinit var context: Application
    /**
     * Host callback that receives forwarded Sky events; while it is null, those events are
     * dropped.
     */
    private var skyLoginCallback: SessionCallback? = null
    /**
     * Single navigation router; when it is null, most navigation methods here become no-ops or
     * return false.
     */
    private var jumpRouter: LoginFlowCallback? = null
    /**
     * Set at the start of `initialize`, so any later call to `initialize` returns immediately and
     * keeps the first configuration.
     */
    private var initialized: Boolean = false
    private var supportMoreLanguage = false
    private var smsCustomConfigField: SmsCustomConfig? = null

    /**
     * Created empty by `initialize` and keyed by theme type; `getDialogBuilder` returns null for a
     * theme with no entry.
     */
    lateinit var dialogBuilderMap: MutableMap<Int, DialogViewProvider>
    lateinit var countryCodeConfig: CountryState
    lateinit var verifyConfig: CaptchaUrlConfig
    lateinit var commonConfig: CommonConfig
    lateinit var agreementConfig: AgreementConfig
    /**
     * When no value is stored, each read builds a new default instance.
     */
    val smsCustomConfig: SmsCustomConfig
        get() = smsCustomConfigField ?: SmsCustomConfig()

    /**
     * Queries Sky on every access rather than caching the session state.
     */
    val isSkyLoggedIn: Boolean
        get() = SkyProcessor.isSessionReady()

    val isSupportMoreLanguage: Boolean
        get() = supportMoreLanguage

    fun resetLoginProxy() {
        BaseLoginProxy.reset()
    }

    fun logout() {
        LoginLogger.logInfo(" logout 用户登出")
        SkyLoginManager.logout()
    }

    /**
     * Always sends a generic `loginAction` event carrying the cached device id and the session
     * token, then a type-specific event for codes 1, 2, 5 and 20. For example, `loginType` 20
     * sends `loginAction` followed by `wxLogin`, while code 3 sends only `loginAction`.
     */
    fun reportLoginAction(loginType: Int, fragmentParam: LoginParams) {
        LoginUserAction.openFunction(
            "loginAction",
            "deviceId" to DeviceId.getCachedDeviceId(context),
            "uuid" to SkyProcessor.getInstance().getSessionToken()
        )
        if (loginType == 1) {
            LoginUserAction.openFunction(
                "phoneNumberLogin"
            )
        } else if (loginType == 2) {
            LoginUserAction.openFunction(
                "oneKeyLogin"

            )
        } else if (loginType == 5) {
            LoginUserAction.openFunction(
                "accountLogin"
            )
        } else if (loginType == 20) {
            LoginUserAction.openFunction(
                "wxLogin"
            )
        }
    }


    lateinit var loginSupportConfig: LoginSupportConfig

    /**
     * 监听 Sky 状态的变化，需要自行进行处理
     * @param skyLoginCallback SessionCallback
     */
    @SuppressLint("StaticFieldLeak")
    fun setSkyLoginCallback(skyLoginCallback: SessionCallback): LoginApi {

        // Stores the host callback, but Sky is given the internal listener so this object can
        // intercept events before forwarding them; calling again replaces the host callback.
        this.skyLoginCallback = skyLoginCallback
        //添加用户侧Sky状态变化回调监听
        SkyLoginManager.setListener(skyStatusListener)
        return this
    }

    fun triggerFunction(funKey: String, params: HashMap<String, String>) {
        jumpRouter?.onLoginEvent(funKey, params)
    }

    /**
     * 设置国际化语言
     */
    fun setLanguage(
        languageStr: String,
        isSupportMoreLanguage: Boolean,
        resContext: Context
    ): LoginApi {
        // Throws only when `AppContext` is enabled and `initialize` has not run; with it disabled,
        // the language can be set before initialization.
        if (AppContext.isEnabled() && !initialized) {
            throw Exception(" LoginApi 未初始化 ")
        }
        LoginLanguage.setLanguage(languageStr)
        supportMoreLanguage = isSupportMoreLanguage
        // Replaces the resource context, which also makes the `AppContext.resContext == null`
        // branch in `initialize` skip its own setup.
        AppContext.updateResContext(resContext)
        LoginLogger.logInfo(" setLanguage 设置语言 languageStr= " + languageStr + "， isSupportMoreLanguage=" + isSupportMoreLanguage)
        return this
    }

    /**
     * 设置唯一的跳转入口
     * @param jumpRouter LoginFlowCallback
     */
    fun setJumpRouter(jumpRouter: LoginFlowCallback): LoginApi {
        this.jumpRouter = jumpRouter
        return this
    }

    /**
     * 配置主题
     * @param themeType Int
     * @param themeMap MutableMap<Int, ThemeConfig>
     */
    fun setThemeConfig(themeType: Int, themeMap: MutableMap<Int, ThemeConfig>): LoginApi {
        ThemeConfig.setThemeType(themeType)
        // Merges into the existing theme map: entries with the same key are overwritten and all
        // other entries are kept.
        ThemeConfig.getThemeMap().putAll(themeMap)
        LoginLogger.logInfo(" setThemeConfig 设置主题 themeType=" + themeType)
        return this
    }

    /**
     * 将三方授权数据交给跳转入口处理
     */
    fun performLogin(
        jumpListener: JumpListener,
        loginSdkType: Int,
        sdkTokenParams: AuthData?,
        fragmentParam: LoginParams
    ) {
        // With no router, the listener is finished with empty `LoginParams` so the caller's flow
        // still completes.
        jumpRouter?.onAuthSuccess(jumpListener, loginSdkType, sdkTokenParams, fragmentParam)
            ?: jumpListener.onJumpFinished(LoginParams())
    }

    fun requestResult(callback: ResultCallback<String>?) {
        SkyLoginManager.autoLogin(callback)
    }

    fun performLoginWithAction(jumpListener: JumpListener, action: Int, params: LoginParams) {
        // The analytics report is sent before routing, even when no router is set.
        reportLoginAction(action, params)
        jumpRouter?.onFlowJump(jumpListener, action, params) ?: jumpListener.onJumpFinished(
            LoginParams()
        )
    }

    fun changeAgreementConfig(resetTask: ValueReceiver<AgreementConfig>): LoginApi {
        // The receiver mutates the shared config in place, and an agreement update check then runs
        // against the changed values.
        resetTask.accept(agreementConfig)
        AgreementManager.startSdkUpdateCheck()
        LoginLogger.logInfo(" changeAgreementConfig agreementConfig=$agreementConfig")
        return this
    }

    fun changeCommonConfig(resetTask: ValueReceiver<CommonConfig>): LoginApi {
        // As with the agreement config, changes apply to the shared instance that other code
        // reads.
        resetTask.accept(commonConfig)
        LoginLogger.logInfo(" 配置commonConfig **** \n $commonConfig")
        return this
    }

    fun changeLoginSupportConfig(resetTask: ValueReceiver<LoginSupportConfig>): LoginApi {
        resetTask.accept(loginSupportConfig)
        return this
    }

    fun resetSky() {
        SkyLoginManager.refreshSession()
    }

    fun getDialogBuilder(themeType: Int): DialogViewProvider? {
        return dialogBuilderMap[themeType]
    }


    fun getJumpRouter(): LoginFlowCallback? {
        return jumpRouter
    }

    fun startAgreementWebView(context: Context, meta: AgreementMeta, bundle: Bundle?) {
        // The router can take over the agreement page by returning true; otherwise the built-in
        // web activity is launched.
        jumpRouter?.let {
            if (it.handleMetaPage(context, meta, isSkyLoggedIn, bundle)) {
                return
            }
        }
        try {
            val intent = Intent(context, AgreementWebViewActivity::class.java)
            intent.putExtra(AgreementWebViewActivity.getNameKey(), meta.title)
            intent.putExtra(
                AgreementWebViewActivity.getUrlKey(), meta.getUrlWithLang()
            )
            // Restricts the intent to this app's own package.
            intent.setPackage(context.packageName)
            intent.putExtra(
                AgreementWebViewActivity.getShowCancelAgreeKey(), isSkyLoggedIn
            )
            context.startActivity(intent)
        } catch (e: Exception) {
            // Launch failures are printed and swallowed, so the caller never sees an exception.
            e.printStackTrace()
        }
    }

    // 是否需要拦截登录
    fun interceptLogin(param: LoginParams): Boolean {
        // Returns true only when a router exists and its `shouldHandleLogin` accepts the params.
        jumpRouter?.takeIf { it.shouldHandleLogin(param) }?.let { return true }
        return false
    }

    fun startLoginWithExtras(context: Context, extras: LoginParams) {
        // Overwrites any fragment type the caller set with the configured login type count before
        // dispatching.
        extras.setFragmentType(loginSupportConfig.loginTypeCount)
        dispatchLogin(context, extras)
    }

    fun dispatchLogin(context: Context, params: LoginParams?) {
        // Forwards to the router with the fixed arguments `false` and `0`; it does nothing when no
        // router is set.
        jumpRouter?.onLoginFinished(context, false, 0, params)
    }

    fun notifyLoginCreated(context: Context, bundle: Bundle?) {
        jumpRouter?.onLoginStarted(context, bundle)
    }

    fun enterMainPage(loginActivity: FragmentActivity, bundle: Bundle?) {
        LoginLogger.logWithTag("登录", "进入主界面")
        jumpRouter?.onCreateLoginActivity(loginActivity, bundle)
    }

    /**
     * 检查是否支持登录，[true] 支持登录
     *  [false] 不支持登录
     * @param context Context
     * @return Boolean
     */
    fun checkLoginSupported(context: Context): Boolean {
        // Reports login as unsupported when no router is set.
        return jumpRouter?.canStartLogin(context) ?: false
    }

    fun initialize(
        context: Application,
        skyRequestInfo: SkyRequestInfo,
        overrideEnabled: Boolean
    ): LoginApi {
        // Repeated calls return at once, so a different Application or request info passed later
        // is ignored.
        if (initialized) {
            return this
        }
        initialized = true
        this.context = context
        AppInitializer.initialize(context)
        // An existing resource context, for example one set by `setLanguage`, is kept, and
        // `overrideEnabled` is then not applied.
        if (AppContext.resContext == null) {
            AppContext.overrideEnabled = overrideEnabled
            AppContext.updateResContext(context)
        }
        // Sky 未初始化，就进行初始化
        if (!SkyInitApi.isInitialized) {
            // Sky is initialized only once, even if another module has already done so.
            SkyInitApi.init(context, skyRequestInfo)
        }
        // Fresh default configs are created here, and the initialized guard ensures this happens
        // at most once.
        commonConfig = CommonConfig()
        dialogBuilderMap = LinkedHashMap()
        agreementConfig = AgreementConfig()
        countryCodeConfig = CountryState()
        verifyConfig = CaptchaUrlConfig()
        loginSupportConfig = LoginSupportConfig()
        LoginLogger.logInfo(" LoginApi 初始化成功 ****")
        return this
    }


    // 监听用户侧接收 Sky 状态的变化
    private val skyStatusListener: SessionCallback = object : SessionCallback {
        // An auto-login with a positive code is handled here and the host callback is not
        // consulted. The params carry error code 99 and the given result code. If `defaultPage` is
        // a special status, the login type count is used as the fragment type; otherwise
        // `defaultPage` is used. For example, `isAutoLogin` true with code 3 dispatches a login
        // page and returns true, while code 0 defers to the host callback, which defaults to
        // false.
        override fun onInterruptFirstLoginCall(isAutoLogin: Boolean, code: Int): Boolean {
            if (isAutoLogin && code > 0) {
                LoginLogger.logInfo(" onInterruptFirstLoginCall code=$code")
                val value: ContextWrapper? = ActivityStack.current().topContext()
                // Falls back to the Application context when no activity is on top of the stack.
                val fromContext = value ?: context
                val params = LoginParams()
                params.setLoginErrorCode(99)
                params.setLoginResultCode(code)
                if(StatusCodes.isSpecialStatus(loginSupportConfig.defaultPage)){
                    params.setFragmentType(loginSupportConfig.loginTypeCount)
                }else{
                    params.setFragmentType(loginSupportConfig.defaultPage)
                }
                dispatchLogin(fromContext, params)
                return true
            }
            return skyLoginCallback?.onInterruptFirstLoginCall(isAutoLogin, code) ?: false
        }


        override fun onSessionId(sessionId: String) {
            skyLoginCallback?.onSessionId(sessionId)
        }

        override fun onNetWorKStatusChange(status: NetState?, op: Int, ec: Int) {
            skyLoginCallback?.onNetWorKStatusChange(status, op, ec)
        }

        override fun onSkyLoginResp(loginResp: Int) {
            skyLoginCallback?.onSkyLoginResp(loginResp)
            // On response 0, the agreement version is synced after the host has been notified.
            if (loginResp == 0) {
                AgreementManager.syncAgreementVersion()
            }
        }

        override fun onSkySiteChanged(oldServerBlock: SkyServerBlock?, newServerBlock: SkyServerBlock?) {
            skyLoginCallback?.onSkySiteChanged(oldServerBlock, newServerBlock)
        }

        override fun onSkyStatusChange(status: Int, detailMsg: String?) {
            skyLoginCallback?.onSkyStatusChange(status, detailMsg)
        }

        override fun onSpeedStatusChange(status: Int, detailMsg: String?) {
            skyLoginCallback?.onSpeedStatusChange(status, detailMsg)
        }


        override fun onStateChanged(state: Int, event: Int) {
            skyLoginCallback?.onStateChanged(state, event)
        }


    }
}
