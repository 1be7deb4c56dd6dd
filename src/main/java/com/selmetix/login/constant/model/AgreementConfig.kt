/*
 * Holds the login agreement settings: dialog title, body and tip texts in Chinese and English, the
 * agreement, privacy and optional disclaimer entries, and per-site privacy hosts. Getters replace
 * any empty text field with a built-in default and keep it, so later reads see the default, then
 * return the variant LoginLanguage picks. The texts are format patterns whose arguments come from
 * the title getters, and getFormatContent fills them in. getPrefixUrl builds the privacy page base
 * from the current site.
 */
package com.selmetix.login.constant.model

import app.login.res.LoginApi
import login.agreement.AgreementMeta
import app.login.status.LoginLanguage
import app.net.ServerListManager
import app.sky.site.SiteManager
import com.selmetix.init.iface.IData
import com.selmetix.sky.api.SkyInitApi

/**
 * 协议相关配置
 */
class AgreementConfig : IData {
    /**
     * Null or empty makes getCustomUserType fall back to the terminal type from the SDK init
     * config.
     */
    var userType: String? = ""

    //协议对话框标题
    var dialogTitleResCn: String = ""
    var dialogTitleResEn: String = ""

    //对话框显示内容
    var dialogContentTxtResCn: String = ""
    var dialogContentTxtResEn: String = ""

    //协议提示文案
    var agreementTipsTxtResCn: String = ""
    var agreementTipsTxtResEn: String = ""

    //隐私前缀
    var testPrefixHost: String = ""
    var m_prefixHost: String = ""
    var t_prefixHost: String = ""

    //本地默认地址：'-' 还原为 '.'，'&' 还原为 '://'
    private val testLocalUrl = "https&test-service-example".replace("-", ".").replace("&", "://")
    private val mainLocalUrl = "https&203-0-113-45".replace("-", ".").replace("&", "://")
    var enableSdkUpdateAgreement = false


    //用户协议和隐私政策
    var userAgreementMata: AgreementMeta =
        AgreementMeta(3, "《用户服务协议》", "Terms of Service", "")
    var userPrivacyMata: AgreementMeta =
        AgreementMeta(1, "《隐私政策》", "Privacy Policy", "")
    /**
     * Null means no disclaimer, so getDisclaimerTxt returns null and getFormatContent passes no
     * extra argument.
     */
    var disclaimerMata: AgreementMeta? = null
    var platformType: String = "ANDROID"

    /**
     * Either tip may be set alone, because getUnAgreeTips copies the set one into the missing one.
     */
    var unAgreeTipsTxtResCn: String? = null
    var unAgreeTipsTxtResEn: String? = null

    fun getAgreementTipsTxtRes(): String {
        if (agreementTipsTxtResCn.isEmpty()) {
            // Without the app name, %1$s takes the agreement title and %2$s the privacy title.
            agreementTipsTxtResCn =
                "我已同意%1\$s和%2\$s,未注册手机号，登录将自动注册"
        }
        if (agreementTipsTxtResEn.isEmpty()) {
            agreementTipsTxtResEn =
                "I've read and agreed %1\$s and %2\$s"
        }
        return LoginLanguage.pick(agreementTipsTxtResCn, agreementTipsTxtResEn)
    }

    fun getAgreementTxt(): String {
        // Blank titles are overwritten in the meta object itself, so the default persists after
        // the first call.
        if (userAgreementMata.agreeTitleCn.isEmpty()) {
            userAgreementMata.agreeTitleCn = "《用户服务协议》"
        }
        if (userAgreementMata.agreeTitleEn.isEmpty()) {
            userAgreementMata.agreeTitleEn = "Terms of Service"
        }
        return userAgreementMata.localizedTitle
    }

    fun getCustomUserType(): String =
        if (userType.isNullOrEmpty()) SkyInitApi.config.terminalType else userType!!

    fun getDialogContentRes(): String {
        if (dialogContentTxtResCn.isEmpty()) {
            // Meant for formatting with the app name: %1$s is the app name, %2$s the agreement
            // title, %3$s the privacy title.
            dialogContentTxtResCn =
                "欢迎使用%1\$s！我们非常重视您的隐私安全和个人信息保护。在使用我们的产品和服务前，请您先阅读并了解%2\$s及%3\$s的全部条款。\\n\\n我们将严格按照上述协议为您提供服务，并保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。"
        }
        if (dialogContentTxtResEn.isEmpty()) {
            dialogContentTxtResEn =
                "Welcome to use the %1\$s! Our company attaches great importance to your privacy protection and personal information protection. Before you use the service, please read and understand it carefully. %2\$s and %3\$s All the provisions."
        }
        return LoginLanguage.pick(dialogContentTxtResCn, dialogContentTxtResEn)
    }

    fun getDialogTitle(): String {
        if (dialogTitleResCn.isEmpty()) {
            dialogTitleResCn = "用户协议及隐私保护"
        }
        if (dialogTitleResEn.isEmpty()) {
            dialogTitleResEn = "Tips"
        }
        return LoginLanguage.pick(dialogTitleResCn, dialogTitleResEn)
    }

    fun getDisclaimerTxt(): String? {
        return disclaimerMata?.let { metaDate ->
            LoginLanguage.pick(metaDate.agreeTitleCn, metaDate.agreeTitleEn)
        }
    }

    fun getFormatContent(
        isReplaceAppName: Boolean,
        contentTxtFormat: String,
        agreementTxt: String,
        privacyTxt: String,
        disclaimerTxt: String?
    ): String {
        try {
            // Arguments keep a fixed order: the app name only if requested, then agreement,
            // privacy and a non-null disclaimer. For example, with the app name and no disclaimer
            // the list is [appName, agreement, privacy], filling %1$s to %3$s.
            val argList = mutableListOf<String>().apply {
                if (isReplaceAppName)
                    add(LoginApi.commonConfig.getAppName())
                add(agreementTxt)
                add(privacyTxt)
                disclaimerTxt?.let {
                    add(it)
                }
            }
            return String.format(contentTxtFormat, *argList.toTypedArray())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when formatting throws, for instance when the pattern references more
        // placeholders than there are arguments, so the raw pattern comes back unformatted.
        return contentTxtFormat
    }

    fun getPrefixUrl(): String {
        // The host is chosen in order: the site's configured prefix, then the unitedweb server
        // address, then the built-in local URL. The path ending in an empty id= parameter is
        // appended to whichever is chosen.
        var host = ServerListManager.getInstance()
            .getAddress(ServerListManager.unitedWebServerName) ?: ""
        return when (SiteManager.getSiteTag()) {
            2 -> {
                testPrefixHost.ifEmpty {
                    host.ifEmpty { testLocalUrl }
                }
            }
            else -> {
                // Site tag one follows the same test chain as tag 2, and the site flags are
                // checked only after it.
                if (SiteManager.isSiteTagOne()) {
                    testPrefixHost.ifEmpty {
                        host.ifEmpty { testLocalUrl }
                    }
                } else if (SiteManager.getSiteFlag() == "NJ") {
                    t_prefixHost.ifEmpty {
                        host.ifEmpty { mainLocalUrl }
                    }
                } else if (SiteManager.getSiteFlag() == "SH") {
                    m_prefixHost.ifEmpty {
                        host.ifEmpty { mainLocalUrl }
                    }
                } else {
                    ""
                }
            }
        } + "/junitedweb/privacy/index.html?id="
    }

    fun getUnAgreeTips(): String? {
        // Each null language text is filled from the other and stored. If both are null, the
        // result is null.
        when (unAgreeTipsTxtResEn) {
            null -> {
                unAgreeTipsTxtResEn = this.unAgreeTipsTxtResCn
            }
            else -> {
                when (unAgreeTipsTxtResCn) {
                    null -> {
                        unAgreeTipsTxtResCn = unAgreeTipsTxtResEn
                    }
                }
            }
        }
        // The language is compared to "cn" directly, so every other language gets the English
        // text.
        return if ("cn" == LoginLanguage.getLanguage()) {
            unAgreeTipsTxtResCn
        } else unAgreeTipsTxtResEn
    }


    fun getUserPrivacyTxt(): String {
        if (userPrivacyMata.agreeTitleCn.isEmpty()) {
            userPrivacyMata.agreeTitleCn = "《隐私政策》"
        }
        if (userPrivacyMata.agreeTitleEn.isEmpty()) {
            userPrivacyMata.agreeTitleEn = "Privacy Policy"
        }
        return userPrivacyMata.localizedTitle
    }

    /**
     * Lists only the three agreement entries, not the texts or hosts.
     */
    override fun toString(): String {
        return StringBuilder().run {
            append("@Agreement:")
            append("userAgreementMata= ").append(userAgreementMata).append(" ")
            append("userPrivacyMata= ").append(userPrivacyMata).append(" ")
            append("disclaimerMata=").append(disclaimerMata).append(" ")
            toString()
        }
    }
}
