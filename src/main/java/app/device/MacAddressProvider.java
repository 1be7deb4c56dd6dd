/*
 * Always returns the same fixed MAC string, whatever context is passed.
 */
package app.device;

import android.content.Context;

public final class MacAddressProvider {

    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }
}
