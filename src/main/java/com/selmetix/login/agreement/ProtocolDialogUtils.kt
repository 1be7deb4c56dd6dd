/*
 * Keeps at most one agreement dialog on screen through the shared currentDialog. showDialog
 * dismisses any dialog still showing before it creates and shows a new one. When the context is a
 * LifecycleOwner, it also registers an observer that dismisses and clears the dialog on destroy.
 */
package com.selmetix.login.agreement

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import login.agreement.AgreementDialog
import login.agreement.AgreementDialogListener
import login.config.dialogview.DialogViewProvider

/**
 * Description: 免责声明弹窗工具类
 */
object ProtocolDialogUtils {
    /** 当前显示的对话框实例 */
    @SuppressLint("StaticFieldLeak")
    var currentDialog: AgreementDialog? = null

    /**
     * 显示免责声明对话框
     */
    fun showDialog(
        context: Context,
        builder: DialogViewProvider,
        isCancel: Boolean,
        isTouchCancel: Boolean,
        callback: AgreementDialogListener,
    ) {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onRelease() {
                dismissCurrentDialog()
            }
        })
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
        }
        currentDialog =
            AgreementDialog(context, builder, isCancel, isTouchCancel, callback)
        currentDialog!!.show()
    }

    /**
     * 关闭当前对话框
     */
    fun dismissCurrentDialog() {
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
        }
        // Cleared even when the dialog was not showing, so the static field stops holding the
        // dialog and its context.
        currentDialog = null
    }
}
