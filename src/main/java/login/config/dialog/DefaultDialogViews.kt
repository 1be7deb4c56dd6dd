package login.config.dialog

import android.app.Dialog
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.StyleRes
import login.config.dialogview.DialogViewProvider

/**
 * 默认弹窗视图（layout login_dialog_default）
 */
class DefaultDialogViews : DialogViewProvider {
    override val themeResId: Int
        get() = StyleRes.privacy_dialog

    override val layoutResId: Int
        get() = LayoutRes.login_dialog_default

    override fun styleDialog(dialog: Dialog, contentView: ViewGroup, displayHeight: Int) {
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun getTitleView(contentView: ViewGroup): TextView? = contentView.findViewById(IdRes.title)

    override fun getContentView(contentView: ViewGroup): TextView = contentView.findViewById(IdRes.content)

    override fun getRejectView(contentView: ViewGroup): TextView? = contentView.findViewById(IdRes.reject)

    override fun getAgreeView(contentView: ViewGroup): TextView = contentView.findViewById(IdRes.agree)
}
