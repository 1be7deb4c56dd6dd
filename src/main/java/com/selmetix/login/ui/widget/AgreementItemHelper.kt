package com.selmetix.login.ui.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.login.res.ColorRes
import app.login.res.IdRes
import app.login.res.LoginApi
import login.agreement.AgreementDialogListener
import login.agreement.AgreementManager
import login.agreement.AgreementMeta
import app.core.login.agreement.linkifyText
import login.config.model.SliderOffsetHelper
import app.login.click.LoginLogger
import app.login.ui.phone.AgreementChecker
import app.core.widget.touch.addTouchDelegate
import com.selmetix.login.constant.model.ThemeConfig

class AgreementItemHelper(private val context: Context, agreementRootView: View) : AgreementChecker {

    companion object {
        fun create(agreementRootView: ViewGroup): AgreementItemHelper {
            return AgreementItemHelper(agreementRootView.context, agreementRootView)
        }
    }

    val checkBox = agreementRootView.findViewById<CheckBox>(IdRes.login_agreement_item_checkbox)
    // 协议内容
    private val contentView: TextView = agreementRootView.findViewById(IdRes.login_agreement_item_content)

    init {
        val agreementConfig = LoginApi.instance.getAgreementConfig()
        val nameWithMetaList = ArrayList<Pair<String?, AgreementMeta?>>()

        val mainAgreementName = agreementConfig.getAgreementTxt()
        val mainAgreementMeta = agreementConfig.getUserAgreementMata()
        nameWithMetaList.add(Pair(mainAgreementName, mainAgreementMeta))

        val privacyName = agreementConfig.getUserPrivacyTxt()
        val privacyMeta = agreementConfig.getUserPrivacyMata()
        nameWithMetaList.add(Pair(privacyName, privacyMeta))

        // 免责声明
        val disclaimerName = agreementConfig.getDisclaimerTxt()
        if (disclaimerName?.isNotEmpty() == true && agreementConfig.getDisclaimerMata() != null) {
            val disclaimerMeta = agreementConfig.getDisclaimerMata()!!
            nameWithMetaList.add(Pair(disclaimerName, disclaimerMeta))
        }

        val linkifyText = agreementConfig.getFormatContent(false, agreementConfig.getAgreementTipsTxtRes(), mainAgreementName, privacyName, disclaimerName)
        val linkColor = ThemeConfig.getResColorWithFallback(ThemeConfig.theme2.getAgreementClickColorResId(), ColorRes.login_color_131313)
        contentView.highlightColor = ContextCompat.getColor(contentView.context, android.R.color.transparent)
        contentView.setTextColor(ThemeConfig.hintPlusTxtColor2)
        contentView.textSize = SliderOffsetHelper.adjust(12).toFloat()
        contentView.linkifyText(nameWithMetaList, linkifyText, linkColor) {
            LoginApi.instance.startAgreementWebView(context, it, null)
        }

        checkBox.setBackgroundResource(ThemeConfig.theme2.getCheckBoxStyleResId())
        if (AgreementManager.instance.getSdkUpdateEnabled()) {
            checkBox.isChecked = true
        }

        // 扩大点击范围
        (checkBox.parent as View).addTouchDelegate { expandTouchArea(checkBox, 15) }
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                AgreementManager.instance.setSdkUpdateEnabled(true)
                LoginLogger.logInfo("隐私协议：用户在登录界面同意隐私协议")
            } else {
                AgreementManager.instance.setSdkUpdateEnabled(false)
            }
        }
    }

    override fun isChecked(): Boolean {
        return checkBox.isChecked
    }

    override fun setListener(listener: AgreementDialogListener?) {
        if (!isChecked()) {
            AgreementManager.instance.showAgreementDialogRequired(context,
                AgreementChoiceListener(
                    listener, this@AgreementItemHelper
                )
            )
        }
    }
}
