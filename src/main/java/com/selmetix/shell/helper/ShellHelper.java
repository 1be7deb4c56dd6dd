/*
 * Opens the SMS composer for an sms: link by splitting out the recipient and an optional
 * URL-decoded body, then launching ACTION_SENDTO on an smsto: URI.
 */
package com.selmetix.shell.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

public class ShellHelper {
    public static void processSMS(Context context, String url) {
        //构建 phone 和 body;
        String phone = null;
        String body = null;

        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            if (url.startsWith("sms:")) {
                if (url.indexOf("?") != -1) {
                    // Example: sms:123?body=hi gives phone 123 and body hi, since the body is
                    // everything after the first '=' whatever the key is.
                    phone = url.substring(4, url.indexOf("?"));
                    if (!url.endsWith("?") && url.indexOf("=") != -1) {
                        body = url.substring(url.indexOf("=") + 1);
                    }
                } else {
                    phone = url.substring(4);
                }
            }
        }

        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            // Decoding turns %XX and + into characters; a null body makes decode throw, which is
            // caught.
            body = URLDecoder.decode(body, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra("sms_body", body);
        }
        context.startActivity(intent);
    }

}
