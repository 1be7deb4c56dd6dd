/*
 * Dialog click listener that passes its stored activity and possibly null URL to
 * WFCJavaScriptBridge.downloadAPK on any button click.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.selmetix.wfc.enterprise.activity.BaseActivity
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge

internal class JsBridgeDelegateFragmentImpPopupUpgradeDialogBuilderClosure2(private val activity: FragmentActivity, private val url: String?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        // The cast throws ClassCastException if the activity is not a BaseActivity.
        WFCJavaScriptBridge.downloadAPK(activity as BaseActivity?, url)
    }
}
