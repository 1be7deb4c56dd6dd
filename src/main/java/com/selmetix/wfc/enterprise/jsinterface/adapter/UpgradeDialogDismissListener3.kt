/*
 * Dismisses the dialog on any button press; the which argument is never read.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.content.DialogInterface

internal object UpgradeDialogDismissListener3 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
