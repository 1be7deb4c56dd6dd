/*
 * A single shared listener object that dismisses its dialog, whichever button was clicked.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.content.DialogInterface

internal object JsBridgeDelegateFragmentImpPopupAlertDialogAlertDialogClosure1x1 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
