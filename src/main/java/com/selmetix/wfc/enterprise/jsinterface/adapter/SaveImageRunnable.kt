/*
 * Requests external storage write permission on the bridge's activity, which must be a
 * FragmentActivity, and lets SaveImageConsumer save imgData under fileName.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.Manifest

import androidx.fragment.app.FragmentActivity

import com.tbruyelle.rxpermissions2.RxPermissions

internal class SaveImageRunnable(
    val imp: JsBridgeDelegateActivityImp,
    val imgData: String?,
    val fileName: String?
) : Runnable {
    override fun run() {
        RxPermissions(imp.activity as FragmentActivity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(SaveImageConsumer(this))
    }
}
