/*
 * Dialog click listener that hands its activity and possibly null File to BaseActivity.installApk,
 * ignoring the dialog argument and the button clicked.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.selmetix.wfc.enterprise.activity.BaseActivity
import java.io.File

internal class JsBridgeDelegateFragmentImpPopupUpgradeDialogClosure2(private val activity: FragmentActivity, private val file: File?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        BaseActivity.installApk(activity, file)
    }
}
