/*
 * Extends CountdownButton with login-result handling. It observes the host's login result: on
 * success it finishes the host and continues to the main page; on failure it shows the message and
 * reacts to particular detail codes. Detail 701 starts a one-minute countdown and stores its start
 * time under _freezeLoginAtTime, which checkLoginFreeze reads back at construction so a rebuilt
 * button resumes the remaining freeze.
 */
package app.login.ui.phone

import android.view.View
import android.widget.TextView
import app.login.click.LoginLogger
import app.login.click.LoginToast
import login.flow.JumpListener
import login.page.LoginHost
import login.page.LoginParams
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.status.StatusCodes
import app.util.ResourceUtils
import app.util.SpUtil
import androidx.lifecycle.LifecycleOwner

/**
 * 登录按钮，各种错误处理也都集中到这里
 */
internal class LoginButton(private val loginHost: LoginHost, viewLifecycleOwner: LifecycleOwner, authButton: TextView, captchaButton: TextView?, countdownText: String,
                           onClickListener: View.OnClickListener) : CountdownButton(authButton, captchaButton, countdownText, onClickListener) {

    init {
        // The observer is tied to viewLifecycleOwner. Statuses that StatusCodes marks special are
        // ignored entirely, so the host stays open for them.
        loginHost.jumpListener.loginResult.observe(viewLifecycleOwner, { state ->
            if (!StatusCodes.isSpecialStatus(state.status)) {
                // Finishing happens before the branch, so every non-special result closes the
                // host, whether it succeeded or not.
                loginHost.finishHost()
                if (state.isSuccess) {
                    LoginLogger.logWithTag("登录", "LoginButton 登录成功")
                    LoginApi.performLogin(object : JumpListener {
                        override fun onJumpFinished(param: LoginParams) {
                            LoginApi.enterMainPage(loginHost.activity, param.getBundle())
                        }
                    }, state.status, state.authData, LoginParams())
                } else {
                    if (state.message.isNotEmpty()) {//如果有提示要显示就显示
                        LoginToast.showToast(state.message)
                    }
                    if (state.statusDetail == 100008) {
                        loginHost.switchPage(100, false, null)
                    }
                    if (state.statusDetail == 701) {
                        // freeze the login button for one minute
                        startCountdown(ResourceUtils.getString(ResIds.login_after_sometimes), 60000)
                        // Stored after the countdown starts so that checkLoginFreeze can work out
                        // the time left if the button is rebuilt.
                        SpUtil.getDefault().putLong("_freezeLoginAtTime", System.currentTimeMillis())
                    }
                }
            }
        })
        checkLoginFreeze()
    }

    fun checkLoginFreeze() {
        try {
            val freezeLoginAtTime = SpUtil.getDefault().getLong("_freezeLoginAtTime", 0)
            // Example: frozen at T and rebuilt at T+20000 gives 20000, so a 40000 ms countdown
            // starts. With no stored time the default 0 makes the difference huge, and nothing
            // starts.
            val different = System.currentTimeMillis() - freezeLoginAtTime
            if (different < 1 * 60 * 1000) {
                startCountdown(ResourceUtils.getString(ResIds.login_after_sometimes), 60 * 1000 - different)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
