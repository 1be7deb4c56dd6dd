package sky.login.listener

import h.k.t.l0.visa.VisaManager
import com.selmetix.sky.api.data.AuthData

/**
 * 登录状态监听器
 */
interface LoginListener {
    /** 登录成功回调 */
    fun onLoginSuccess(isVisaLogin: Boolean, auth: AuthData, meta: VisaManager?)

    /** 开始登录通知 */
    fun onLoginStart()

    /** 登录失败回调 */
    fun onLoginFailed(isVisaLogin: Boolean, error: Int, loginMeta: VisaManager?)
}
