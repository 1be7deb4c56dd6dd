/*
 * Runnable that toggles the soft keyboard through the activity's InputMethodManager, with no show
 * flags and HIDE_NOT_ALWAYS as hide flags.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import android.view.inputmethod.InputMethodManager

internal class JsBridgeDelegateFragmentImpForceShowKeyBoardClosure(private val activity: FragmentActivity) : Runnable {
    override fun run() {
        try {
            // If the service lookup returns null, the ?. skips the toggle, and any exception is
            // only printed.
            ContextCompat.getSystemService(
                activity,
                InputMethodManager::class.java
            )?.toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
