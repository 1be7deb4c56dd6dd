/*
 * Sets up the login screen's agreement row: a checkbox and a text whose agreement names open the
 * agreement web view. The box and AgreementManager.sdkUpdateEnabled stay in step both ways. The
 * flag pre-ticks the box at setup, and each later toggle writes the flag. Through
 * AgreementChecker, other code reads the box, and setListener shows the required dialog while it
 * is unticked.
 */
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
import login.agreement.linkifyText
import login.config.model.SliderOffsetHelper
import app.login.click.LoginLogger
import app.login.ui.phone.AgreementChecker
import app.touch.applyTouchDelegate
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

    /**
     * The links keep the order user agreement, privacy, then disclaimer. The disclaimer is linked
     * only when both its name and its meta are present. The same names go to getFormatContent to
     * build the text that linkifyText marks up.
     */
    init {
        val agreementConfig = LoginApi.agreementConfig
        val nameWithMetaList = ArrayList<Pair<String, AgreementMeta>>()

        val mainAgreementName = agreementConfig.getAgreementTxt()
        val mainAgreementMeta = agreementConfig.userAgreementMata
        nameWithMetaList.add(Pair(mainAgreementName, mainAgreementMeta))

        val privacyName = agreementConfig.getUserPrivacyTxt()
        val privacyMeta = agreementConfig.userPrivacyMata
        nameWithMetaList.add(Pair(privacyName, privacyMeta))

        // 免责声明
        val disclaimerName = agreementConfig.getDisclaimerTxt()
        if (disclaimerName?.isNotEmpty() == true && agreementConfig.disclaimerMata != null) {
            val disclaimerMeta = agreementConfig.disclaimerMata!!
            nameWithMetaList.add(Pair(disclaimerName, disclaimerMeta))
        }

        val linkifyText = agreementConfig.getFormatContent(false, agreementConfig.getAgreementTipsTxtRes(), mainAgreementName, privacyName, disclaimerName)
        val linkColor = ThemeConfig.getResColor(ThemeConfig.getTheme().agreementClickColorResId, ColorRes.login_color_131313)
        // A transparent highlight hides the colour flash when a link is tapped.
        contentView.highlightColor = ContextCompat.getColor(contentView.context, android.R.color.transparent)
        contentView.setTextColor(ThemeConfig.getHintPlusTxtColor())
        contentView.textSize = SliderOffsetHelper.adjust(12).toFloat()
        contentView.linkifyText(nameWithMetaList, linkifyText, linkColor) {
            LoginApi.startAgreementWebView(context, it, null)
        }

        checkBox.setBackgroundResource(ThemeConfig.getTheme().checkBoxStyleResId)
        // This runs before the change listener is attached below, so restoring the tick does not
        // rewrite the flag or log consent again.
        if (AgreementManager.sdkUpdateEnabled) {
            checkBox.isChecked = true
        }

        // 扩大点击范围
        applyTouchDelegate(checkBox.parent as View) { expandTouchArea(checkBox, 15) }
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                AgreementManager.sdkUpdateEnabled = true
                LoginLogger.logInfo("隐私协议：用户在登录界面同意隐私协议")
            } else {
                AgreementManager.sdkUpdateEnabled = false
            }
        }
    }

    override fun isChecked(): Boolean {
        return checkBox.isChecked
    }

    /**
     * When the box is already ticked, nothing happens and listener is never called. Otherwise the
     * required dialog is shown with listener wrapped in AgreementChoiceListener. Agreeing then
     * ticks the box, and the change listener sets sdkUpdateEnabled.
     */
    override fun setListener(listener: AgreementDialogListener?) {
        if (!isChecked()) {
            AgreementManager.showAgreementDialogRequired(context,
                AgreementChoiceListener(
                    listener, this@AgreementItemHelper
                )
            )
        }
    }
}
