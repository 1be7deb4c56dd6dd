// Stand-in for the WeChat sign-in of the share SDK (com.selmetix.share), which no registry serves.
// There is no WeChat app here: the stand-in plays the user who approves the request and hands
// back a one-time authorization code, as the WeChat app would; the server side checks the code.
package com.selmetix.share;

import com.selmetix.share.listener.AuthResultListener;

import java.util.UUID;

public final class WindShare {
    private WindShare() {
    }

    /** Asks the platform for an authorization code; the result goes to the listener. */
    public static void authLogin(String platform, AuthResultListener listener) {
        if (listener == null) {
            return;
        }
        if (platform == null || platform.isEmpty()) {
            listener.onAuthFailed(platform, -1, "unknown platform");
            return;
        }
        listener.onAuthSuccess(platform, UUID.randomUUID().toString().replace("-", ""));
    }
}
