/*
 * Runs on the UI thread after an APK download fails: it closes the activity's progress dialog and
 * shows an alert. The alert's confirm button restarts the download through
 * UpgradeRetryClickListener, and its cancel button only dismisses the alert.
 */
package com.selmetix.wfc.enterprise.jsinterface;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class UpgradeFailureRunnable implements Runnable {
    public final ApkDownloadSubscriber subscriber;

    public UpgradeFailureRunnable(ApkDownloadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        subscriber.activity.progressDialog.dismiss();
        // setCancelable(false) stops back presses and outside taps from closing the alert, so one
        // of the two buttons must be chosen.
        new AlertDialog.Builder(subscriber.activity).setCancelable(false).setTitle("升级失败")
                .setMessage("下载出现问题，是否重新尝试？")
                .setPositiveButton("确认", new UpgradeRetryClickListener(this))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
