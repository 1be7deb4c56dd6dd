/*
 * Downloads an attachment to a fixed folder under the app's external Downloads directory and then
 * opens it: PDFs go to PDFViewActivity, and other files go to DownloadFile. download reuses a file
 * that already exists. Otherwise it may ask for confirmation, then goes through requestDownload
 * for storage permission, and downloadFile does the transfer on a pool thread. The worker and the
 * UI share the downloading flag, the temp path and the progress fields of the single shared
 * instance. Progress and status are posted through MessageDispatcher, which calls handleMessage on
 * the main thread to update the current BaseActivity's loading text.
 */
package app.pinyin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.activity.BaseActivity;
import com.selmetix.wfc.enterprise.activity.PDFViewActivity;
import com.selmetix.wfc.enterprise.models.DownloadProperties;
import com.selmetix.wfc.enterprise.utils.download.DownloadFile;

import app.startup.ActivityStack;
import app.permission.PermissionRequest;
import app.http.HttpClient;
import app.util.TextUtil;
import app.util.ThreadHelper;
import app.util.ToastHelper;
import app.pinyin.MessageDispatcher.MessageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

public class AttachmentDownloader implements MessageCallback {

    /**
     * Shared instance created lazily by getInstance. The static wrapper methods below also operate
     * on a passed instance.
     */
    public static AttachmentDownloader instance;
    public Context context;

    /**
     * Path of the ".tem" file being written, or null when no transfer is in progress.
     * cancelDownload deletes whatever this points to.
     */
    public String downloadPath;
    public int progress;

    /**
     * Fills the static MIME table on every construction. Repeated puts only overwrite the same
     * keys. Office Open XML types map to the short doc, ppt and xls extensions.
     */
    public AttachmentDownloader(Context context) {
        mimeExtensions.put("application/msword", "doc");
        mimeExtensions.put("text/html", "html");
        mimeExtensions.put("image/jpe", "jpg");
        mimeExtensions.put("image/jpeg", "jpg");
        mimeExtensions.put("image/jpg", "jpg");
        mimeExtensions.put("application/x-javascript", "js");
        mimeExtensions.put("audio/mpeg", "mp3");
        mimeExtensions.put("application/vnd.ms-powerpoint", "ppt");
        mimeExtensions.put("audio/x-wav", "wav");
        mimeExtensions.put("application/vnd.ms-excel", "xls");
        mimeExtensions.put("application/zip", "zip");
        mimeExtensions.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "doc");
        mimeExtensions.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppt");
        mimeExtensions.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xls");
        mimeExtensions.put("application/pdf", "pdf");
        this.context = context;
    }

    /**
     * context is replaced on every call, even when the instance already exists, so dialogs, toasts
     * and the loading UI always use the most recent caller's context.
     */
    public static AttachmentDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (AttachmentDownloader.class) {
                if (instance == null) {
                    instance = new AttachmentDownloader(context);
                }
            }
        }
        instance.context = context;
        return instance;
    }

    /**
     * Set by beginDownload and cleared by clearDownloadingFlag, cancelDownload and
     * resetDownloadUiOf. The download loop checks it on each chunk, so clearing it aborts a
     * running transfer.
     */
    public boolean downloading;

    /**
     * what codes that handleMessage switches on, alongside 1, which shows the network-error toast.
     */
    private static final int UPDATE_PROGRESS = 326;
    private static final int UPDATE_STATUS = 327;

    /**
     * The message shows contentLength formatted by NetworkUtil. Confirming starts requestDownload,
     * and cancelling only closes the dialog.
     */
    public void showConfirmDialog(final DownloadProperties properties) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false).setTitle(context.getResources().getString(R.string.download_remind)).setMessage(context.getResources().getString(R.string.download_size, NetworkUtil.FileSizeFormatter.format(properties.contentLength))).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestDownload(properties);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();
    }

    /**
     * Builds the same target path that downloadFile builds later. If that file is already there,
     * it is opened directly and nothing is fetched.
     */
    public void download(DownloadProperties properties) {
        String dir = getDownloadDir(context);
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String[] nameParts = fileNameParts(properties);
        String downloadPath = dir + FileUtils.removeIllegalChars(nameParts[0]) + "." + FileUtils.removeIllegalChars(nameParts[1]);
        if (fileExists(downloadPath)) {
            openDownloadedFile(downloadPath);
            return;
        }
        // Only a network type of 4 skips the confirmation dialog.
        if (4 != NetworkUtil.NetworkTypes.getNetworkType(context)) {
            showConfirmDialog(properties);
        } else {
            requestDownload(properties);
        }
    }

    /**
     * Uses the activity at the top of ActivityStack, which must be a BaseActivity, to request both
     * storage permissions. downloadFile is called with the grant result.
     */
    public final void requestDownload(final DownloadProperties properties) {
        final BaseActivity activity = (BaseActivity) ActivityStack.currentActivity();
        PermissionRequest permissionRequest = new PermissionRequest(activity);
        permissionRequest.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").onGranted(granted -> downloadFile(activity, properties, granted));
    }

    /**
     * On denial, only a toast is shown. On grant, the UI enters loading state before the worker
     * starts, so the downloading flag is already true when the loop first checks it.
     */
    private void downloadFile(final BaseActivity activity, final DownloadProperties properties, Boolean granted) throws Exception {
        if (granted) {
            beginDownload();
            ExecutorService threadPool = ThreadHelper.getExecutor();
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String dir = getDownloadDir(activity);
                    File dirFile = new File(dir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    String[] nameParts = fileNameParts(properties);
                    String downloadPath = dir + FileUtils.removeIllegalChars(nameParts[0]) + "." + FileUtils.removeIllegalChars(nameParts[1]);
                    // Up to three attempts. Each attempt deletes and recreates the temp file, so a
                    // failed partial download is never appended to.
                    for (int i = 0; i < 3; i++) {
                        try {
                            setDownloadingPath(downloadPath + ".tem");
                            FileUtils.deleteRecursively(new File(getDownloadingPath()));
                            File tem = new File(getDownloadingPath());
                            FileOutputStream fileOutputStream = new FileOutputStream(tem);
                            // Curly braces are percent-encoded before the string is parsed with
                            // new URL.
                            String downloadUrl = properties.url.replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
                            Request request = new Request.Builder().url(new URL(downloadUrl)).build();
                            Response response = HttpClient.getInstance().execute(request);
                            if (null != response && response.code() == 200) {
                                long procession = 0;
                                long contentLength = response.body().contentLength();
                                InputStream in = response.body().byteStream();
                                int len;
                                byte buffer[] = new byte[8192];
                                while (-1 != (len = in.read(buffer))) {
                                    // A cleared downloading flag, for example from cancelDownload,
                                    // deletes the temp file and ends the worker without opening
                                    // anything.
                                    if (!isDownloading()) {
                                        FileUtils.deleteRecursively(tem);
                                        return;
                                    }
                                    fileOutputStream.write(buffer, 0, len);
                                    procession += len;
                                    // Percent of contentLength. For example, 4096 bytes read out
                                    // of 8192 gives 50, which is posted as "50%".
                                    setProgress((int) ((100 * procession) / contentLength));
                                    postProgress(getProgress());
                                    Thread.sleep(1);
                                }
                                in.close();
                                String downloaded = getDownloadingPath();
                                // The temp path is cleared before the rename, so a later
                                // cancelDownload cannot delete the finished file.
                                setDownloadingPath(null);
                                // When the body length is unknown (negative), the file's own
                                // extension is appended again. For example, ".../123.pdf" becomes
                                // ".../123.pdf.pdf".
                                if (contentLength < 0) {
                                    String dest = downloadPath + "." + FileUtils.getFileExtension(downloadPath);
                                    FileUtils.renameFile(downloaded, dest);
                                    openDownloadedFile(dest);
                                } else {
                                    FileUtils.renameFile(downloaded, downloadPath);
                                    openDownloadedFile(downloadPath);
                                }
                            } else {
                                fileOutputStream.close();
                                // A non-200 code or no response is turned into an exception so
                                // that it follows the same retry path.
                                throw new IOException("HTTP " + (null == response ? "no response" : String.valueOf(response.code())));
                            }
                            fileOutputStream.close();
                            clearDownloadingFlag();
                            return;
                        } catch (Exception e) {
                            // Only the third failure is reported. It shows the network-error toast
                            // only if the transfer was not already cancelled, then resets the UI
                            // and deletes the temp file.
                            if (i >= 2) {
                                if (isDownloading()) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    MessageDispatcher.attach(AttachmentDownloader.this).send(msg);
                                }
                                resetDownloadUiOf();
                                AttachmentDownloader.this.cancelDownload();
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            Toast.makeText(activity, "未授予读写手机存储权限，取消下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static and shared by all instances. It is filled by the constructor.
     */
    public static HashMap<String, String> mimeExtensions = new HashMap<>();

    /**
     * Unmapped or null MIME types yield the literal extension "unknow".
     */
    public String extensionForMime(String mimeType) {
        return mimeExtensions.get(mimeType) == null ? "unknow" : mimeExtensions.get(mimeType);
    }

    public boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Clears the loading UI first. The extension test ignores case, so ".PDF" also opens in
     * PDFViewActivity.
     */
    public void openDownloadedFile(String path) {
        resetDownloadUiOf();
        String fileExtension = FileUtils.getFileExtension(path);
        if (TextUtil.isSameIgnoreCase("pdf", fileExtension)) {
            Intent intent = new Intent(context, PDFViewActivity.class);
            intent.putExtra("pdf_path", path);
            context.startActivity(intent);
        } else {
            DownloadFile downloadFile = new DownloadFile(context);
            downloadFile.openFile(path);
        }
    }

    /**
     * Expects context to be a BaseActivity. Posting 0 resets the displayed percentage for the new
     * transfer.
     */
    public final void beginDownload() {
        downloading = true;
        BaseActivity activity = ((BaseActivity) context);
        if (null != activity && !activity.isFinishing()) {
            activity.showLoading();
        }
        postProgress(0);
    }

    public boolean isDownloading() {
        return downloading;
    }

    public final void clearDownloadingFlag() {
        downloading = false;
    }

    public String getDownloadingPath() {
        return downloadPath;
    }

    protected String setDownloadingPath(String downloadPath) {
        return this.downloadPath = downloadPath;
    }

    /**
     * Clears the flag first so that the worker loop stops writing, then removes the temp file if
     * one is recorded.
     */
    public void cancelDownload() {
        clearDownloadingFlag();
        if (null != downloadPath) {
            FileUtils.deleteRecursively(new File(downloadPath));
            downloadPath = null;
        }
    }

    private int getProgress() {
        return progress;
    }

    private int setProgress(int progress) {
        return this.progress = progress;
    }

    /**
     * Runs on the main thread via MessageDispatcher. msg.obj has already been unwrapped to the
     * Integer progress or the String status.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ToastHelper.show("网络异常，请稍后重试", 2000);
                break;
            case AttachmentDownloader.UPDATE_PROGRESS:
                int progress = (Integer) msg.obj;
                if (null != context && context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.setProgressText(String.valueOf(progress) + "%");
                }
                break;
            case AttachmentDownloader.UPDATE_STATUS:
                if (null != context && context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.setProgressText((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posting a null status clears the progress text before the loading view is dismissed.
     */
    public final void resetDownloadUiOf() {
        postStatus(null);
        downloading = false;
        if (null != context && context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.dismissLoading();
        }
    }

    /**
     * Static pass-throughs that forward to the given instance's methods of the same purpose.
     */
    public static void requestDownload(AttachmentDownloader attachmentDownloader, DownloadProperties properties) {
        attachmentDownloader.requestDownload(properties);
    }

    public static String downloadDirOf(AttachmentDownloader attachmentDownloader, Context activity) {
        return attachmentDownloader.getDownloadDir(activity);
    }

    public static String[] parseFileNameParts(AttachmentDownloader attachmentDownloader, DownloadProperties properties) {
        return attachmentDownloader.fileNameParts(properties);
    }

    public static String getDownloadingPath(AttachmentDownloader attachmentDownloader) {
        return attachmentDownloader.getDownloadingPath();
    }

    public static String setDownloadingPath(AttachmentDownloader attachmentDownloader, String typ) {
        return attachmentDownloader.setDownloadingPath(typ);
    }

    public static boolean isDownloading(AttachmentDownloader attachmentDownloader) {
        return attachmentDownloader.isDownloading();
    }

    public static int getProgress(AttachmentDownloader attachmentDownloader) {
        return attachmentDownloader.getProgress();
    }

    public static int setProgress(AttachmentDownloader attachmentDownloader, int procession) {
        return attachmentDownloader.setProgress(procession);
    }

    public static void publishProgress(AttachmentDownloader attachmentDownloader, int xf) {
        attachmentDownloader.postProgress(xf);
    }

    public static void clearDownloadingFlag(AttachmentDownloader attachmentDownloader) {
        attachmentDownloader.clearDownloadingFlag();
    }

    public static void resetDownloadUiOf(AttachmentDownloader attachmentDownloader) {
        attachmentDownloader.resetDownloadUiOf();
    }

    /**
     * attach(this) makes this object the callback bound to the message at send time, which routes
     * it back to handleMessage.
     */
    public final void postProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = UPDATE_PROGRESS;
        msg.obj = progress;
        MessageDispatcher dispatcher = MessageDispatcher.attach(this);
        dispatcher.send(msg);
    }

    public final void postStatus(String statu) {
        Message msg = Message.obtain();
        msg.what = UPDATE_STATUS;
        msg.obj = statu;
        MessageDispatcher dispatcher = MessageDispatcher.attach(this);
        dispatcher.send(msg);
    }

    /**
     * Every attachment goes into a fixed subfolder of the app-specific external Downloads
     * directory. The trailing "/" lets callers append a file name directly.
     */
    public final String getDownloadDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/wind/attechment/";
    }

    /**
     * Returns a base name and an extension. The base is the decimal hashCode of the URL unless the
     * last path segment has no dot.
     */
    public final String[] fileNameParts(DownloadProperties properties) {
        String[] nameParts = new String[2];
        String url = properties.url;
        String mime = properties.mimetype;
        // For example, with ".../report.docx" and "application/pdf", the base stays the hash and
        // the extension becomes "pdf". With an unmapped MIME type, it becomes "docx".
        nameParts[0] = String.valueOf(url.hashCode());
        int index = url.lastIndexOf("/");
        if (index < 0) {
            nameParts[1] = extensionForMime(mime);
        } else {
            String name = url.substring(index + 1);
            if (TextUtils.isEmpty(name)) {
                nameParts[1] = extensionForMime(mime);
            } else {
                index = name.lastIndexOf(".");
                if (index >= 0) {
                    String partName = name.substring(0, index);
                    String partExt = name.substring(index + 1);
                    if (TextUtils.isEmpty(partName) && TextUtils.isEmpty(partExt)) {
                        nameParts[1] = extensionForMime(mime);
                    } else if (TextUtils.isEmpty(partExt)) {
                        // For a segment like "file.", the base becomes the hash followed by
                        // "file", and the extension comes from the MIME type.
                        nameParts[0] += partName;
                        nameParts[1] = extensionForMime(mime);
                    } else {
                        // A mapped MIME type takes priority over the extension in the URL.
                        nameParts[1] = mimeExtensions.get(mime) == null ? partExt : extensionForMime(mime);
                    }
                } else {
                    // A dotless segment like "abc" replaces the hash entirely, so two URLs ending
                    // in the same segment share one file name.
                    nameParts[0] = name;
                    nameParts[1] = extensionForMime(mime);
                }
            }
        }
        return nameParts;
    }

}
