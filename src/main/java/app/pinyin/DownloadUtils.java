/*
 * Writes an OkHttp response body into the app's external downloads folder, reporting progress,
 * failure or completion through DownloadListener2, and returns the saved path or an empty string.
 * The file extension comes from the response content type, then from the fileType argument. It is
 * stored in the static fileExtension field, which every call shares.
 */
package app.pinyin;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadUtils {


    /**
     * Content types that downloadWithType maps to file extensions.
     */
    public static String apkMimeType = "application/vnd.android.package-archive";
    public static String zipMimeType = "application/x-zip-compressed";
    public static String pngMimeType = "image/png";

    /**
     * Starts as ".zip"; when neither the content type nor fileType matches, the value left by the
     * previous call is used.
     */
    public static String fileExtension = ".zip";

    public static String download(final Context context, final ResponseBody responseBody, final String fileName, final DownloadListener2 downloadListener) {
        // Passes no fileType, so only the content type can change the extension.
        return downloadWithType(context, responseBody, fileName, downloadListener, null);
    }

    public static String downloadWithType(final Context context, final ResponseBody responseBody,
                                          final String fileName, final DownloadListener2 downloadListener, final String fileType) {
        // A missing content type becomes empty so the equals checks below never see null.
        String contentType = responseBody.contentType() == null ? "" : responseBody.contentType().toString();

        if (contentType.equals(apkMimeType)) {
            fileExtension = ".apk";
        } else if (contentType.equals(zipMimeType)) {
            fileExtension = ".zip";
        } else if (contentType.equals(pngMimeType)) {
            fileExtension = ".png";
        } else if (contentType.equals("image/jpeg")) {
            fileExtension = ".jpg";
        } else if (!TextUtils.isEmpty(fileType) && "APK".equals(fileType)) {
            fileExtension = ".apk";
        }
        // An empty or null fileName falls back to "upgrade_package"; for example, a PNG response
        // with no name saves as upgrade_package.png in the downloads folder.
        final String destFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + (TextUtils.isEmpty(fileName) ? "upgrade_package" : fileName) + DownloadUtils.fileExtension;
        try {
            final File file = new File(destFilePath);
            // An earlier file at the same path is removed so the new bytes never mix with old
            // ones.
            if (file.exists()) {
                file.delete();
            }

            InputStream is = null;
            byte[] buf = new byte[4096];
            int len;

            FileOutputStream fos = null;
            OutputStream out = null;
            try {
                long total = responseBody.contentLength();
                long current = 0;
                is = responseBody.byteStream();
                out = fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    current += len;
                    fos.write(buf, 0, len);
                    // Percent is bytes so far over contentLength: 2048 of 8192 bytes reports 25.
                    downloadListener.onProgress((int) (current * 1.0f / total * 100));

                }

                fos.flush();
                // 下载完成
                downloadListener.onComplete();
                // onComplete has already run when the path is returned; the finally block then
                // closes both streams.
                return destFilePath;
            } catch (Exception e) {
                // A read or write error is reported once here, and the method then returns the
                // empty string.
                downloadListener.onFailure();
            } finally {
                if (is != null)
                    is.close();
                if (out != null)
                    out.close();
            }
        } catch (IOException e) {
            // Catches an IOException thrown while closing the streams in the finally block.
            downloadListener.onFailure();
        }
        return "";
    }

    public interface DownloadListener2 {

        /**
         * Receives the percentage computed in downloadWithType, once per chunk read.
         */
        void onProgress(int pos);

        void onFailure();

        void onComplete();
    }
}
