/*
 * Stateless listener object that dismisses the dialog for any button pressed.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.content.DialogInterface

internal object JsBridgeDelegateFragmentImpPopupUpgradeDialogClosure3 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
