package login.config.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import login.config.dialogview.DialogViewProvider

/**
 * 确认弹窗：标题、内容、取消与确定按钮
 */
class ConfirmDialog(
    context: Context,
    builder: DialogViewProvider,
    themeType: Int,
    showCancel: Boolean,
    title: String?,
    content: String,
    cancelTxt: String?,
    sureTxt: String,
    callback: DialogCallback?
) : Dialog(context, builder.themeResId) {

    init {
        val contentView = LayoutInflater.from(context).inflate(builder.layoutResId, null) as ViewGroup
        setContentView(contentView)
        builder.styleDialog(this, contentView, themeType)
        setCanceledOnTouchOutside(false)
        builder.getTitleView(contentView)?.let {
            if (title.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.text = title
            }
        }
        builder.getContentView(contentView).text = content
        builder.getRejectView(contentView)?.let {
            if (!showCancel) {
                it.visibility = View.GONE
            } else {
                if (cancelTxt != null) {
                    it.text = cancelTxt
                }
                it.setOnClickListener {
                    dismiss()
                    callback?.onReject(this)
                }
            }
        }
        builder.getAgreeView(contentView).let {
            it.text = sureTxt
            it.setOnClickListener {
                dismiss()
                callback?.onAgree(this)
            }
        }
    }
}
