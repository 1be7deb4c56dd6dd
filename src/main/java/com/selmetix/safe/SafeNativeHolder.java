/*
 * Loads the native library once when the class is initialized, starts it with the application
 * context, and keeps a flag that the other native wrappers check before calling into it. init and
 * destroy toggle that flag around the native initialize and release calls, and the native side
 * calls back into log, post and async.
 */
package com.selmetix.safe;

import android.content.Context;

import com.blankj.utilcode.util.BusUtils;
import com.selmetix.log.log2.WLog2;

import app.bridge.AppContext;
import app.util.ThreadHelper;

import java.util.concurrent.TimeUnit;
import runtime.annotation.CalledByNative;

public class SafeNativeHolder {
    private static boolean initialized = false;

    static {
        try {
            System.loadLibrary("easyprotector");
            initialize(AppContext.application);
            initialized = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    /**
     * Calling this also forces the static block to run; it returns false after a load failure or
     * after destroy.
     */
    public static boolean isLoadedLibrary() {
        return initialized;
    }

    public static void init() {
        if (!initialized) {
            initialize(AppContext.application);
            initialized = true;
        }
    }

    private static native void initialize(Context context);

    private static native void release();

    private static native void asyncDomainTask();

    public static void destroy() {
        if (initialized) {
            release();
            initialized = false;
        }
    }

    @CalledByNative
    private static void log(String tag, String msg) {
        WLog2.log(AppContext.application, WLog2.LogLevel.M_INFO, "Native", tag + ":::" + msg);
    }

    @CalledByNative
    private static void post(String tag, String data) {
        BusUtils.post(tag, data);
    }

    @CalledByNative
    public static void async(long times) {
        ThreadHelper.runDelayedAsync(() -> asyncDomainTask(), times, TimeUnit.MILLISECONDS);
    }


}
