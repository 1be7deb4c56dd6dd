package app.core.event.info;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;

import app.util.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the parameter maps of the analytics records (hardware, software, runtime, terminal).
 */
public class InfoBuilder {

    public static Map<String, String> buildHardwareInfo(String account) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("cpu", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        map.put("screen", DeviceInfo.getScreenWidth() + "x" + DeviceInfo.getScreenHeight());
        map.put("memory", String.valueOf(DeviceInfo.getMaxMemory()));
        return map;
    }

    public static Map<String, String> buildSoftwareInfo(String account) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("os", "Android " + Build.VERSION.RELEASE);
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("version", AppUtils.getAppVersionName());
        return map;
    }

    public static Map<String, String> buildRuntimeInfo(String account) {
        Runtime runtime = Runtime.getRuntime();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("usedMemory", String.valueOf(runtime.totalMemory() - runtime.freeMemory()));
        map.put("network", DeviceInfo.getNetworkType());
        return map;
    }

    public static Map<String, String> buildTerminalInfo(String account, String sessionId, String ip) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("session", sessionId);
        map.put("ip", ip);
        map.put("device", DeviceInfo.getUniqueId());
        map.put("model", Build.MODEL);
        return map;
    }
}
