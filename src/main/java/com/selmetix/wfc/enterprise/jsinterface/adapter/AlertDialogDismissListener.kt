/*
 * Shared dialog button listener that dismisses the dialog whichever button was pressed.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.content.DialogInterface

internal object AlertDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
