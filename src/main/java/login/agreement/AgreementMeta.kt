/*
 * Holds one agreement's id, bilingual titles, link and version. The version changes only through
 * updateUrlAndVersion, which maps an empty string back to "0.0.1", and the title and URL getters
 * pick the language through LoginLanguage.
 */
package login.agreement

import app.login.res.LoginApi
import app.login.status.LoginLanguage

/**
 * 当前协议配置 ： id ， 标题 ， 跳转的地址 ， 版本号
 * @param id 1 隐私政策 2 免责声明 3用户协议
 */
class AgreementMeta(
    val id: Int,
    var agreeTitleCn: String,
    var agreeTitleEn: String,
    var url: String,
    version: String = "0.0.1"
) {
    /**
     * The private setter forces all version changes through updateUrlAndVersion.
     */
    var version: String = version
        private set

    /**
     * Strips the 《》 brackets, e.g. "《用户协议》" becomes "用户协议"; localizedTitle keeps them.
     */
    val title: String
        get() = LoginLanguage.pick(agreeTitleCn, agreeTitleEn).replace("《", "").replace("》", "")

    val localizedTitle: String
        get() = LoginLanguage.pick(agreeTitleCn, agreeTitleEn)

    fun updateUrlAndVersion(url: String, version: String) {
        this.url = url
        this.version = if (version == "") {
            "0.0.1"
        } else {
            version
        }
    }

    fun getUrlWithLang(): String {
        // Uses "&" when a query already exists, e.g. "a?x=1" becomes "a?x=1&lang=en" and "a"
        // becomes "a?lang=zh".
        return if (url.contains("?")) {
            "$url&lang=${if (LoginLanguage.isEnglish()) "en" else "zh"}"
        } else {
            "$url?lang=${if (LoginLanguage.isEnglish()) "en" else "zh"}"
        }
    }
    override fun toString(): String {
        return "@AgreementMeta:id=$id, agreeTitle=${title}, url=$url"
    }

    companion object {
        /**
         * The prefix and viewId are joined with no separator.
         */
        fun buildPrefixedUrl(viewId: String): String = LoginApi.agreementConfig.getPrefixUrl() + viewId
    }
}
