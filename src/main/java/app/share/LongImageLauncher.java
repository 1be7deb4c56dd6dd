/*
 * Runs the long-image capture for a web view. Only when the capture returns a non-empty path does
 * it open the preview activity, passing that path under the "file_path" extra.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selmetix.wfc.enterprise.activity.LongGraphActivity;
import com.selmetix.wfc.enterprise.widgets.GELX5WebView;

public final class LongImageLauncher {

    /**
     * 打开长图预览页面
     * @param context 上下文
     * @param gelX5WebView WebView
     */
    public static void launchLongImage(Context context, GELX5WebView gelX5WebView) {
        try {
            String path = LongImageShare.captureLongImage(context, gelX5WebView);
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(context, LongGraphActivity.class);
                intent.putExtra("file_path", path);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller gets no signal that nothing
            // opened.
            e.printStackTrace();
        }
    }
}
