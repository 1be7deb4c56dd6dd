package login.flow

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.selmetix.sky.api.data.AuthData
import java.util.HashMap
import login.agreement.AgreementMeta
import login.page.LoginParams

/**
 * Initial callbacks required for implementation.
 */
interface LoginFlowCallback {
    //登录初始化
    fun onLoginInit(context: Context, extra: Bundle?)

    /**
     * @param loginParams
     * @return 是否处理该登录请求，默认 false
     */
    fun shouldHandleLogin(loginParams: LoginParams): Boolean {
        // Defaults to false, so an implementation that does not override this declines every login
        // request.
        return false
    }

    /**
     * 是否允许开启登录
     */
    fun canStartLogin(context: Context): Boolean {
        // Defaults to false: unless overridden, starting login is not allowed.
        return false
    }

    //登录被激活时
    fun onLoginStarted(camera: Context, extra: Bundle?)
    fun onCreateLoginActivity(loginActivity: FragmentActivity, bundle: Bundle?) {
        // Forwards to onLoginStarted with the activity as the context, so implementations that
        // only override onLoginStarted still see activity creation.
        onLoginStarted(loginActivity, bundle)
    }

    //登录界面将要跳转时
    fun onFlowJump(jump: JumpListener, nowPage: Int, loginParams: LoginParams?)

    //登录已结束
    fun onLoginFinished(camera: Context, success: Boolean,newVersion: Int, loginParams: LoginParams?)

    //token 变更时
    fun onTokenChanged(token: String?)

    /**
     * 处理协议数据的钩子函数
     *
     * @param: Context 上下文
     * @param: AgreementMeta 当前协议数据模型
     * @param: bundle 数据体
     * @return: 默认不处理，返回 false
     */
    fun handleMetaPage(
        context: Context,
        meta: AgreementMeta,
        signPosition: Boolean,
        bundle: Bundle?
    ): Boolean {
        // The false default leaves every agreement page unhandled by this hook.
        return false
    }

    /**
     * 验证登录等级更改时触发
     */
    fun onLoginViewAttached(level: Int, parentView: LinearLayout) {}

    /**
     * Callback when an authentication success message is received
     * post remote authentication calls
     */
    fun onAuthSuccess(
        jumpListener: JumpListener,
        next_page: Int,
        loginResult: AuthData?,
        loginParams: LoginParams?
    )

    /**
     * 登录过程中的事件回调
     *
     * @param:funKey
     * @param:map
     */
    fun onLoginEvent(
        funKey: String,
        map: HashMap<String, String>
    ) {
    }

}
