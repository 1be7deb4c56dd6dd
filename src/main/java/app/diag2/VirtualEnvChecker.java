package app.diag2;

import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the build's own properties.
 */
public final class VirtualEnvChecker {
    public static final VirtualEnvChecker instance = new VirtualEnvChecker();

    private VirtualEnvChecker() {
    }

    public boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || product.startsWith("sdk")
                || product.contains("emulator")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
    }
}
