package login.wechat

import com.selmetix.share.listener.AuthResultListener
import login.flow.JumpListener
import login.page.LoginParams

class WeChatAuthListener(
    private val helper: JumpListener,
    extras: LoginParams
) : AuthResultListener {}
