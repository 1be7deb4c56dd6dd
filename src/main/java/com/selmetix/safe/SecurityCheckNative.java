/*
 * Guards two native message checks behind the library flag, returning false or an empty string
 * when the library isn't loaded.
 */
package com.selmetix.safe;

import android.content.Context;

import com.selmetix.init.iface.IData;

import app.bridge.AppContext;

public class SecurityCheckNative implements IData {

    static {
        // 触发本地库加载
        SafeNativeHolder.isLoadedLibrary();
    }

    public static boolean checkSafeMessage(String safeMsg, String matchStr) {
        // The flag check also fails after SafeNativeHolder.destroy, not only on a load failure.
        if (!SafeNativeHolder.isLoadedLibrary()) return false;
        // Empty arguments are replaced by "DEFAULT" before reaching native code; getSafeMessage
        // applies the same substitution.
        if (safeMsg.equals("")) safeMsg = "DEFAULT";
        if (matchStr.equals("")) matchStr = "DEFAULT";
        return checkSafeMessage(AppContext.application, safeMsg, matchStr);
    }

    public static String getSafeMessage(String safeMsg, String matchStr) {
        if (!SafeNativeHolder.isLoadedLibrary()) return "";
        if (safeMsg.equals("")) safeMsg = "DEFAULT";
        if (matchStr.equals("")) matchStr = "DEFAULT";
        return getMessageByTag(AppContext.application, safeMsg, matchStr);
    }

    private static native boolean checkSafeMessage(Context context, String safeMsg, String matchStr);

    private static native String getMessageByTag(Context context, String safeMsg, String matchStr);
}
