/*
 * Shows an upgrade prompt dialog that a touch outside it cannot close. Tapping agree only runs the
 * caller's onAgreeCallback, and tapping reject only dismisses the dialog. show sets the window
 * width from a dimension resource before it displays.
 */
package com.selmetix.wfc.enterprise.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.selmetix.enterprise.R

import common.modules.enterprise.app.ViewIds

class MyDialog(context: Context) : Dialog(context, R.style.upgrade_dialog) {

    /**
     * Null by default. In that case tapping agree does nothing and the dialog stays open, because
     * agree never calls dismiss itself.
     */
    var onAgreeCallback: (() -> Unit)? = null

    init {
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null))
        this.setCanceledOnTouchOutside(false)
        this.findViewById<TextView>(ViewIds.agree_upgrade)
            .setOnClickListener { onAgreeClicked(it) }
        this.findViewById<TextView>(ViewIds.reject_upgrade)
            .setOnClickListener { onRejectClicked(it) }
    }

    private fun onAgreeClicked(view: View) {
        onAgreeCallback?.invoke()
    }

    private fun onRejectClicked(view: View) {
        dismiss()
    }

    override fun show() {
        val lp = window?.attributes
        if (lp != null) {
            lp.width = context.resources.getDimension(R.dimen.dp_270).toInt()
        }
        super.show()
    }

}
