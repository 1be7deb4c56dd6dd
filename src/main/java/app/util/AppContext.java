package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class AppContext {
    @SuppressLint({"StaticFieldLeak"})
    public static Context appContext;

    public static Drawable getDrawable(int drawableRes) {
        if (appContext == null) {
            return null;
        }
        return ContextCompat.getDrawable(appContext, drawableRes);
    }

    public static String getString(int stringRes) {
        if (appContext == null) {
            return "";
        }
        return appContext.getString(stringRes);
    }

    public static String[] getStringArray(int arrayRes) {
        if (appContext == null) {
            return new String[0];
        }
        return appContext.getResources().getStringArray(arrayRes);
    }

    public static void init(Context context) {
        appContext = context;
    }
}
