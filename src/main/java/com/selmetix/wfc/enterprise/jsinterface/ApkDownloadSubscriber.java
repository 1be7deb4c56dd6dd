/*
 * Receives the response body of an APK download as an RxJava observer and saves it with
 * DownloadUtils.downloadWithType. When a non-empty path comes back, it asks the activity to
 * install the file from that path on the UI thread. Download progress drives the activity's
 * progress dialog, also through the UI thread. Every failure goes through onError, which posts
 * UpgradeFailureRunnable. That runnable and its retry listener read the public activity and
 * downloadUrl fields to start the same download again.
 */
package com.selmetix.wfc.enterprise.jsinterface;

import android.text.TextUtils;

import com.selmetix.wfc.enterprise.activity.BaseActivity;

import com.selmetix.log.log1.Logger;
import app.pinyin.DownloadUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

public final class ApkDownloadSubscriber implements Observer<ResponseBody> {
    public final BaseActivity activity;
    public final String downloadUrl;

    public ApkDownloadSubscriber(BaseActivity activity, String downloadUrl) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody responseBody) {
        Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "ResponseBody:" + responseBody);
        // The saved path is returned by this call and tested only after it returns; a null or
        // empty path counts as failure.
        final String filePath = DownloadUtils.downloadWithType(activity, responseBody, "WFCUpgrade", new DownloadUtils.DownloadListener2() {
            @Override
            public void onProgress(final int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFailure() {
                // A failure reported by the download utility takes the same onError route as an
                // empty path.
                ApkDownloadSubscriber.this.onError(new Exception("Download Failed!"));
            }

            @Override
            public void onComplete() {

            }
        }, "APK");
        if (!TextUtils.isEmpty(filePath)) {
            Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "Download is success");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.installApkFromPath(filePath);
                }
            });
            // Called directly once the install has been posted; it only logs.
            onComplete();
        } else {
            onError(new Exception("Download Failed!"));
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "onError");
        activity.runOnUiThread(new UpgradeFailureRunnable(this));
    }

    @Override
    public void onComplete() {
        Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "onComplete");
    }
}
