/*
 * Holds the verification-code settings for login: the code length, template type ids for Chinese
 * and English, and the default SMS texts. The default texts contain a {verifycode} placeholder and
 * have the app name filled in when the object is built. The reset-password getters take their
 * overrides from the shared LoginApi.smsCustomConfig instance, fall back to this object's own
 * login types, and pass the Chinese/English pair to LoginLanguage.pick for the result.
 */
package com.selmetix.login.constant.model

import app.base.common.util.AppInfo
import app.login.res.LoginApi
import app.login.status.LoginLanguage
import app.util.JsonUtil
import com.selmetix.init.iface.IData

/**
 * 短信定制
 */
class SmsCustomConfig : IData{
    var enable28236: Boolean = true

    var verifyCodeLength: Int = 6

    /**
     * 中文动态验证码类型
     */
    var smsTypeCn: String = "SMS_DEFAULT_001"

    /**
     * 英文动态验证码类型
     */
    var smsTypeEn: String = "SMS_DEFAULT_002"

    /**
     * 中文动态验证码内容
     */
    var smsLoginContentCn: String = "【Acme】验证码：{verifycode}。您正在使用${AppInfo.getAppName()}，请勿将验证码告知他人，该验证码5分钟内有效，如非本人操作，可不用理会。"

    /**
     * 英文动态验证码内容
     */
    var smsLoginContentEn: String = "【Acme】Verification code: {verifycode}. You are using ${AppInfo.getAppName()}, please do not share the code with others. This code is valid for 5 minutes. If it is not operated by yourself, you can ignore it."

    /**
     * 中文邮件验证码类型
     */
    var emailTypeCn: String = "EMAIL_VERIFYCODE_001"

    /**
     * 英文邮件验证码类型
     */
    var emailTypeEn: String = "EMAIL_VERIFYCODE_001"

    /**
     * 重置密码使用邮件方式：中文类型
     */
    var restPasswordEmailTypeCn: String? = null

    /**
     * 重置密码使用邮件方式：英文类型
     */
    var restPasswordEmailTypeEn: String? = null

    /**
     * 重置密码使用短信方式：中文类型
     */
    var restPasswordSmsTypeCn: String ? = null

    /**
     * 重置密码使用短信方式：英文类型
     */
    var restPasswordSmsTypeEn: String ? = null

    /**
     * 重置密码类型取全局配置，未配置时使用本对象的邮件验证码类型
     */
    fun getRestPasswordEmailType(): String {
        // The override is always read from the global LoginApi.smsCustomConfig, not from this
        // instance. Only the fallback uses this object's emailTypeCn/emailTypeEn, so the
        // restPassword fields of a non-global copy are not consulted.
        val cn = LoginApi.smsCustomConfig.restPasswordEmailTypeCn ?: emailTypeCn
        val en = LoginApi.smsCustomConfig.restPasswordEmailTypeEn ?: emailTypeEn
        return LoginLanguage.pick(cn, en)
    }

    /**
     * 重置密码类型取全局配置，未配置时使用本对象的短信验证码类型
     */
    fun getRestPasswordSmsType(): String {
        // Same lookup as the email variant, with the SMS login types as fallback.
        val cn = LoginApi.smsCustomConfig.restPasswordSmsTypeCn ?: smsTypeCn
        val en = LoginApi.smsCustomConfig.restPasswordSmsTypeEn ?: smsTypeEn
        return LoginLanguage.pick(cn, en)
    }

    override fun toString(): String {
        // toJson may return null, and then the plain class name is returned instead.
        return JsonUtil.toJson(this) ?: "SmsCustomConfig"
    }
}
