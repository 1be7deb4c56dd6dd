/*
 * Shows an app-upgrade prompt whose agree button runs a caller-supplied callback and whose reject
 * button closes it. Callers set the callback and call bindUpgradeInfo before show; a forced
 * upgrade (force == 1) hides reject and blocks back-key cancel.
 */
package com.selmetix.wfc.enterprise.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.models.AndroidBean

import app.login.res.ResIds

class UpgradeDialog(
    context: Context
) : Dialog(context, R.style.upgrade_dialog) {

    private var agreeCallback: (() -> Unit)? = null

    init {
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null)
        )

        setCanceledOnTouchOutside(false)

        // Agree does not dismiss the dialog; with no callback set, the tap does nothing.
        findViewById<TextView>(ResIds.agree_upgrade).setOnClickListener {
            agreeCallback?.invoke()
        }

        findViewById<TextView>(ResIds.reject_upgrade).setOnClickListener {
            dismiss()
        }
    }


    fun setAgreeCallback(callback: (() -> Unit)?) {
        this.agreeCallback = callback
    }

    fun bindUpgradeInfo(params: AndroidBean){
        // Together with setCanceledOnTouchOutside(false), force == 1 leaves the dialog open unless
        // the callback closes it; any other value, 0 included, allows cancel.
        setCancelable(params.force != 1)
        if (params.force == 1){
            findViewById<TextView>(ResIds.reject_upgrade).visibility = View.GONE
        }else
            findViewById<TextView>(ResIds.reject_upgrade).visibility = View.VISIBLE

        val versionNative = params.versionNative
        val releaseTime = params.releaseTime
        val desc = params.desc
        findViewById<TextView>(ResIds.content).text = "版本:${versionNative}\n更新时间:${releaseTime}\n新增:\n${desc}"
    }

    override fun show() {
        // The width is set before super.show, so the window opens at the dp_270 size.
        window?.attributes?.width = context.resources.getDimension(R.dimen.dp_270).toInt()
        super.show()
    }

}
