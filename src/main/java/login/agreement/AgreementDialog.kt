/*
 * Builds a non-cancellable agreement dialog whose theme, layout and child views come from a
 * DialogViewProvider. It fills the title, buttons and body from theme colours,
 * LoginApi.agreementConfig and localized strings. All setup happens in init, so the dialog is
 * ready once constructed. The user's choice goes out only through AgreementDialogListener, after
 * the dialog has dismissed itself, and every dismiss clears ProtocolDialogUtils.currentDialog.
 */
package login.agreement

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.selmetix.login.agreement.ProtocolDialogUtils
import com.selmetix.login.constant.model.ThemeConfig
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.status.LoginLanguage
import login.config.dialogview.DialogViewProvider

/**
 * 隐私协议弹窗
 */
class AgreementDialog(context: Context, builder: DialogViewProvider,
                               isUpdate: Boolean, isLoginButton: Boolean,
                               callback: AgreementDialogListener
) : Dialog(context, builder.themeResId) {

    /**
     * Inflated with no parent, so the root's layout_* attributes are dropped; this view becomes
     * the dialog's content view in init.
     */
    val contentContainer = LayoutInflater.from(context).inflate(builder.layoutResId, null) as ViewGroup

    init {
        setContentView(contentContainer)
        var displayHeight = 1
        builder.styleDialog(this, contentContainer, displayHeight)
        // 点击外部失效
        setCanceledOnTouchOutside(false)
        //  不能取消
        setCancelable(false)

        // 背景图
        val backgroundResId2 = ThemeConfig.getTheme().dialogBgDrawableResId
        // A zero id means no themed background, and a non-zero id whose drawable resolves to null
        // also leaves the layout's own background in place.
        if (backgroundResId2 != 0) {
            ThemeConfig.getResDrawable(context, backgroundResId2)?.let { drawable ->
                contentContainer.background = drawable
            }
        }
        builder.getTitleView(contentContainer)?.let {
            it.setTextColor(ThemeConfig.getNormalTxtColor())
            val sdkDialogTitle = LoginApi.agreementConfig.getDialogTitle()
            // The title is chosen in this order: the update title when isUpdate is true, else a
            // non-empty title from agreementConfig, else the default string.
            if (isUpdate) {
                it.text = LoginLanguage.getResString(ResIds.login_user_agreement_update_dialog_title)
            } else if (sdkDialogTitle.isNotEmpty()) {
                // 优先以 sdk 弹窗标题显示
                it.text = sdkDialogTitle
            } else {
                it.text = LoginLanguage.getResString(ResIds.login_user_agreement_dialog_title)
            }
        }
        builder.getRejectView(contentContainer)?.let {
            it.setTextColor(ThemeConfig.getHintPlusTxtColor())
            it.text = LoginLanguage.getResString(ResIds.login_nw_disagree)
            // On the first tap, if no tips are configured, the dialog closes at once. Otherwise
            // the body switches to the tips, the button is relabelled and this listener is
            // replaced, so only a second tap dismisses and reports onDisagree.
            it.setOnClickListener { _ ->
                // 内容改为离开提示、按钮改为离开app
                LoginApi.agreementConfig.getUnAgreeTips()?.let { unAgreeTips ->
                    builder.getContentView(contentContainer).showAgreementText(false, unAgreeTips)
                    it.text = LoginLanguage.getResString(ResIds.login_dialog_leave)
                    it.setOnClickListener { _ ->
                        dismiss()
                        callback.onDisagree()
                    }
                } ?: run {
                    // dismiss runs before the callback, so ProtocolDialogUtils.currentDialog is
                    // already null when the listener acts; the agree button keeps the same order.
                    dismiss()
                    callback.onDisagree()
                }

            }
        }
        builder.getAgreeView(contentContainer).let {
            it.setTextColor(ThemeConfig.getAgreementAgreeBtnTxtColor())
            // 是否为登录按钮决定同意按钮文案
            it.text = if (isLoginButton) {
                LoginLanguage.getResString(ResIds.login_nw_agree_login)
            } else {
                LoginLanguage.getResString(ResIds.login_nw_agree)
            }
            it.setOnClickListener { _ ->
                dismiss()
                callback.onAgree()
            }
        }
        // 显示弹窗内容
        builder.getContentView(contentContainer).showAgreementText(
            true,
            LoginApi.agreementConfig.getDialogContentRes()
        )
    }

    /**
     * Clears the shared reference after the window closes, both for button taps and for any
     * outside call to dismiss.
     */
    override fun dismiss() {
        super.dismiss()
        // 清除当前弹窗
        ProtocolDialogUtils.currentDialog = null
    }
}
