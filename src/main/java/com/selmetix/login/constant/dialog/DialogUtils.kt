/*
 * Shows confirmation dialogs. Each call asks LoginApi for a view provider under a numeric dialog
 * type, falls back to one shared DefaultDialogViews when none is returned, then builds a
 * ConfirmDialog with the texts and callback and shows it at once.
 */
package com.selmetix.login.constant.dialog

import android.content.Context
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.status.LoginLanguage
import login.config.dialog.ConfirmDialog
import login.config.dialog.DefaultDialogViews
import login.config.dialog.DialogCallback
import login.config.dialogview.DialogViewProvider
import app.util.ResourceUtils

object DialogUtils {

    /**
     * Created only on the first fallback, then reused by every later dialog shown through this
     * object.
     */
    val defaultDialogBuilder: DialogViewProvider by lazy {
        DefaultDialogViews()
    }

    fun showDialog(
        context: Context, showCancel: Boolean, title: String,
        content: String,
        cancelTxt: String, sureTxt: String, callback: DialogCallback?
    ) {

        val dialogViewBuilder = LoginApi.getDialogBuilder(1)
            ?: defaultDialogBuilder

        dialogViewBuilder.let {
            val dialog = ConfirmDialog(
                context, it, 1, showCancel, title, content,
                cancelTxt, sureTxt, callback
            )
            dialog.show()
        }
    }

    fun showLoginSureDialog(context: Context, content: String, callback: DialogCallback?) {
        val loginSure = LoginLanguage.getResString(ResIds.login_sure)

        val dialogViewBuilder = LoginApi.getDialogBuilder(2)
            ?: defaultDialogBuilder

        dialogViewBuilder.let {
            // Type 2 is used for both the provider lookup and the dialog. A cancel choice is
            // always shown with null cancel text, and the confirm button gets the localized
            // login_sure string.
            val dialog = ConfirmDialog(
                context, it, 2, true,
                ResourceUtils.getString(ResIds.login_dialog_title), content, null, loginSure, callback
            )
            dialog.show()
        }

    }

}
