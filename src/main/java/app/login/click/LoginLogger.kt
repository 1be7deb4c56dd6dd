package app.login.click

import com.selmetix.log.log1.Logger

/**
 * 登录模块统一日志工具，使用 Logger 单例输出，tag 使用 "loginPage"。
 */
object LoginLogger {

    /**
     * 普通日志
     */
    @JvmStatic
    fun logInfo(msg: String) {
        Logger.getInstance().logInfo("loginPage", msg)
    }

    /**
     * 带 tag 的日志
     */
    @JvmStatic
    fun logWithTag(tag: String, msg: String) {
        // The caller's tag is folded into the message text; the logger tag always stays
        // "loginPage".
        Logger.getInstance().logInfo("loginPage", "$tag: $msg")
    }
}
