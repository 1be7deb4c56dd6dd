/*
 * Requests fine and coarse location permission and passes the result to LocateConsumer, which
 * replies under id. imp.activity must be a FragmentActivity.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.Manifest

import androidx.fragment.app.FragmentActivity

import com.tbruyelle.rxpermissions2.RxPermissions

internal class LocateRunnable(val imp: JsBridgeDelegateActivityImp, val id: String) : Runnable {
    override fun run() {
        RxPermissions(imp.activity as FragmentActivity)
            .request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .subscribe(LocateConsumer(this))
    }
}
