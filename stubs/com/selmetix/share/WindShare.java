// Stand-in for the WeChat sign-in of the share SDK (com.selmetix.share), which no registry serves.
// There is no WeChat app here: the stand-in plays the user who approves the request and hands
// back a one-time authorization code for the WeChat user signed in (openId), as the WeChat app would:
// Base64 of "openId|nonce"; the server side checks the code.
package com.selmetix.share;

import com.selmetix.share.listener.AuthResultListener;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public final class WindShare {
    /** The WeChat user signed in on the device; none: authorization fails. */
    public static String openId;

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
        if (openId == null || openId.isEmpty()) {
            listener.onAuthFailed(platform, -2, "no WeChat user signed in");
            return;
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        listener.onAuthSuccess(platform, Base64.getEncoder().encodeToString(
                (openId + "|" + nonce).getBytes(StandardCharsets.UTF_8)));
    }
}
