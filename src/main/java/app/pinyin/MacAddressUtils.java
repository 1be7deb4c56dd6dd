/*
 * Returns the device's Wi-Fi hardware address using one of three methods, chosen by Android SDK
 * level. Below 23, it asks WifiManager. At exactly 23, it reads the sysfs file for wlan0. From 24
 * on, it scans NetworkInterface. Each method returns the fixed default address "02:00:00:00:00:00"
 * on most failures, though some paths return null or "".
 */
package app.pinyin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class MacAddressUtils {

    /**
     * Returns the first line of the file. An empty file makes readLine return null, which is then
     * returned. An IOException leaves the default address.
     */
    public static String readWifiMacFromSys() {
        String macSerial = "02:00:00:00:00:00";
        try {
            File wifiMacFile = new File("/sys/class/net/wlan0/address");
            BufferedReader br = new BufferedReader(new FileReader(wifiMacFile));
            macSerial = br.readLine();
        } catch (IOException e) {
        }
        return macSerial;
    }

    public static String getWifiMac(Context context) {
        if (23 > Build.VERSION.SDK_INT) {
            return getWifiMacLegacy(context);
        }
        if (24 > Build.VERSION.SDK_INT) {
            return readWifiMacFromSys();
        }
        return getWifiMacFromInterfaces();
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMacLegacy(Context context) {
        if (null == context) {
            return "02:00:00:00:00:00";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wm) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wi = null;
        try {
            wi = wm.getConnectionInfo();
        } catch (Exception e) {
        }
        if (null == wi) {
            return null;
        }
        String mac = wi.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            return mac;
        }
        return mac.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Only the interface named wlan0, compared ignoring case, is used. If it has no hardware
     * address, "" is returned. If the interface is absent or an exception occurs, the default
     * address is returned.
     */
    public static String getWifiMacFromInterfaces() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (null != macBytes) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte is written as two uppercase hex digits followed by a
                            // colon. Negative bytes print unsigned, for example (byte)0xAB gives
                            // "AB". The last colon is then removed, so {0x1A, 0x2B} gives "1A:2B".
                            res1.append(String.format("%02X:", b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        return res1.toString();
                    } else {
                        return "";
                    }
                }
            }
        } catch (Exception e) {
        }
        return "02:00:00:00:00:00";
    }

}
