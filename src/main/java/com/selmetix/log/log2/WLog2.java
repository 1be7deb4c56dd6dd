/*
 * Hands tagged log lines to LogFileWriter on a shared looper handler and, in debug builds, mirrors
 * ERROR and WARN lines to logcat. init records the saved level and restores a user-chosen log
 * parent directory from the default SharedPreferences. It also schedules removal of day
 * directories older than the retention period and flushes buffered lines whenever the app goes to
 * the background. Directories resolve as parent/W_RZ/yyyyMMdd, with the parent falling back from
 * the saved setting to external files, then external cache, then a fixed path built from the
 * package name. All state is static, so until init runs only ERROR and WARN lines are written.
 */
package com.selmetix.log.log2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.bridge.AppInitializer;
import app.base.common.util.AppInfo;
import app.pinyin.FileUtils;

import h.k.m.filewriter.LogFileWriter;

import app.util.DateFormats;
import app.util.ThreadHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支持错误日志、普通info日志
 */
public class WLog2 {

    private static final String DEF_LOG_NAME = "default";
    private static final long ONE_DAY_MILLS = 86400000L;
    public static final long WRITE_LOG_DELAY_MS = 10000L;
    /**
     * Lines whose key is greater than this one are dropped. It stays WARN until init replaces it.
     */
    private static LogLevel savedLevel = LogLevel.WARN;
    /**
     * Null means there is no custom parent, and getLogTopDir then uses the platform fallbacks.
     */
    private static String settingsLogParentPath;
    public static final String FMT_DAY_DIR = "yyyyMMdd";
    private static final int DEF_SAVE_DAYS = 8;
    public static final String TOP_LOG_DIR = "W_RZ";
    private static final String LOG_POSTFIX = ".d";
    public static final String FMT_LOG_TIME = "[HH:mm:ss.SSS]";

    private static final Object LOOP_THREADING = new Object();



    public static void init(Context context, LogLevel configLevel, int saveDays) {
        savedLevel = configLevel;

        settingsLogParentPath = loadSettingsLogParent(context);//如果有设置路径，就做为日志目录

        cleanOutdatedLogFile(context, saveDays);//清理过期日志

        // Each background transition posts a flush onto the logging handler, so the flush runs on
        // the same looper thread as the cleanup task.
        AppInfo.addLifecycleCallback(new AppInitializer.AppStatusListener() {
            @Override
            public void onForeground(Activity activity) {
            }

            @Override
            public void onBackground(Activity activity) {
                WLog2.getHandler().post(WLog2::notifyAppWillExitSync);
            }
        });
    }

    /**
     * 把缓存中的日志写出到文件
     */
    public static void notifyAppWillExitSync() {
        LogFileWriter.Companion.getInstance().flushAll();
    }

    /**
     * Deletes a file, or a directory after recursively deleting its children. A null or missing
     * target is ignored, and delete results are not checked.
     */
    private static void cleanFile(File tagetFile) {
        if (tagetFile != null && tagetFile.exists()) {
            if (tagetFile.isFile()) {
                try {
                    tagetFile.delete();
                } catch (Exception e) {
                    //do nothing
                }
            } else {
                File[] subFiles = tagetFile.listFiles();
                for (File subFile : subFiles) {
                    cleanFile(subFile);
                }
                tagetFile.delete();
            }
        }
    }

    private static void cleanOutdatedLogFile(Context context, int saveDays) {
        final int finalSaveDays = saveDays;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    File sdkLogDirFile = getLogTopDir(context);
                    if (!sdkLogDirFile.exists()) {
                        return;
                    }
                    File[] dirArray = sdkLogDirFile.listFiles();
                    if (dirArray == null) {
                        dirArray = new File[0];
                    }

                    SimpleDateFormat format = DateFormats.getInstance().getFormat(FMT_DAY_DIR);
                    long ms = System.currentTimeMillis();
                    // An int multiplied by a long is promoted to long. With the default of 8 days,
                    // this is 691,200,000 ms.
                    long expired2Ms = finalSaveDays * ONE_DAY_MILLS;
                    for (File file : dirArray) {
                        // Loose files at the top level are removed whatever their age. A directory
                        // is kept only when its name parses as a recent day.
                        if (file.isFile()) {
                            cleanFile(file);
                            continue;
                        }
                        try {
                            // Example with 8 days: a directory parsed as local midnight nine days
                            // ago is at least 777,600,000 ms old, which is above 691,200,000, so
                            // it is deleted. Yesterday's directory stays.
                            long dirMs = format.parse(file.getName()).getTime();
                            if (ms - dirMs > expired2Ms) {
                                cleanFile(file);
                            }
                        } catch (ParseException e) {
                            // Directory names that do not parse as yyyyMMdd are removed as well.
                            cleanFile(file);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void resetLogTopParentDir(Context context) {
        // Stores an empty string, which loadSettingsLogParent treats as unset at the next init.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("settingsLogParentPath", "").apply();
        settingsLogParentPath = null;
    }

    public static boolean setLogTopParentDir(Context context, File newTopParentFile) {
        try {
            // A path with no parent, such as the filesystem root, is rejected with false.
            // Exceptions from creating the directory are printed and also give false.
            if (newTopParentFile.getParentFile() != null) {
                FileUtils.createDirs(newTopParentFile);
                settingsLogParentPath = newTopParentFile.getAbsolutePath();
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString("settingsLogParentPath", settingsLogParentPath)
                        .apply();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String loadSettingsLogParent(Context context) {
        try {
            String settingsLogParent = PreferenceManager.getDefaultSharedPreferences(context).getString("settingsLogParentPath", null);
            // Only a non-empty value that FileUtils.isValidPath accepts is returned. Anything
            // else, or a preferences error, yields null.
            if (!TextUtils.isEmpty(settingsLogParent) && FileUtils.isValidPath(settingsLogParent)) {
                return settingsLogParent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isSettingsLogParentPath(Context context) {
        return loadSettingsLogParent(context) != null;
    }

    public static File getLogTopDir(Context context) {
        File baseLogDir = null;
        if (settingsLogParentPath != null) {
            baseLogDir = new File(settingsLogParentPath);
        }
        if (baseLogDir == null) {
            baseLogDir = context.getExternalFilesDir(null);
        }
        if (baseLogDir == null) {
            baseLogDir = context.getExternalCacheDir();
        }

        if (baseLogDir == null) {
            // Last resort when both external directories are null. The path is built from the
            // package name without checking that it exists.
            baseLogDir = new File("/storage/emulated/0/Android/data/" + context.getPackageName() + "/files");
        }

        // Example: with no saved path and an available external files directory, the result is
        // that directory plus W_RZ.
        return new File(baseLogDir, TOP_LOG_DIR);
    }

    public static File getTodayDir(Context context) {
        File todayDir = null;
        try {
            Date d = new Date();
            String dirName = DateFormats.getInstance().getFormat(FMT_DAY_DIR).format(d);
            // Uses the current local date formatted as yyyyMMdd. If building the name or the top
            // directory throws, null is returned.
            todayDir = new File(getLogTopDir(context.getApplicationContext()), dirName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return todayDir;
    }

    /**
     * 按默认保存天数初始化
     */
    public static void init(Context context, final LogLevel configLevel) {
        init(context, configLevel, DEF_SAVE_DAYS);
    }


    public static void print2Logcat(LogLevel level, String tag, String message) {
        try {
            if (!AppInfo.isDebug()) {//仅debug时输出到logcat
                return;
            }
            // M_INFO has no case and DEBUG is explicitly ignored, so only ERROR and WARN reach
            // logcat.
            switch (level) {
                case ERROR:
                    Log.e(tag, message);
                    break;
                case WARN:
                    Log.w(tag, message);
                    break;
                case DEBUG:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void log(Context context, LogLevel level, String message) {
        log(context, level, DEF_LOG_NAME, message);
    }

    public static void log(Context context, LogLevel level, String fLogName, String message) {
        try {
            // An empty name falls back to the default name, and an empty message becomes the
            // literal text null, so neither argument stops a write.
            if (TextUtils.isEmpty(fLogName)) {
                fLogName = DEF_LOG_NAME;
            }
            if (TextUtils.isEmpty(message)) {
                message = "null";
            }
            print2Logcat(level, fLogName, message);

            // Keys grow with verbosity, from ERROR 0 to DEBUG 3. With a saved level of WARN (1),
            // an M_INFO line (2) returns here while an ERROR line (0) goes on to be written.
            if (level.getKey() > savedLevel.getKey()) {//低于保存级别的日志直接返回
                return;
            }

            long timestamp = System.currentTimeMillis();

            // A name without any dot gets the .d suffix, so crash becomes crash.d, while app.log
            // is used as given.
            if (!fLogName.contains(".")) {
                fLogName += LOG_POSTFIX;
            }
            // Delegates with the looper handler and the current ENABLE_OPTIMIZE_LOG value. Any
            // exception in this method is swallowed, so logging does not throw to the caller.
            LogFileWriter.Companion.getInstance().postLog(getHandler(), fLogName, level, message, timestamp, ENABLE_OPTIMIZE_LOG);

        } catch (Exception e) {

        }
    }

    public static Handler getHandler() {
        return ThreadHelper.getLoopHandler();
    }

    /**
     * Global switch that log reads on every call, while logNotOptimize always passes false
     * instead.
     */
    public static boolean ENABLE_OPTIMIZE_LOG = true;

    /**
     * 以WARN级别写日志，不受保存级别限制，且不启用日志优化
     */
    public static void logNotOptimize(String fLogName, String message) {
        try {
            if (TextUtils.isEmpty(fLogName)) {
                fLogName = DEF_LOG_NAME;
            }
            if (TextUtils.isEmpty(message)) {
                message = "null";
            }
            // Fixed at WARN and never compared with the saved level, so these lines are posted
            // even when init set a stricter level such as ERROR.
            LogLevel level = LogLevel.WARN;
            print2Logcat(level, fLogName, message);
            long timestamp = System.currentTimeMillis();
            if (!fLogName.contains(".")) {
                fLogName += LOG_POSTFIX;
            }

            LogFileWriter.Companion.getInstance().postLog(getHandler(), fLogName, level, message, timestamp, false);

        } catch (Exception e) {

        }
    }

    public enum LogLevel {
        /**
         * The key is the verbosity rank that log compares against the saved level. The one-letter
         * tag is not read anywhere in this class.
         */
        ERROR(0, "E"), WARN(1, "W"), M_INFO(2, "I"), DEBUG(3, "D");

        private int key;
        private String tag;

        LogLevel(int key, String tag) {
            this.key = key;
            this.tag = tag;
        }

        public int getKey() {
            return key;
        }

        public String getTag() {
            return tag;
        }
    }
}
