/*
 * Relays an authorization result to the JumpListener with the same LoginParams, finishing the jump
 * on success.
 */
package login.wechat

import com.selmetix.share.listener.AuthResultListener
import login.flow.JumpListener
import login.page.LoginParams

class WeChatAuthListener(
    private val helper: JumpListener,
    private val extras: LoginParams
) : AuthResultListener {
    // 授权成功：带上微信 code 继续登录流程
    override fun onAuthSuccess(platform: String?, code: String?) {
        extras.setWeiXinCode(code ?: "")
        helper.onJumpFinished(extras)
    }

    /**
     * Failures pass the platform's error code straight to onJumpPage; the message is not used.
     */
    override fun onAuthFailed(platform: String?, errorCode: Int, message: String?) {
        helper.onJumpPage(extras, errorCode)
    }
}
