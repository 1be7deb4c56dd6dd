/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get(String)
 * through reflection. It is shared as one instance, created on first use through the nested holder
 * class.
 */
package app.system.props;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public class SystemPropertyReader {

    public static class InstanceHolder {
        public static final SystemPropertyReader INSTANCE = new SystemPropertyReader();

        public static SystemPropertyReader getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static final SystemPropertyReader getInstance() {
        return InstanceHolder.getInstance();
    }

    @SuppressLint("PrivateApi")
    public String getSystemProperty(String propName) {
        String ret = null;

        try {
            @SuppressLint("PrivateApi") Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the receiver is null.
            Object value = m.invoke((Object) null, propName);
            if (value != null) {
                ret = (String) value;
            }
        } catch (Throwable ignored) {

        }
        // Any failure, from a missing class to an invocation error, leaves ret null.
        return ret;
    }
}
