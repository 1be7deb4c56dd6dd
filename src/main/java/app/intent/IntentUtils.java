/*
 * Builds messaging intents from sms: strings and checks for web URLs; the phone number is taken
 * between "sms:" and the first "?", the message after the first "=", then a send-to activity is
 * started.
 */
package app.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

public class IntentUtils {

    public static boolean isHttpUrl(String url) {
        if (url == null) return false;

        String urlL = url.toLowerCase();
        return (urlL.startsWith("http://") || urlL.startsWith("https://"));
    }

    public static void sendSms(Context context, String sms) {
        String phoneNumber = null;
        String message = null;
        if (!TextUtils.isEmpty(sms)) {
            sms = sms.trim();
            if (sms.startsWith("sms:")) {
                if (sms.indexOf("?") != -1) {
                    // For "sms:123?body=hi%20there" this yields "123", and the message becomes "hi
                    // there" after decoding.
                    phoneNumber = sms.substring(4, sms.indexOf("?"));
                    // A trailing "?" or no "=" leaves the message null.
                    if (!sms.endsWith("?") && sms.indexOf("=") != -1) {
                        message = sms.substring(sms.indexOf("=") + 1);
                    }
                } else {
                    phoneNumber = sms.substring(4);
                }
            }
        }

        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            message = URLDecoder.decode(message, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a message, no sms_body extra is added.
        if (!TextUtils.isEmpty(message))
            intent.putExtra("sms_body", message);
        try {
            // A device with no matching activity only prints the stack trace.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
