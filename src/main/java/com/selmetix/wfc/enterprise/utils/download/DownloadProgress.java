/*
 * Wraps a loading dialog that other code assigns to the public field, and lets callers update its
 * text or close it. Both methods return quietly when no dialog is set; updates also do nothing
 * while it is not showing.
 */
package com.selmetix.wfc.enterprise.utils.download;

import android.content.Context;
import android.widget.TextView;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.dialog.LoadingDialog;

/**
 * 下载进度条
 */
public class DownloadProgress {

    public LoadingDialog loadingDialog;

    public TextView progressText;

    public DownloadProgress(Context context) {

    }

    public void dismissDialog() {
        if (loadingDialog == null)
            return;

        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void updateMessage(String secondMessage) {
        if (loadingDialog == null)
            return;

        if (loadingDialog.isShowing()) {
            if (progressText == null) {
                // The lookup and the outside-touch setting run only on the first update while
                // showing; later calls reuse the cached view.
                progressText = (TextView)loadingDialog.findViewById(R.id.progressBar1);
                loadingDialog.setTouchOutsideCancelable(false);
            }

            progressText.setText(secondMessage);
        }
    }

}
