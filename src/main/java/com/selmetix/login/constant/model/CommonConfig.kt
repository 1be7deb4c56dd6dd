/*
 * Stores app branding options for the login screens (a logo resource, Chinese and English app
 * names and two display flags) and resolves defaults for unset values.
 */
package com.selmetix.login.constant.model

import app.login.res.DrawableRes
import app.login.status.LoginLanguage
import com.selmetix.init.iface.IData
import com.blankj.utilcode.util.AppUtils

class CommonConfig : IData {
    //app应用配置信息
    var logoResId = 0//应用logo资源id
    var appNameResCn: String = ""
    var appNameResEn: String = ""
    var isShowLogoWithBackBtn = true
    var isShowClosedIcon = true

    /**
     * A zero logoResId means no logo was configured, so the login launcher icon is used instead.
     */
    fun getAppLogoIconId() = if (logoResId != 0) logoResId else DrawableRes.login_icon_launcher

    //未配置名称时使用应用自身的名称
    fun getAppName(): String = LoginLanguage.pick(appNameResCn, appNameResEn).run {
        ifEmpty { AppUtils.getAppName() }
    }


    override fun toString(): String {
        return StringBuilder().run {
            append("@CommonConfig:")
                .append("logoResId=").append(logoResId).append(", ")
                .append("appNameResCn=").append(appNameResCn).append(", ")
                .append("appNameResEn=").append(appNameResEn).append(", ")
                .append("isShowLogoWithBackBtn=").append(isShowLogoWithBackBtn)
            toString()
        }
    }
}
