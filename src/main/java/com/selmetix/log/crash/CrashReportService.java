/*
 * Uploads the pending crash zip to a crash server and then hands it to processCrashFile, running
 * as an IntentService that handles at most one report every eight seconds. onHandleIntent calls
 * reportCrash, which checks that the zip exists and the network is up. It then either uploads on a
 * background thread or calls processCrashFile at once when reporting is off, in a debug build, or
 * under a monkey test. An upload is tried only for zips no larger than 307200 bytes and modified
 * within the last seven days, and only when the site and switch settings match. The service passes
 * itself as the upload callback, so onResult runs processCrashFile whatever the upload outcome.
 */
package com.selmetix.log.crash;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;
import com.selmetix.util.LiteCache;

import app.init.InitManager;
import app.jump.value.ConfigAccess;
import app.jump.value.ScreenStateManager;
import app.crash.CrashDialogCallback;
import app.crash.CrashHandler;
import app.log.LogHelper;
import app.net.ServerListManager;
import app.sky.site.SiteManager;
import app.util.JsonUtil;
import app.util.SpUtil;
import app.util.ThreadHelper;
import app.core.util.env.AppEnvUtils;
import app.http.HttpClient;

import app.base.common.util.AppInfo;
import app.pinyin.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CrashReportService extends IntentService implements CrashDialogCallback {

    public static final String TAG = CrashReportService.class.getSimpleName();

    /**
     * Static, so every instance shares it. It is set only after reportCrash returns without
     * throwing, so a failed attempt does not start the eight-second quiet period.
     */
    public static long lastReportTime = 0;

    public CrashReportService() {

        super(CrashReportService.class.getSimpleName());
    }

    /**
     * Starts from the config name and replaces it with the string stored under this file's MD5 key
     * in the cached crashZipInfo JSON, but only when both that key and the stored value are
     * non-empty. Otherwise the config name is returned unchanged.
     */
    public static String resolveTerminalType(ConfigAccess configAccess, File crashFile) {
        String termialType = configAccess.getName();
        JSONObject jsonObject = JsonUtil.parseJsonObject(LiteCache.getCache("crashZipInfo"));
        if (jsonObject != null) {
            String key = FileUtils.getMd5(crashFile);
            if (!TextUtils.isEmpty(key)) {
                String emailAddressStr = jsonObject.getString(key);
                if (!TextUtils.isEmpty(emailAddressStr)) {
                    termialType = emailAddressStr;
                }
            }
        }
        return termialType;

    }


    /**
     * 计算文件MD5，以36进制字符串返回，失败时返回null
     */
    public static String fileMd5(String path) {
        // Any I/O error, missing algorithm, or OutOfMemoryError while the whole file is buffered
        // yields null, and uploadCrashFile treats null as a failed upload.
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                byte[] data = new byte[in.available()];
                in.read(data);
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data);
                // The digest is read as a signed big-endian number, so abs() drops the sign and
                // leading zero bytes disappear. The base-36 result therefore has no fixed length.
                return new BigInteger(messageDigest.digest()).abs().toString(36);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void uploadFatal(File file, CrashDialogCallback crashDialogCallback) {
        uploadCrashFile("fatal", file, crashDialogCallback);
    }

    /**
     * Posts the file synchronously on the calling thread, so it has to run off the main thread, as
     * handleCrashFile does through ThreadHelper.runAsync. The callback gets false when there is no
     * server address or no MD5, and otherwise gets the HTTP success flag. An exception caught
     * below reaches only printStackTrace, and the callback is not invoked.
     */
    public static void uploadCrashFile(String level, File file, CrashDialogCallback crashDialogCallback) {
        boolean successful = false;
        try {
            String address = ServerListManager.getInstance().getAddress(ServerListManager.eagleCServerName);
            String uploadPath = "/eaglec/uploadDumpFile";
            if (address == null || address.equals("")) {
                Logger.getInstance().logInfo("crash", "未获取crash上报地址");
                if (crashDialogCallback != null) {
                    crashDialogCallback.onResult(false);
                }
                return;
            }
            address += uploadPath;
            String resolveTerminalType = resolveTerminalType(InitManager.getConfig(), file);
            String name = file.getName();
            String sessionId = SkyProcessor.getInstance().getSessionId();
            // An empty session id is sent as "unknown", and an empty login name falls back to the
            // numeric account id.
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = "unknown";
            }
            String loginName = SkyProcessor.getInstance().getLoginName();
            if (TextUtils.isEmpty(loginName)) {
                loginName = String.valueOf(SkyProcessor.getInstance().getAccountId());
            }
            Request.Builder builder = new Request.Builder();
            // The terminal and module headers both carry the value resolved from the cache or from
            // the config name.
            builder.addHeader("wind.terminaltype", resolveTerminalType);
            builder.addHeader("wind.moduletype", resolveTerminalType);
            builder.addHeader("wind.session", sessionId);
            builder.addHeader("windsessionid", sessionId);
            builder.addHeader("wind.account", loginName);
            builder.addHeader("wind.filename", name);
            String fileMd5 = fileMd5(file.getAbsolutePath());
            if (fileMd5 == null) {
                Logger.getInstance().logInfo("crash", "MD5 获取失败，file=" + file);
                if (crashDialogCallback != null) {
                    crashDialogCallback.onResult(false);
                }
                return;
            }
            builder.addHeader("wind.md5", fileMd5);
            builder.addHeader("wind.version", AppInfo.getVersionName());
            builder.addHeader("wind.level", level);
            Response response = HttpClient.getInstance().getClient().newCall(builder.url(address).post(RequestBody.create(MediaType.parse("zip/x-markdown; charset=utf-8"), file)).build()).execute();
            if (response.isSuccessful()) {
                successful = true;
            }
            Logger.getInstance().logInfo("crash", "日志上报=" + successful + ", level=" + level);
            if (crashDialogCallback != null) {
                crashDialogCallback.onResult(successful);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(boolean success) {
        // Ignores the success flag, so processCrashFile runs whether or not the upload succeeded.
        processCrashFile();
    }

    public final void processCrashFile() {
        renameCrashZip(getCrashFile());
    }

    public final void reportCrash() {
        // With reporting switched off, this step only shows a toast. The same flag is checked
        // again below to skip the upload.
        if (!ScreenStateManager.getSystemBoolean("crashReport", true)) {
            ToastUtils.showShort("当前版本不上报Crash");
        }
        File crashFile = getCrashFile();
        if (!crashFile.exists()) {
            Logger.getInstance().logInfo("reportCrash", " No crash file at - " + crashFile.getAbsolutePath());
        } else if (!AppEnvUtils.isNetworkAvailable()) {
            Logger.getInstance().logInfo("reportCrash", " No network for crash report ... ");
        } else {
            // Uploads only outside monkey tests and debug builds, and only while the crashReport
            // flag is on. In every other case the zip goes straight to processCrashFile without
            // any network call.
            if (!ScreenStateManager.isMonkeyTest && !InitManager.isDebug() && ScreenStateManager.getSystemBoolean("crashReport", true)) {
                ThreadHelper.runAsync(() -> {
                    handleCrashFile(crashFile);
                });
            } else {
                processCrashFile();
            }
        }
    }

    private void handleCrashFile(File file) {
        // Example: a 400,000-byte zip is larger than 307200 bytes, so onResult(true) processes it
        // without uploading.
        if (isRecentSmallCrash(file)) {
            boolean swEagle = getSwitch("SWITCH_EAGLECMAIN", true);
            boolean swEagleTest = getSwitch("SWITCH_EAGLECTEST", true);
            // Both switches default to true when unset. The main switch pairs with the formal
            // site, and the test switch pairs with the isSiteTagOne() site.
            if ((swEagle && SiteManager.INSTANCE.isFormalSite()) || (swEagleTest && SiteManager.INSTANCE.isSiteTagOne())) {
                uploadFatal(file, this);
            }
            // The zip is processed here only when both switches are off. When a switch is on but
            // its site does not match, this method does nothing further.
            if (!swEagleTest && !swEagle) {
                onResult(true);
            }
        } else {
            onResult(true);
        }
    }

    public final boolean isRecentSmallCrash(File file) {
        try {
            // The comparisons reduce to a length of at most 307200 bytes and an age since last
            // modification of at most 604800000 ms, which is seven days. A zip of exactly 307200
            // bytes still qualifies, and any exception from the file calls counts as not recent.
            return !((file.length() > 307200 ? 1 : (file.length() == 307200 ? 0 : -1)) > 0) && ((System.currentTimeMillis() - file.lastModified()) > 604800000 ? 1 : ((System.currentTimeMillis() - file.lastModified()) == 604800000 ? 0 : -1)) <= 0;
        } catch (Exception unused) {
            return false;
        }
    }

    public final File getCrashFile() {
        String crashZipPath = CrashHandler.getCrashZipPath();
        return new File(crashZipPath);
    }

    public final boolean getSwitch(String key, boolean defaultValue) {
        return SpUtil.getDefault().getBoolean(key, defaultValue);
    }

    public final void renameCrashZip(File crashFile) {
        try {
            // A false return is logged as an error, and exceptions from the rename calls are
            // printed and swallowed.
            if (!FileUtils.renameFile(crashFile)) {
                LogHelper.error(TAG, "[ERROR] crash zip file rename failed");
            }
            FileUtils.renameFile(crashFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Example: an intent that arrives 5000 ms after the last successful report returns at
        // once, while one at 9000 ms goes ahead.
        if (System.currentTimeMillis() - lastReportTime < 8000) {
            return;
        }
        try {
            reportCrash();
            lastReportTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
