package app.login2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.login.res.LoginApi
import app.net.NetworkManager
import app.util.SpUtil
import app.startup.ActivityStack
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.api.data.AuthData
import com.selmetix.wfc.enterprise.activity.DevHideSettingsActivity
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative
import com.selmetix.wfc.enterprise.login.ui.SwitchAccountActivity
import login.flow.JumpListener
import login.flow.LoginFlowCallback
import login.page.LoginParams
import login.wechat.WeChatAuth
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
        WeChatAuth.initialized = true
        SkyInitApi.addSkyListener(LoginManager)
        // 被踢出登录时回到登录页
        SkyProcessor.getInstance().registerListener(LoginManager)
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

        override fun onTokenChanged(token: String?) {
            LoginManager.sessionToken = token ?: ""
        }

        override fun onAuthSuccess(jumpListener: JumpListener, next_page: Int, loginResult: AuthData?, loginParams: LoginParams?) {
            jumpListener.onJumpFinished(loginParams ?: LoginParams())
        }
    }
}
