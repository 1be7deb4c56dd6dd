package login.config.dialog

import android.content.DialogInterface

/**
 * 确认弹窗按钮回调
 */
interface DialogCallback {
    fun onReject(dialog: DialogInterface)

    fun onAgree(dialog: DialogInterface)
}
