package app.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ServiceLauncher {

    /**
     * Starts a service, as a foreground service where the system requires that for one.
     */
    public static void startService(Context context, Intent intent, boolean foreground) {
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
