/*
 * Loads the native wrapper library when the class is first used and exposes @Keep static callbacks
 * that native code invokes. Incoming messages are routed to MessageRouter, and failed posts are
 * reported to its request tracker.
 */
package com.selmetix.wework.nativeapi;

import androidx.annotation.Keep;

import com.selmetix.log.log2.WLog2;

import app.bridge.AppContext;
import app.message.MessageRouter;

public class WeworkNative {

    public static String logTag = "Wework";

    static {

        // If the library is missing, the error is only printed, so init is never called and any
        // later native call would throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("weworkWrapper");
            init(false);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native void init(boolean init);

    @Keep
    public static void log (String message){
        WLog2.log(AppContext.application, WLog2.LogLevel.M_INFO, logTag, message);
    }
    @Keep
    public static void log (String filename, String message){
        WLog2.log(AppContext.application, WLog2.LogLevel.M_INFO, logTag, filename + ":::" + message);
    }

    @Keep
    private static void onMessage(int recode, long userId, long groupV, String deviceId, byte[] message, int cmd, String moduleName) {
        MessageRouter.dispatchMessage(recode, deviceId, message, moduleName);
    }


    @Keep
    private static void onPostResult(String destTerminalType, int destModuleId, String requestSn, int recode) {
        String msg = "onPostResult ::: destTerminalType=" + destTerminalType + ", destModuleId =" + destModuleId + ", requestSn=" + requestSn + ", recode=" + recode;

        WLog2.log(AppContext.application, WLog2.LogLevel.M_INFO, "WeworkNative", msg);
        MessageRouter.INSTANCE.getRequests().scheduleFailure(destTerminalType, destModuleId, requestSn, recode);
    }

}
