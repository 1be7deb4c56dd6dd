/*
 * Saves a downloaded update package with DownloadUtils.download and checks every zip entry against
 * its recorded CRC32. It then deletes the telescope directory, unzips the package into the online
 * directory and sends the activity back to its splash screen on the UI thread. Download progress
 * drives the activity's progress dialog. onError sorts failures by message text: the unzip failure
 * shows a short toast, and any other error posts RetryDownloadDialog with this subscriber.
 */
package com.selmetix.wfc.enterprise.jsinterface;

import android.text.TextUtils;
import android.widget.Toast;

import com.selmetix.wfc.enterprise.activity.BaseActivity;

import app.contacts.AppPaths;
import com.selmetix.log.log1.Logger;
import app.pinyin.DownloadUtils;
import app.pinyin.FileUtils;
import app.util.ToastHelper;
import app.pinyin.ZipUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

public final class DownloadAndUnzipSubscriber implements Observer<ResponseBody> {
    public final BaseActivity activity;
    public final String url;

    public DownloadAndUnzipSubscriber(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody responseBody) {
        Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "ResponseBody:" + responseBody);
        // Only whether the returned path is empty is tested; the steps below read the package from
        // AppPaths.getUpgradePackagePath, not from this result.
        if (!TextUtils.isEmpty(DownloadUtils.download(activity, responseBody, null, new DownloadUtils.DownloadListener2() {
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
                DownloadAndUnzipSubscriber.this.onError(new Exception("Download Failed!"));
            }

            @Override
            public void onComplete() {
            }

        }))) {
            Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "Download is success");
            //下载成功，解压文件，然后刷新app页面
            try {
                // Verification comes first, so an archive with a bad entry throws before anything
                // is deleted or extracted.
                verifyZip(new File(AppPaths.getUpgradePackagePath(activity)));
                FileUtils.deleteRecursively(new File(AppPaths.telescopeDir));
                ZipUtils.unzip(new File(AppPaths.getUpgradePackagePath(activity)), AppPaths.telescopeOnlineDir);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.goToSplash();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from these steps is replaced by the exact message that onError
                // looks for, so it ends in the toast rather than the retry dialog.
                onError(new Exception("UpZip Failed!"));
            }
        } else {
            onError(new Exception("Download Failed!"));
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "onError");
        // The match is on message text, so changing the string at the throw site would send unzip
        // failures to the retry dialog.
        if ("UpZip Failed!".equals(e.getMessage())) {
            ToastHelper.showToast("解压失败", Toast.LENGTH_SHORT);
        } else {
            activity.runOnUiThread(new RetryDownloadDialog(this));
        }
    }

    @Override
    public void onComplete() {
        Logger.getInstance().logWithTag("WFCEnterprise", "onResponse", "onComplete");
    }

    /**
     * Reads each entry to its end, feeding the bytes into a CRC32, and throws IOException naming
     * the first entry whose computed value differs from the recorded one. Entries recording -1,
     * which ZipEntry returns when the CRC is unknown, are read but not compared. An archive with
     * no entries passes.
     */
    private static void verifyZip(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A new checksum for each entry keeps one entry's bytes out of the next.
                CRC32 crc = new CRC32();
                InputStream in = zip.getInputStream(entry);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        crc.update(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally, so a read error still releases the entry stream; the
                    // ZipFile is closed the same way below.
                    in.close();
                }
                if (entry.getCrc() != -1 && entry.getCrc() != crc.getValue()) {
                    throw new IOException("CRC mismatch: " + entry.getName());
                }
            }
        } finally {
            zip.close();
        }
    }
}
