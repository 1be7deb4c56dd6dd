package login.config.model

import app.login.status.LoginLanguage

/**
 * 登录方式配置：首个页面、备选页面、支持的登录方式及账号密码规则
 *
 * 页面码：1 短信验证码，2 一键登录，5 账号密码，20 微信
 */
class LoginSupportConfig {
    /** 首个显示的登录页面 */
    var loginMode: Int = 5

    /** 默认登录页面 */
    var defaultPage: Int = 5

    /** 一键登录不可用时的备选页面 */
    var backupPage: Int = 1

    /** 从其他页面返回时的登录页面 */
    var loginTypeCount: Int = 5

    /** 支持的登录方式：页面码 -> 登录方式 */
    var loginTypeItems: MutableMap<Int, LoginTypeItem> = LinkedHashMap()

    /** 可以关闭登录页的页面码 */
    var closeEnabledPages: MutableSet<Int> = HashSet()

    var isRegisterVisible: Boolean = false
    var isCrmAccount: Boolean = false
    var otherVerifyEnabled: Boolean = false

    var actionTextCn: String = "登录"
    var actionTextEn: String = "Login"
    var loginButtonTextCn: String = "本机号码一键登录"
    var loginButtonTextEn: String = "One-click login"

    val wxConfig = WxConfig()
    val accountLoginConfig = AccountLoginConfig()
    val oneKeyLoginConfig = OneKeyLoginConfig()

    /** 一键登录是否为第一启动界面 */
    val isOneKeyFirst: Boolean
        get() = loginMode == 2

    fun isSupported(type: Int): Boolean = loginTypeItems.containsKey(type)

    fun isCloseEnabled(pageType: Int): Boolean = closeEnabledPages.contains(pageType)

    fun isOtherVerifyEnabled(): Boolean = otherVerifyEnabled

    fun getDefaultPageType(): Int = defaultPage

    fun getActionText(): String = LoginLanguage.pick(actionTextCn, actionTextEn)

    fun getLoginButtonText(): String = LoginLanguage.pick(loginButtonTextCn, loginButtonTextEn)

    fun getAccountConfig(): AccountLoginConfig = accountLoginConfig

    class WxConfig {
        var appId: String = ""
    }

    class OneKeyLoginConfig {
        var appId: String = ""
        var logoPath: String = ""
    }

    /**
     * 账号密码登录规则
     */
    class AccountLoginConfig {
        var isForgetPwdVisible: Boolean = true
        var isPhoneLogin: Boolean = false
        var accountHint: String = ""
        var passwordRegex: String = ""
        var pwdRegex: String = ""
        var pwdRegexTips: String = ""
        var needPwdRuleCheck: Boolean = false
        var pwdComplexity: Int = 0
        var pwdComplexityRegex: String = ""
        var passwordRule: Int = 0
        var isAppendAreaCode: Boolean = false
    }
}
