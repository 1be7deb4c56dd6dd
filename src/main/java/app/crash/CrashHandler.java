/*
 * Catches uncaught exceptions and turns each one into a crash report. It is installed as the
 * default handler for other threads, and on the main thread it re-runs Looper.loop inside a try.
 * Unless a filter or stack keyword marks the crash as ignored, a background task writes a
 * timestamped log under the crash directory and prunes entries older than seven days. The task
 * then zips the directory together with a Log.zip of the app logs, records the zip's MD5 with the
 * matched tag, and clears the directory once the zip is written. Afterwards it either shows a
 * dialog whose button ends the app or ends it at once, handing the exception to the previously
 * installed handler first.
 */
package app.crash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;
import com.selmetix.log.log1.Logger;
import com.selmetix.log.log2.WLog2;
import com.selmetix.util.LiteCache;
import com.selmetix.util.WindFileUtil;

import app.callback.Filter;
import app.startup.ActivityStack;
import app.base.common.util.AppInfo;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;
import app.pinyin.FileUtils;
import app.dialog.DialogBuilder;
import app.init.InitManager;
import app.log.LogHelper;
import app.res.StringRes;
import app.sky.site.SiteManager;
import app.util.DateFormats;
import app.util.DeviceInfo;
import app.util.ResourceUtils;
import app.util.TextUtil;
import app.util.ThreadHelper;
import app.util.ViewTreeDumper;
import app.util.ZipUtil;
import cosmos.util.SequenceCounter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
@SuppressWarnings({ "BooleanMethodIsAlwaysInverted", "unused" })
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // Created when the class is first used, so the constructor's post to the main looper happens
    // right then.
    public static final CrashHandler instance = new CrashHandler();
    // Written as key=value lines in every report. Filled by collectPackageInfo and kept across
    // calls, so a later value replaces an earlier one with the same key.
    public final Map<String, String> extraInfo = new HashMap<>();
    // Names report files and parses those names back in parseCrashTime, so names like
    // crash-yyyyMMdd-HHmmss.log round-trip to a timestamp.
    public final DateFormat dateFormat = DateFormats.getInstance().getFormat("yyyyMMdd-HHmmss");
    // Keywords searched for in the top throwable's stack frames; any match marks the crash as
    // ignored.
    public final ArrayList<String> ignoredStackTraces = new ArrayList<>();
    // Predicates checked before the keywords; the first one returning true marks the crash as
    // ignored.
    public final ArrayList<Filter<Throwable>> exceptionFilters = new ArrayList<>();
    // Maps a stack-text keyword to a tag. buildCrashReport returns the tag of a key found in the
    // printed trace, and reads the map only while holding its lock.
    public final HashMap<String, String> stackTagMap = new HashMap<>();
    // Elapsed realtime at construction, used with lastCrashTime in shouldIgnoreCrash.
    public final long startTime = SystemClock.elapsedRealtime();
    // Handler that was the default before install. It receives ignored crashes, and in finishCrash
    // every handled crash before the app exits.
    public Thread.UncaughtExceptionHandler previousHandler;
    // Crash directory found for the latest handled crash, or null when storage is unmounted or the
    // directory is missing.
    public File crashFile;
    // Zip path of the latest crash handled by uncaughtException; stays null when zipping fails or
    // is skipped.
    public String crashLogPath;
    // Compared with the time since construction. At its default 0 the check in shouldIgnoreCrash
    // never skips filtering, because that elapsed time is never negative.
    public long lastCrashTime = 0L;
    // When false, handled crashes end the app without any dialog.
    public boolean dialogEnabled = false;
    // Fetched lazily from InitManager on the first crash that needs a dialog.
    public DialogBuilder dialogBuilder;

    public CrashHandler() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting means loopForever runs on the main thread as a message of the main looper, and
        // from there it keeps that looper running inside its own loop.
        handler.post(new CrashRunner(this));
    }

    // Zips the crash directory and clears it after a successful zip.
    public static String zipCrashLog(File crashDir) {
        return zipCrashLogAndClean(true, crashDir);
    }

    // Returns the written zip path, or null when crashDir is null or missing or zipping threw. The
    // directory is deleted only on success and only when clearExternalCrashDir is true.
    public static String zipCrashLogAndClean(boolean clearExternalCrashDir, File crashDir) {
        String zipCrashLogPath = null;
        if (crashDir != null && crashDir.exists()) {
            // The zip goes to the root dir as crash.zip, or as testCrash.zip when SiteManager
            // reports site tag one, and replaces any earlier file.
            String zipCrashLogPath1 = WindFileUtil.getRootDir() + getCrashZipName();
            File logAtrrah = WLog2.getLogTopDir(InitManager.getApplicationContext());
            // puts Log.zip into the crash directory before the directory itself is zipped
            zipLogDirectory(crashDir, logAtrrah);
            File file = new File(zipCrashLogPath1);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                List<File> files = new ArrayList<>();
                files.add(crashDir);
                ZipUtil.zipFiles(files, file);
                // Set only after zipFiles returns, so an IOException or OutOfMemoryError leaves
                // the result null and the directory untouched.
                zipCrashLogPath = zipCrashLogPath1;
            } catch (IOException | OutOfMemoryError ex) {

            }
            if (zipCrashLogPath != null && clearExternalCrashDir) {
                clearExternalCrashDir();
            }
        }
        return zipCrashLogPath;
    }

    // Zips the log top directory into crashDir/Log.zip, replacing an older copy. Returns that
    // file, or null when ZipUtils reports failure or anything throws.
    public static File zipLogDirectory(File crashDir, File logAtrrah) {
        File logAtrrahZip = null;
        try {
            logAtrrahZip = new File(crashDir, "Log.zip");
            if (logAtrrahZip.exists()) {
                FileUtils.delete(logAtrrahZip);
            }
            if (!ZipUtils.zipFile(logAtrrah, logAtrrahZip)) {
                logAtrrahZip = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logAtrrahZip = null;
        }
        return logAtrrahZip;
    }

    // Swaps the default handler for one that only logs the message. Later uncaught exceptions then
    // get no report, no previous handler and no exit.
    public static void setLogOnlyHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogHelper.logWithLogger(" 当前为 clearUncaughtExceptionHandler 未处理的异常 = " + e.getMessage());
            }
        });
    }

    // Returns the directory only when external storage is mounted and the directory already
    // exists; it is not created here. getCrashDirPath never returns an empty string, so its value
    // is always used.
    public static File getCrashDir() {
        String path = Environment.getExternalStorageState();
        if (path.equals(Environment.MEDIA_MOUNTED)) {
            String customCrashFilePath = getCrashDirPath();
            path = TextUtils.isEmpty(customCrashFilePath) ? WindFileUtil.getRootDir() + "/crash" : customCrashFilePath;
            File dir = new File(path);
            if (dir.exists()) {
                return dir;
            }
        }
        return null;
    }

    // Starts with a slash because callers append it straight to the root directory.
    public static String getCrashZipName() {
        if (SiteManager.INSTANCE.isSiteTagOne()) {
            return "/testCrash.zip";
        }
        return "/crash.zip";
    }

    public static String getCrashDirPath() {
        return WindFileUtil.getRootDir() + "/crash";
    }

    public static String getCrashZipPath() {
        return WindFileUtil.getRootDir() + CrashHandler.getCrashZipName();
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    // Deletes the whole crash directory, reports included, when external storage is mounted.
    public static void clearExternalCrashDir() {
        String path = Environment.getExternalStorageState();
        if (path.equals(Environment.MEDIA_MOUNTED)) {
            String customCrashFilePath = getCrashDirPath();
            path = TextUtils.isEmpty(customCrashFilePath) ? WindFileUtil.getRootDir() + "/crash/" : customCrashFilePath;
            WindFileUtil.deleteDir(new File(path));
        }
    }

    // Never returns. CrashRunner calls it on the main thread.
    public void loopForever() {
        this.loopMainThread();
    }

    // Restarts the main looper after each exception so the app keeps running.
    private void loopMainThread() {
        // noinspection InfiniteLoopStatement
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable ex) {
                // In debug builds the wrapped exception escapes this loop, so the main thread dies
                // the usual way.
                if (AppInfo.isDebug()) {
                    throw new RuntimeException(ex);
                }
                Thread thread = Thread.currentThread();
                // After handling, the loop re-enters Looper.loop, so the main thread keeps
                // processing messages after a main-thread crash.
                this.uncaughtException(thread, ex);
            }
        }
    }

    // Runs the same collect, write, prune, zip and record steps as uncaughtException's background
    // task. It sends no WLog2 notice, leaves crashLogPath unchanged, and shows no dialog and
    // causes no exit.
    private void saveCrashReport(Throwable ex) {
        this.collectPackageInfo(InitManager.getApplicationContext());
        String crashInfo = this.formatCrashReport(ex);
        this.crashFile = CrashHandler.getCrashDir();
        
        if (this.crashFile == null) {
            return;
        }

        // Pruning runs after formatCrashReport has written the new log, so that fresh file keeps
        // the directory non-empty and the zip goes ahead.
        boolean clean = this.removeExpiredLogs(this.crashFile);
        if (!clean) {
            String crashLogPath = CrashHandler.zipCrashLog(this.crashFile);
            this.saveCrashZipInfo(crashLogPath, crashInfo);
        }
    }


    // Deletes each entry whose name-derived time is more than 604,800,000 ms (seven days) old,
    // then returns whether the directory is empty. Names that don't parse give time 0, so such
    // entries, Log.zip included, are always deleted. A missing directory or any exception returns
    // true, which makes callers skip zipping.
    public final boolean removeExpiredLogs(File crashDir) {
        if (!crashDir.exists()) {
            return true;
        }
        boolean crashDirCleanedEmpty = true;
        try {
            File[] files = crashDir.listFiles();
            for (File file : files) {
                long currentMills = System.currentTimeMillis();
                long crashTime = this.parseCrashTime(file.getName());
                if (currentMills - crashTime > 7 * 24 * 3600 * 1000L) {
                    file.delete();
                }
            }
            crashDirCleanedEmpty = crashDir.listFiles().length == 0;
        } catch (Exception e) {
            // ignore it
        }
        return crashDirCleanedEmpty;
    }

    // Saves a single-entry JSON object, mapping the zip's MD5 to crashInfo, under the cache key
    // crashZipInfo. crashInfo is the tag from formatCrashReport, so a crash matching no
    // stackTagMap key records nothing; an empty path or missing zip also records nothing.
    public final void saveCrashZipInfo(String crashZipPath, String crashInfo) {
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        if (!TextUtils.isEmpty(crashZipPath)) {
            File crashZip = new File(crashZipPath);
            if (crashZip.exists()) {
                String zipMd5 = FileUtils.getMd5(crashZip);
                JSONObject crashZipInfo = new JSONObject();
                crashZipInfo.put(zipMd5, crashInfo);
                LiteCache.saveCache("crashZipInfo", crashZipInfo.toJSONString());
            }

        }
    }

    // For crash-yyyyMMdd-HHmmss.log, substring(6, length - 4) drops the six-character prefix and
    // the four-character suffix before parsing. Any other name, or a parse failure, gives 0.
    public final long parseCrashTime(String fileName) {
        long crashTime = 0L;
        try {
            if (fileName.startsWith("crash-") && fileName.endsWith(".log")) {
                fileName = fileName.substring(6, fileName.length() - 4);
                Date parsedTime = this.dateFormat.parse(fileName);
                crashTime = parsedTime.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crashTime;
    }

    public final String formatCrashReport(Throwable ex) {
        return this.buildCrashReport(ex, "crash");
    }

    // Writes the full report to <crash dir>/<tag>-<time>.log and to the Logger, but returns only
    // the stackTagMap tag of a key found in the stack text, or an empty string. An ignored crash
    // returns at once, and no file is written.
    public final String buildCrashReport(Throwable ex, String tag) {
        StringBuilder report = new StringBuilder();
        try {
            if (shouldIgnoreCrash(ex)) {
                return "";
            }
            report.append(DeviceInfo.getAppInfo(InitManager.getApplicationContext()));
            report.append("Crash日志");
            report.append("\n");
            report.append(DeviceInfo.getDeviceInfo(InitManager.getApplicationContext(), false));
            report.append("\n\n");
            for (Map.Entry<String, String> entry : this.extraInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                report.append(key).append("=").append(value).append("\n");
            }
            String activityInfo = dumpActivityInfo();
            report.append(activityInfo);
        } catch (Exception e) {
            // A failure while building the header still lets the stack trace be appended and the
            // file written.
            e.printStackTrace();
        }

        // The full trace is printed first, then each cause again on its own.
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        ex.printStackTrace(printer);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printer);
            cause = cause.getCause();
        }
        printer.close();
        String errMsg = writer.toString();
        report.append(errMsg);
        try {
            String fileName = tag + "-" + this.dateFormat.format(new Date()) + ".log";
            String path = getCrashDirPath() + "/" + fileName;
            FileIOUtils.writeFileFromString(path, report.toString());
            Logger logger = Logger.getInstance();
            logger.logMessage(report.toString());
            // When several keys match, which tag wins depends on HashMap iteration order.
            synchronized (this.stackTagMap) {
                for (Map.Entry<String, String> entryx : this.stackTagMap
                        .entrySet()) {
                    if (TextUtil.containsWithCase(errMsg, entryx.getKey(), false)) {
                        return entryx.getValue();
                    }
                }
                return "";
            }
        } catch (Exception e) {
            LogHelper.logTagged("CrashHandler", "an error occured while writing file..." + e);
        }
        return "";
    }

    // Keeps the handler that was the default before this one, so that finishCrash and ignored
    // crashes can pass exceptions on to it. A repeated call made while this is already the default
    // keeps the earlier previousHandler.
    public void install() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (this.previousHandler == null) {
            this.previousHandler = currentHandler;
        } else if (currentHandler != this) {
            this.previousHandler = currentHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // Adds version name and code, sid when set, the package name and every declared field of Build
    // to extraInfo. Each Build field is read on its own, so a field that fails, including one with
    // a null value, is logged and skipped.
    public void collectPackageInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = "" + pi.versionCode;
                this.extraInfo.put("versionName", versionName);
                this.extraInfo.put("versionCode", versionCode);
                String sid = InitManager.getConfig().getSid();
                if (sid != null) {
                    this.extraInfo.put("sid", sid);
                }
                this.extraInfo.put("package", pi.packageName);
            }
        } catch (Exception e) {
            LogHelper.logTagged("CrashHandler", "an error occured when collect package info"
                    + e.toString());
        }

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                this.extraInfo.put(field.getName(), field.get(null).toString());
                LogHelper.logTagged("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogHelper.logTagged("CrashHandler", "an error occured when collect crash info"
                        + e.toString());
            }
        }
    }

    // The previous handler runs first, and AppInfo.exitApp is called after it returns.
    public final void finishCrash(Thread thread, Throwable crashReason) {
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, crashReason);
        }
        AppInfo.exitApp();
    }

    // Builds the top activity's class name, plus the log dir and tag when a LogDirProvider is
    // registered. For a FragmentActivity it adds the first added, visible fragment and a dump of
    // the content view tree. Returns an empty string when there is no top activity, and whatever
    // was built so far on error.
    public final String dumpActivityInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            Activity activity = ActivityStack.getTopActivity();

            if (activity == null) {
                return "";
            }

            sb.append(activity.getClass().getName());
            sb.append("\n");

            LogDirProvider logDirProvider = InitManager.get(LogDirProvider.class);
            if (logDirProvider != null) {
                sb.append(logDirProvider.getLogDir(activity));
                sb.append("\n");

                sb.append(logDirProvider.getTag());
                sb.append("\n");
            }

            if (activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment != null) {
                        if (fragment.isAdded() && fragment.isVisible()) {
                            sb.append(fragment.getClass().getName());
                            sb.append("\n");
                            break;
                        }
                    }
                }

                ViewTreeDumper.dump(activity.findViewById(android.R.id.content), true, sb, "");
                sb.append("\n");

                LogHelper.logTagged("dump", sb.toString());
            }
        } catch (Exception e) {
            // whatever was collected so far is still returned
        }

        return sb.toString();
    }

    // Ignored crashes are only reported, not handed to the crash flow.
    public final boolean shouldIgnoreCrash(Throwable ex) {
        // While the time since construction is below lastCrashTime, no crash counts as ignored.
        if (SystemClock.elapsedRealtime() - this.startTime < this.lastCrashTime) {
            return false;
        }
        boolean shouldIgnore = false;
        synchronized (this) {
            try {
                if (this.exceptionFilters != null) {
                    for (Filter<Throwable> filter : this.exceptionFilters) {
                        if (filter.test(ex)) {
                            shouldIgnore = true;
                            break;
                        }
                    }
                }

                if (!shouldIgnore) {
                    // Only the top throwable's frames are searched, not those of its causes.
                    String stackTrace = Arrays.toString(ex.getStackTrace());
                    for (String keyword : this.ignoredStackTraces) {
                        if (TextUtil.containsWithCase(stackTrace, keyword, false)) {
                            shouldIgnore = true;
                            break;
                        }
                    }
                }
                if (shouldIgnore) {
                    this.reportCrash(ex);
                }
            } catch (Throwable e) {
                // A failure inside a filter counts as not ignored, so the crash takes the normal
                // path.
                e.printStackTrace();
                shouldIgnore = false;
            }
        }
        return shouldIgnore;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // Ignored crashes skip the report and the exit. The thread gets a unique suffix from
        // SequenceCounter before the previous handler sees it, and nothing more happens when there
        // is no previous handler.
        if (this.shouldIgnoreCrash(ex)) {
            if (this.previousHandler != null) {
                String newName = thread.getName() + "_" + SequenceCounter.getInstance().nextId();
                thread.setName(newName);
                this.previousHandler.uncaughtException(thread, ex);
            }
            return;
        }
        if (InitManager.isDebug()) {
            LogHelper.error("error", this.stackTraceToString(ex));
        }
        // doInBackground catches every Throwable and returns true, so the task completes normally
        // and onSuccess chooses between the dialog and the exit.
        ThreadHelper.submitTask(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean crashDirCleanedEmpty = false;
                try {
                    CrashHandler.this.collectPackageInfo(InitManager.getApplicationContext());
                    String crashInfo = CrashHandler.this.formatCrashReport(ex);
                    CrashHandler.this.crashFile = CrashHandler.getCrashDir();
                    if (CrashHandler.this.crashFile != null) {
                        crashDirCleanedEmpty = CrashHandler.this.removeExpiredLogs(CrashHandler.this.crashFile);
                        if (!crashDirCleanedEmpty) {
                            CrashHandler.this.crashLogPath = CrashHandler.zipCrashLog(CrashHandler.this.crashFile);
                            CrashHandler.this.saveCrashZipInfo(CrashHandler.this.crashLogPath, crashInfo);
                        }
                    }
                    // Runs after the zip step whether or not a crash directory was found.
                    WLog2.notifyAppWillExitSync();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
                if (!CrashHandler.this.dialogEnabled) {
                    CrashHandler.this.finishCrash(thread, ex);
                    return;
                }
                try {
                    // With no top activity or no DialogBuilder, the app ends at once.
                    Activity top = ActivityStack.getTopActivity();
                    if (CrashHandler.this.dialogBuilder == null) {
                        CrashHandler.this.dialogBuilder = InitManager.get(DialogBuilder.class);
                    }
                    if (top != null && CrashHandler.this.dialogBuilder != null) {
                        CrashHandler.this.dialogBuilder.attachTo(top);
                        CrashHandler.this.dialogBuilder.setTitle(ResourceUtils.getString(((StringRes)null).tips));
                        CrashHandler.this.dialogBuilder.setMessage(ResourceUtils.getString(((StringRes)null).sorry_to_quit));
                        // Touches outside the dialog don't dismiss it; its only button calls
                        // finishCrash.
                        CrashHandler.this.dialogBuilder.setCanceledOnTouchOutside(false);
                        CrashHandler.this.dialogBuilder.setPositiveButton(ResourceUtils.getString(((StringRes) null).pickerview_submit), (dialog, which) -> CrashHandler.this.finishCrash(thread, ex));
                        CrashHandler.this.dialogBuilder.show();
                    } else {
                        CrashHandler.this.finishCrash(thread, ex);
                    }
                } catch (Exception e) {
                    // Any error while building or showing the dialog falls back to ending the app.
                    e.printStackTrace();
                    CrashHandler.this.finishCrash(thread, ex);
                }
            }
        });
    }

    // Produces the same trace text as buildCrashReport: the full trace, then each cause again.
    public final String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        Throwable cause = t.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }

    // Logs the full trace under the reportCrash tag. shouldIgnoreCrash calls it for the crashes it
    // ignores.
    public final void reportCrash(Throwable ex) {
        Logger.getInstance().logInfo("reportCrash", this.stackTraceToString(ex));
    }

    // Saves a report for an exception caught elsewhere, without a dialog or an exit.
    public void handleCrashAsync(final Throwable ex) {
        ThreadHelper.runAsync(() -> saveCrashReport(ex));
    }
}
