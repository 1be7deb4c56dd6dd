/*
 * Singleton OnSheetItemClickListener for ActionSheetDialog; one shared instance serves every sheet
 * that registers it.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import zhangphil.iosdialog.widget.ActionSheetDialog

internal object JsBridgeDelegateFragmentImpShowActionSheetClosure1x1 : ActionSheetDialog.OnSheetItemClickListener {
    override fun onClick(index: Int) {
        // Item clicks are ignored.
    }
}
