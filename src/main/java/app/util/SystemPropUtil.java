package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class SystemPropUtil {
    public static String getProperty(String str) {
        String propertyShell = getPropertyShell(str);
        if (!TextUtils.isEmpty(propertyShell)) {
            return propertyShell;
        }
        String buildProp = getBuildProp(str);
        if (!TextUtils.isEmpty(buildProp)) {
            return buildProp;
        }
        if (Build.VERSION.SDK_INT < 28) {
            return getPropertyReflect(str);
        }
        return buildProp;
    }

    public static String getPropertyReflect(String str) {

        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", new Class[]{String.class, String.class}).invoke(cls, new Object[]{str, ""});
        } catch (Exception e) {

            return "";
        }
    }

    public static boolean isTablet(Context context) {
        try {
            String characteristics = getProperty("ro.build.characteristics");
            if (characteristics == null) {
                return false;
            }
            if ("tablet".equalsIgnoreCase(characteristics) || characteristics.contains("tablet")) {
                return true;
            }
            if ("phone".equalsIgnoreCase(characteristics) || characteristics.contains("phone")) {
                return false;
            }
            if (isDisabled()) {
                return false;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }


    public static String getPropertyShell(String str)
    {
        BufferedReader bufferedReader = null;
        String line;
        try
        {
            bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop " + str).getInputStream()), 1024);
            line = bufferedReader.readLine();
        } catch (IOException e3) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            return "";
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            throw th;
        }
        if (line != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
            return line;
        }
        try {
            bufferedReader.close();
        } catch (IOException e) {
        }
        return "";
    }

    public static String getBuildProp(String str) {
        try {
            Properties properties = new Properties();
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            return properties.getProperty(str, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDisabled() {
        return false;
    }
}
