/*
 * Produces a device identifier string and keeps it both in a static cache and in the "device_info"
 * preferences. getDeviceId checks the cache first, then the stored value, and only then calls
 * generateDeviceId and saves its result, so once stored the same id comes back across launches.
 * From API 23, generateDeviceId tries IMEI, serial, then Wi-Fi MAC, hashing the first acceptable
 * one together with brand and product into a UUID. When none qualifies it falls back to a random
 * UUID.
 */
package app.pinyin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.device.DeviceId;

import java.util.UUID;

public final class DeviceUtils {

    /**
     * Holds the id for the process after the first successful lookup; empty or null means not yet
     * loaded.
     */
    public static String cachedDeviceId;

    public static boolean isValidId(String id) {
        // Rejects null, empty, and anything of twelve characters or fewer.
        return !TextUtils.isEmpty(id) && id.length() > 12;
    }

    public static String generateDeviceId(Context context) {
        if (23 > Build.VERSION.SDK_INT) {
            return DeviceId.buildFallbackId();
        }

        if (context != null) {
            String deviceNo = "";
            if (!isValidId(deviceNo)) {
                // deviceNo starts empty, so it always becomes brand plus product, whose hash forms
                // the low half of each UUID below.
                deviceNo = Build.BRAND + Build.PRODUCT;
            }

            String imei = getImei(context);
            if (isValidId(imei)) {
                // Both int hash codes widen to long, negative ones sign-extending; for example
                // UUID(1, 2) prints as 00000000-0000-0001-0000-000000000002.
                return new UUID(imei.hashCode(), deviceNo.hashCode()).toString();
            }

            String serial = getSerial(context);
            if (isValidId(serial)) {
                return new UUID(serial.hashCode(), deviceNo.hashCode()).toString();
            }

            String mac = MacAddressUtils.getWifiMac(context);
            // This fixed address is treated as unusable, just like a short or empty value.
            if (isValidId(mac) && !"02:00:00:00:00:00".equals(mac)) {
                return new UUID(mac.hashCode(), deviceNo.hashCode()).toString();
            }


            if (isValidId("")) {
                deviceNo = Build.BRAND + Build.PRODUCT;
                return new UUID(0, deviceNo.hashCode()).toString();
            }
        }

        //random.
        return UUID.randomUUID().toString();
    }

    public static String getDeviceId(Context context) {

        // The cache check comes first so later calls skip the preferences and hardware queries.
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        try {
            cachedDeviceId = getStoredDeviceId(context);
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                return cachedDeviceId;
            }

            // Generation happens only when nothing is stored; a non-empty result is written back
            // so later launches read the same value.
            cachedDeviceId = generateDeviceId(context);
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                saveDeviceId(context, cachedDeviceId);
                return cachedDeviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the field keeps whatever was assigned last, which may be the stored
        // empty string.
        return cachedDeviceId;
    }

    public static String getStoredDeviceId(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            // An absent key yields the empty string, which getDeviceId treats as not stored.
            return sp.getString("device_id", "");
        }
        return "";
    }

    @SuppressLint({"HardwareIds", "NewApi"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the empty string below API 23, without the phone-state permission, or when
            // the lookup throws; a null from tm.getDeviceId is rejected later by isValidId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (tm != null) {
                        return tm.getDeviceId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint({"HardwareIds"})
    public static String getSerial(Context context) {
        try {
            String serial;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // With the permission on API 26 and up the serial comes from Build.getSerial;
                    // otherwise, or if that throws, Build.SERIAL is read.
                    serial = Build.getSerial();
                    return serial;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String serial = Build.SERIAL;
        // The literal "unknown", in any letter case, is mapped to empty so isValidId fails it.
        if ("unknown".equalsIgnoreCase(serial)) {
            return "";
        }
        return serial;
    }

    public static void saveDeviceId(Context context, String deviceId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            // apply writes to disk asynchronously, but the static cache already holds the value
            // for this process.
            sp.edit().putString("device_id", deviceId).apply();
        }
    }
}
