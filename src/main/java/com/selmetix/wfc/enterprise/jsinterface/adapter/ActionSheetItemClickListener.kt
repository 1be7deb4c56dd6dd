/*
 * Ignores every action sheet item click; onClick does nothing with the index.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import zhangphil.iosdialog.widget.ActionSheetDialog

internal object ActionSheetItemClickListener : ActionSheetDialog.OnSheetItemClickListener {
    override fun onClick(which: Int) {}
}
