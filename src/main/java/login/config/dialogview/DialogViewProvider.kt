package login.config.dialogview

import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView

/**
 * 弹窗视图提供者：宿主可按主题提供自己的弹窗布局
 */
interface DialogViewProvider {
    /** 弹窗主题 */
    val themeResId: Int

    /** 弹窗布局 */
    val layoutResId: Int

    /** 设置弹窗窗口样式 */
    fun styleDialog(dialog: Dialog, contentView: ViewGroup, displayHeight: Int)

    fun getTitleView(contentView: ViewGroup): TextView?

    fun getContentView(contentView: ViewGroup): TextView

    fun getRejectView(contentView: ViewGroup): TextView?

    fun getAgreeView(contentView: ViewGroup): TextView
}
