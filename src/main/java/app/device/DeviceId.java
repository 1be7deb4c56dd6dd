/*
 * Produces a device identifier and keeps it stable. getCachedDeviceId checks the in-memory field
 * first, then the "device_id" entry in the "device_info" preferences, and only then asks
 * getDeviceId to derive one, which it saves. getDeviceId tries IMEI, serial, MAC and ANDROID_ID in
 * that order, hashes the first one longer than 12 characters into a UUID string, and otherwise
 * falls back to a random UUID. getFingerprint trims or pads that identifier to a requested length
 * and stores the result under its own key, so later calls with the same length return the stored
 * value.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.PermissionUtils;

import app.support.store.cache.LazyValueCache;

import java.util.UUID;

public final class DeviceId {

    /**
     * Process-wide copy of the identifier, filled by getCachedDeviceId; once it is non-empty it is
     * returned without reading preferences.
     */
    public static String cachedDeviceId;

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Callers pass int hashCodes widened to long, so each half's upper 32 bits are all zeros for a
     * non-negative hash and all ones for a negative one.
     */
    public static String uuidFromLongs(long most, long least) {
        return new UUID(most, least).toString();
    }

    /**
     * Null and empty both fail; otherwise only strings of 13 or more characters pass, so a
     * 12-character serial is rejected.
     */
    public static boolean isValidId(String value) {
        return !TextUtils.isEmpty(value) && value.length() > 12;
    }

    /**
     * 根据设备标识生成 deviceId，无可用标识时返回随机 uuid
     *
     * @param context context
     * @return deviceId
     */
    public static String getDeviceId(Context context) {
        // Below API 23 the identifier is built only from Build fields, by buildFallbackId.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            return buildFallbackId();
        }

        if (context != null) {
            String androidId = getAndroidId(context);
            // The second half of every hardware-based UUID comes from ANDROID_ID when it is valid,
            // and from BRAND followed by PRODUCT otherwise.
            String suffix = isValidId(androidId) ? androidId : Build.BRAND + Build.PRODUCT;

            String imei = getImei(context);
            if (isValidId(imei)) {
                return uuidFromLongs(imei.hashCode(), suffix.hashCode());
            }

            String serial = getSerial(context);
            if (isValidId(serial)) {
                return uuidFromLongs(serial.hashCode(), suffix.hashCode());
            }

            String mac = MacAddressProvider.getMacAddress(context);
            // A MAC equal to this fixed string is rejected even though it passes the length test.
            if (isValidId(mac) && !"02:00:00:00:00:00".equals(mac)) {
                return uuidFromLongs(mac.hashCode(), suffix.hashCode());
            }

            // Reached only when IMEI, serial and MAC all failed; ANDROID_ID supplies the first
            // half and BRAND+PRODUCT the second.
            if (isValidId(androidId)) {
                String brandHash = Build.BRAND + Build.PRODUCT;
                return uuidFromLongs(androidId.hashCode(), brandHash.hashCode());
            }
        }
        // Reached with a null context or when no source qualifies; the value differs on every
        // call, which is why getCachedDeviceId persists it.
        return randomUuid();
    }

    /**
     * 获取 androidId，不会返回 null
     *
     * @return ANDROID_ID
     */
    public static String getAndroidId(final Context context) {
        // context.getContentResolver() inside the lambda throws for a null context; getDeviceId
        // checks context before it calls this method.
        return LazyValueCache.getOrCompute(
                "Android_ID",
                String.class,
                () -> {
                    String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
                    // This particular value is replaced by an empty string so that isValidId
                    // rejects it.
                    if ("9774d56d682e549c".equals(androidId)) {
                        androidId = "";
                    }
                    return androidId == null ? "" : androidId;
                }
        );
    }

    /**
     * 返回特征基于 deviceId 的字符串, 可存储复用
     *
     * @return 特征字符串
     */
    public static synchronized String getFingerprint(Context context, int length) {
        String fingerprint = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
                .getString("device_fingerprint", "");
        // A stored fingerprint is reused only when its length matches; asking for a different
        // length regenerates it and overwrites the stored one.
        if (!TextUtils.isEmpty(fingerprint) && fingerprint.length() == length) {
            return fingerprint;
        }

        String deviceId = getCachedDeviceId(context);
        // Example: a 36-character UUID with length 8 keeps its last 8 characters; with length 40
        // it gets 4 random alphanumerics appended.
        if (deviceId.length() >= length) {
            fingerprint = deviceId.substring(deviceId.length() - length);
        } else {
            fingerprint = deviceId + StringHelper.randomAlphaNum(length - deviceId.length());
        }

        // commit writes synchronously, so the value is stored before this synchronized method
        // returns.
        context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
                .edit()
                .putString("device_fingerprint", fingerprint)
                .commit();

        return fingerprint;
    }

    /**
     * 优先读取内存和本地存储的 deviceId，否则生成并保存
     *
     * @return deviceId
     */
    public static synchronized String getCachedDeviceId(Context context) {
        // Together with synchronized, this check makes concurrent first callers share one
        // generated value.
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        try {
            cachedDeviceId = readStoredDeviceId(context);
            if (TextUtils.isEmpty(cachedDeviceId)) {
                // With a null context, readStoredDeviceId returns "", getDeviceId returns a random
                // or fallback id, and saveDeviceId does nothing, so the value lasts only for this
                // process.
                cachedDeviceId = getDeviceId(context);
                // 不保存无效id
                if (!TextUtils.isEmpty(cachedDeviceId)) {
                    // 保存id
                    saveDeviceId(context, cachedDeviceId);
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and the field is returned as it stands, which may be
            // empty or null.
            e.printStackTrace();
        }
        return cachedDeviceId;
    }

    /**
     * 读取存储的本地数据
     *
     * @return 存储id
     */
    public static String readStoredDeviceId(Context context) {
        if (context != null) {
            return context.getSharedPreferences("device_info", Context.MODE_PRIVATE).getString("device_id", "");
        }
        return "";
    }

    /**
     * 始终返回空字符串
     *
     * @return 空字符串
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getPlaceholderId() {
        return "";
    }

    /**
     * 获取Imei码
     *
     * @return IMEI码
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // From API 29 the IMEI is never read, and the empty result makes getDeviceId move on to
        // the serial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE granted, an empty string is returned instead of calling
        // getDeviceId.
        return (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE) && telephonyManager != null)
                ? telephonyManager.getDeviceId()
                : "";
    }

    /**
     * 获取硬件序列号
     *
     * @return Serial码
     */
    @SuppressLint("MissingPermission")
    public static String getSerial(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        // On API 26 to 28 with the permission, the runtime serial is used; otherwise the static
        // Build.SERIAL is used, with "unknown" in any letter case mapped to "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return Build.getSerial();
        }

        String serial = Build.SERIAL;
        return !"unknown".equalsIgnoreCase(serial) ? serial : "";
    }

    /**
     * 构建备用deviceId
     *
     * @return 伪造 deviceId
     */
    public static String buildFallbackId() {
        final String explain = "35";
        // The prefix is "35" followed by seven digits, each the last digit of a Build field's
        // length; a BRAND of "google" (6 characters), for example, contributes 6.
        String prefix = explain + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        try {
            String serial = Build.SERIAL;
            if (TextUtils.isEmpty(serial)) {
                // An empty SERIAL is read a second time through reflection.
                serial = Build.class.getField("SERIAL").get(null).toString();
            }
            // Build.getSerial can throw without the permission; the catch below then keeps the
            // prefix half and uses a fixed second half.
            if ("unknown".equalsIgnoreCase(serial) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }
            return new UUID(prefix.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(prefix.hashCode(), -905839116).toString();
        }
    }

    /**
     * 保存设备Id
     *
     * @param deviceId 设备Id
     */
    public static void saveDeviceId(Context context, String deviceId) {
        if (context != null) {
            // apply writes in the background, unlike the commit used for the fingerprint.
            context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
                    .edit()
                    .putString("device_id", deviceId)
                    .apply();
        }
    }
}
