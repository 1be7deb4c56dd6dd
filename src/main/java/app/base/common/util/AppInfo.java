package app.base.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import app.bridge.AppInitializer;

/**
 * 应用信息：版本、包名、调试开关、前后台，以及退出/重启应用。
 */
public final class AppInfo {

    private static volatile boolean privacyRevoked = false;

    private AppInfo() {
    }

    /** 调试包（应用可调试）；应用尚未启动时为 false */
    public static boolean isDebug() {
        Application app = AppInitializer.application;
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return isDebug();
    }

    /**
     * 功能开关（调试功能），调试包时打开
     */
    public static boolean isFeatureEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isFeatureEnabled();
    }

    public static String getPackageName() {
        return AppUtils.getAppPackageName();
    }

    public static String getAppName() {
        return AppUtils.getAppName();
    }

    public static String getVersionName() {
        return AppUtils.getAppVersionName();
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    public static String getClientInfo() {
        return getVersionName();
    }

    public static boolean isForeground() {
        return AppUtils.isAppForeground();
    }

    public static void relaunchApp(boolean isKillProcess) {
        AppUtils.relaunchApp(isKillProcess);
    }

    public static void exitApp() {
        AppUtils.exitApp();
    }

    /**
     * 隐私协议撤回后退出应用
     */
    public static void setPrivacyRevoked(boolean revoked) {
        privacyRevoked = revoked;
        if (revoked) {
            exitApp();
        }
    }

    /**
     * 语言变更后重建界面，使新的资源生效
     */
    public static void notifyLanguageChanged() {
        for (Activity activity : ActivityUtils.getActivityList()) {
            activity.recreate();
        }
    }

    public static void registerAppStatusListener(Utils.OnAppStatusChangedListener listener) {
        AppUtils.registerAppStatusChangedListener(listener);
    }

    public static void addStatusListener(Utils.OnAppStatusChangedListener listener) {
        registerAppStatusListener(listener);
    }

    public static void addLifecycleCallback(Utils.OnAppStatusChangedListener listener) {
        registerAppStatusListener(listener);
    }

    public static void registerActivityCallback(Utils.OnAppStatusChangedListener listener) {
        registerAppStatusListener(listener);
    }
}
