package app.login.status

import app.bridge.AppContext
import java.util.Locale

/**
 * 登录模块的界面语言："cn" 中文，"en" 英文
 */
object LoginLanguage {
    private var language: String? = null

    @JvmStatic
    fun setLanguage(languageStr: String) {
        language = languageStr
    }

    /** 未设置时跟随系统语言 */
    @JvmStatic
    fun getLanguage(): String {
        return language ?: if (Locale.getDefault().language == "en") "en" else "cn"
    }

    @JvmStatic
    fun isEnglish(): Boolean = getLanguage() == "en"

    /** 按当前语言取中文或英文文案 */
    @JvmStatic
    fun pick(cn: String, en: String): String = if (isEnglish()) en else cn

    /** 从资源上下文（宿主按语言设置）读取字符串 */
    @JvmStatic
    fun getResString(resId: Int): String = AppContext.context.getString(resId)
}
