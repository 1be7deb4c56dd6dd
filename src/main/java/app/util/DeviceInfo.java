package app.util;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;

import app.device.MacAddressProvider;

/**
 * 设备与应用信息（登录附加信息、崩溃日志用）。
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getAppInfo(Context context) {
        return "包名: " + context.getPackageName() + "\n"
                + "版本: " + AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")\n";
    }

    /**
     * @param withScreen 是否包含屏幕尺寸
     */
    public static String getDeviceInfo(Context context, boolean withScreen) {
        StringBuilder sb = new StringBuilder();
        sb.append("品牌: ").append(Build.BRAND).append("\n");
        sb.append("型号: ").append(Build.MODEL).append("\n");
        sb.append("厂商: ").append(Build.MANUFACTURER).append("\n");
        sb.append("系统: Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("CPU: ").append(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "").append("\n");
        if (withScreen) {
            sb.append("屏幕: ").append(getScreenWidth()).append("x").append(getScreenHeight()).append("\n");
        }
        return sb.toString();
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static String getMacAddress() {
        return MacAddressProvider.getMacAddress(Utils.getApp());
    }

    public static String getNetworkType() {
        return NetworkUtils.getNetworkType().name();
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static String getOperatorName() {
        return PhoneUtils.getSimOperatorName();
    }

    public static String getUniqueId() {
        return DeviceUtils.getUniqueDeviceId();
    }
}
