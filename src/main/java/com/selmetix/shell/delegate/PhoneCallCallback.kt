/*
 * Opens the phone dialer with the given number once permission is granted; both denial callbacks
 * do nothing.
 */
package com.selmetix.shell.delegate

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.base.util.permission.PermissionHelper

class PhoneCallCallback(private val number: String, private val context:Context) : PermissionHelper.PermissionCallback{

    override fun onPermissionGot() {
        try {
            // The "tel:" scheme fills the dialer's number field; any failure, such as no activity
            // handling ACTION_DIAL, is only printed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            this.context.startActivity(intent)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    override fun onPermissionDenied(permission: String) {
    }

    override fun onPermissionDeniedAndNeverAskAgain() {
    }

}
