package com.selmetix.wfc.enterprise.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selmetix.wfc.enterprise.retrofits.RetrofitClient;
import com.selmetix.wfc.enterprise.retrofits.apis.UpgradeAPI;

import java.io.File;

import app.contacts.AppPaths;
import app.pinyin.DownloadUtils;
import app.pinyin.ZipUtils;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the new H5 package ("download_url_key") in the background and unzips it into
 * {@link AppPaths#telescopeOnlineDir}, where the next start picks it up.
 */
public class UpgradeDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("download_url_key");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        RetrofitClient.getInstance().getService(UpgradeAPI.class).downloadFile(url)
                .subscribeOn(Schedulers.io())
                .subscribe(body -> {
                    String path = DownloadUtils.download(this, body, null, new DownloadUtils.DownloadListener2() {
                        @Override
                        public void onProgress(int pos) {
                        }

                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    if (!path.isEmpty()) {
                        ZipUtils.unzip(new File(path), AppPaths.telescopeOnlineDir);
                    }
                    stopSelf(startId);
                }, e -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
