/*
 * Starts WeChat authorization through WindShare. If the initialized flag, set from outside, is
 * still false, it reports failure to the JumpListener with code -1 instead. isWeChatInstalled
 * checks for the app's package with PackageManager; a missing package makes getPackageInfo throw,
 * which is logged and returns false.
 */
package login.wechat

import android.content.Context
import android.content.pm.PackageManager
import app.login.click.LoginLogger
import app.login.click.LoginToast
import com.selmetix.share.WindShare
import com.selmetix.share.config.PlatformName
import login.flow.JumpListener
import login.page.LoginParams

object WeChatAuth {
    @JvmField
    var initialized: Boolean = false
    
    fun login(extras: LoginParams, helper: JumpListener) {
        if (!initialized) {
            LoginToast.showToast("微信SDK未初始化")
            helper.onJumpPage(extras, -1)
            return
        }
        WindShare.authLogin(PlatformName.WeChat, WeChatAuthListener(helper, extras))
    }

    fun isWeChatInstalled(context: Context): Boolean {
        return try {
            val pm: PackageManager? = context.packageManager
            pm?.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES) != null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LoginLogger.logWithTag("微信登录", "初始化识别" + e.localizedMessage)
            false
        }
    }
}
