/*
 * Stand-in for com.blankj.utilcode.safe.SdkSafeContext, a Context wrapper from the maker's own build of
 * utilcode (the public utilcodex has no such class) that is handed to third-party SDKs instead of the
 * Application. Only the members the app calls: c (wrap), d (the SDK's name), b (a switch), a (the
 * packages the SDK may look at).
 */
package com.blankj.utilcode.safe;

import android.content.Context;
import android.content.ContextWrapper;

public class SdkSafeContext extends ContextWrapper {

    private String sdkName;
    private boolean enabled;
    private String[] packages = new String[0];

    private SdkSafeContext(Context base) {
        super(base);
    }

    public static SdkSafeContext c(Context context) {
        return new SdkSafeContext(context);
    }

    public SdkSafeContext d(String name) {
        sdkName = name;
        return this;
    }

    public SdkSafeContext b(boolean value) {
        enabled = value;
        return this;
    }

    public SdkSafeContext a(String[] packageNames) {
        packages = packageNames;
        return this;
    }
}
