package com.selmetix.util;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import app.pinyin.FileUtils;

import java.io.File;

/**
 * 应用文件目录：外部存储的应用私有目录，不可用时为内部文件目录。
 */
public final class WindFileUtil {

    private WindFileUtil() {
    }

    public static File getBaseDir() {
        Context context = Utils.getApp();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static String getBasePath() {
        return getBaseDir().getPath();
    }

    public static File getRootDir() {
        return getBaseDir();
    }

    public static String getRootPath() {
        return getRootDir().getPath();
    }

    public static File getSafeExternalFileDir() {
        return getBaseDir();
    }

    public static boolean deleteDir(File dir) {
        return FileUtils.deleteRecursively(dir);
    }

    /** FileProvider 的 authority */
    public static String getDefaultProviderAuthority() {
        return Utils.getApp().getPackageName() + ".fileprovider";
    }
}
