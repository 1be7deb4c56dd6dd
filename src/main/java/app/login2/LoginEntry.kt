package app.login2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import app.contacts.UrlConfig
import app.login.res.LoginApi
import app.login.session.SessionCallback
import app.net.NetworkManager
import app.util.SpUtil
import app.startup.ActivityStack
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.AuthData
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity
import com.selmetix.wfc.enterprise.activity.SplashActivity
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative
import com.selmetix.wfc.enterprise.login.ui.SwitchAccountActivity
import login.agreement.AgreementMeta
import login.config.model.LoginTypeItem
import login.flow.JumpListener
import login.flow.LoginFlowCallback
import login.page.LoginParams
import login.wechat.WeChatAuth
import org.json.JSONObject
import sky.client.SkyRequestInfo

/**
 * 登录模块入口：应用启动时初始化登录模块，给网页和应用提供登出、切换账号等入口
 */
object LoginEntry {

    /**
     * 应用配置初始化时调用：初始化 LoginApi，设置登录流程回调，并让 LoginManager 监听 Sky 状态
     */
    fun init(context: Context, config: SkyRequestInfo) {
        LoginApi.initialize(context.applicationContext as Application, config, false)
        LoginApi.setJumpRouter(flowCallback)
        // 登录模块的 Sky 状态监听：自动登录失败时打开登录页，登录后上报隐私协议授权
        LoginApi.setSkyLoginCallback(object : SessionCallback {
            override fun onStateChanged(oldState: Int, newState: Int) {}
        })
        applySettings(context.resources)
        WeChatAuth.initialized = true
        SkyInitApi.addSkyListener(LoginManager)
        // 被踢出登录时回到登录页
        SkyProcessor.getInstance().registerListener(LoginManager)
    }

    /**
     * 本应用的登录设置（res/values/strings_login.xml）：密码页上列出的登录方式、一键登录与微信的 appId、
     * 人机校验页面、重置密码的规则，以及协议页面的地址（站点的协议页，UrlConfig）
     */
    private fun applySettings(res: Resources) {
        LoginApi.changeLoginSupportConfig { config ->
            val names = res.getStringArray(R.array.login_way_names)
            val icons = res.obtainTypedArray(R.array.login_way_icons)
            res.getIntArray(R.array.login_ways).forEachIndexed { i, type ->
                config.loginTypeItems[type] = LoginTypeItem(type, names[i], icons.getResourceId(i, 0), i)
            }
            icons.recycle()
            config.oneKeyLoginConfig.appId = res.getString(R.string.login_onekey_app_id)
            config.wxConfig.appId = res.getString(R.string.login_wechat_app_id)
            config.accountLoginConfig.needPwdRuleCheck = res.getBoolean(R.bool.login_need_pwd_rule_check)
            config.accountLoginConfig.pwdComplexity = res.getInteger(R.integer.login_pwd_complexity)
            config.accountLoginConfig.pwdComplexityRegex = res.getString(R.string.login_pwd_complexity_regex)
        }
        LoginApi.verifyConfig.url = res.getString(R.string.login_captcha_url)
        LoginApi.changeAgreementConfig { config ->
            config.userAgreementMata.url = UrlConfig.agreementUrl
            config.userPrivacyMata.url = UrlConfig.privacyUrl
            // Sky 服务给出新版本时的隐私页地址前缀
            val privacyHost = res.getString(R.string.agreement_privacy_host)
            config.testPrefixHost = privacyHost
            config.m_prefixHost = privacyHost
            config.t_prefixHost = privacyHost
            // 与 Sky 服务同步隐私协议版本，上报授权与撤回
            config.enableSdkUpdateAgreement = true
        }
    }

    fun destroy() {
        NetworkManager.getInstance().unregisterListener(LoginManager)
    }

    fun getSessionId(): String = SkyProcessor.getInstance().sessionId

    /** 登出并回到登录页 */
    fun logoutToLogin() {
        LoginApi.logout()
        LoginManager.clearLoginCache()
        LoginManager.openLoginPageAsync()
    }

    /** 切换站点后重置登录缓存与 Sky 连接 */
    fun reset() {
        LoginManager.clearLoginCache()
        LoginApi.resetSky()
    }

    fun saveUserType(phone: String, userType: String) {
        SpUtil.getInstance().putString("userType", userType)
        SpUtil.getInstance().putString("userTypePhone", phone)
    }

    /** 打开切换账号页面 */
    fun startSwitchAccountAsync(userType: String?) = ThreadUtils.runOnUiThread {
        val topActivity = ActivityStack.getTopActivity() ?: return@runOnUiThread
        val intent = Intent(topActivity, SwitchAccountActivity::class.java)
        intent.putExtra("userType", userType)
        topActivity.startActivity(intent)
    }

    private val flowCallback = object : LoginFlowCallback {
        // 连续点击 logo 进入隐藏设置
        override fun onLoginInit(context: Context, extra: Bundle?) {
            context.startActivity(Intent(context, DevHideSettingsActivity::class.java))
        }

        // 登录成功（onCreateLoginActivity 与设备验证后均到此），关闭登录页回到之前的页面
        override fun onLoginStarted(camera: Context, extra: Bundle?) {
            if (camera is Activity) {
                camera.setResult(Activity.RESULT_OK)
                camera.finish()
            }
        }

        override fun onFlowJump(jump: JumpListener, nowPage: Int, loginParams: LoginParams?) {
            jump.onJumpFinished(loginParams ?: LoginParams())
        }

        // 需要重新登录时打开登录页
        override fun onLoginFinished(camera: Context, success: Boolean, newVersion: Int, loginParams: LoginParams?) {
            val intent = Intent(camera, LoginActivityNative::class.java)
            loginParams?.let { intent.putExtras(it.getBundle()) }
            if (camera !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            camera.startActivity(intent)
        }

        // 未登录时协议在应用自己的协议页面展示；已登录时留给登录模块的页面（可撤回同意）
        override fun handleMetaPage(context: Context, meta: AgreementMeta, signPosition: Boolean, bundle: Bundle?): Boolean {
            val top = ActivityStack.getTopActivity()
            if (signPosition || top == null) return false
            SplashActivity.showAgreement(top, JSONObject().put("url", meta.getUrlWithLang()), if (meta.id == 1) 1 else 2)
            return true
        }

        override fun onTokenChanged(token: String?) {
            LoginManager.sessionToken = token ?: ""
        }

        override fun onAuthSuccess(jumpListener: JumpListener, next_page: Int, loginResult: AuthData?, loginParams: LoginParams?) {
            jumpListener.onJumpFinished(loginParams ?: LoginParams())
        }
    }
}
