package com.selmetix.safe;

import android.content.Context;

import com.blankj.utilcode.util.BusUtils;
import com.selmetix.log.log2.WLog2;

import app.base.AppGlobals;
import app.base.util.TaskRunner;
import runtime.annotation.CalledByNative;

public class SafeNativeHolder {
    private static boolean initialized = false;

    static {
        try {
            System.loadLibrary("easyprotector");
            initialize(AppGlobals.context);
            initialized = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    public static boolean isLoadedLibrary() {
        return initialized;
    }

    public static void init() {
        if (!initialized) {
            initialize(AppGlobals.context);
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
        WLog2.log(AppGlobals.context, WLog2.LogLevel.M_INFO, "Native", tag + ":::" + msg);
    }

    @CalledByNative
    private static void post(String tag, String data) {
        BusUtils.post(tag, data);
    }

    @CalledByNative
    public static void async(long times) {
        TaskRunner.runDelayed(() -> asyncDomainTask(), times);
    }


}
