package com.selmetix.wfc.enterprise.jsinterface;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks whether to download the H5 package again after a failed download.
 */
public class RetryDownloadDialog implements Runnable {
    public final DownloadAndUnzipSubscriber subscriber;

    public RetryDownloadDialog(DownloadAndUnzipSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        subscriber.activity.progressDialog.dismiss();
        new AlertDialog.Builder(subscriber.activity).setCancelable(false).setTitle("升级失败")
                .setMessage("下载出现问题，是否重新尝试？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WFCJavaScriptBridge.downloadWebPlugin(subscriber.activity, subscriber.url);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
