/*
 * Handles the confirm button of the upgrade-failure alert: it dismisses the alert, then calls
 * WFCJavaScriptBridge.downloadAPK again with the failed subscriber's activity and URL.
 */
package com.selmetix.wfc.enterprise.jsinterface;

import android.content.DialogInterface;

public class UpgradeRetryClickListener implements DialogInterface.OnClickListener {
    public final UpgradeFailureRunnable failureRunnable;

    public UpgradeRetryClickListener(UpgradeFailureRunnable failureRunnable) {
        this.failureRunnable = failureRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        WFCJavaScriptBridge.downloadAPK(failureRunnable.subscriber.activity, failureRunnable.subscriber.downloadUrl);
    }
}
