/*
 * Static helpers named after each SkyStatusListener callback, each taking the listener plus that
 * callback's arguments. Every body shown is empty and never touches the listener, so calling them
 * has no effect.
 */
package app.sky.listener;

import app.net.state.NetState;

import com.selmetix.init.config.SkyServerBlock;

/**
 * SkyStatusListener 各回调的默认实现（空实现）
 */
public final class SkyStatusDispatcher {

    /**
     * Returns false whatever the arguments are, the same answer as the onInterruptFirstLoginCall
     * default.
     */
    public static boolean notifyInterruptFirstLogin(SkyStatusListener listener, boolean isInterrupt, int attempt) {
        return false;
    }

    public static void notifyImSkyStatus(SkyStatusListener listener, int state, String ip) {
    }

    public static void notifySkyStatus(SkyStatusListener listener, int skyProtocol, String accountKey) {
    }

    public static void notifyCosmosStatus(SkyStatusListener listener, int state, String ip) {
    }

    public static void notifyNetworkStatus(SkyStatusListener listener, NetState netState, int mgrIssue, int extraIssue) {
    }

    /**
     * 对登录结果进行反馈
     *
     * @param errorCode 错误码
     */
    public static void notifySkyLoginResp(SkyStatusListener listener, int errorCode) {
    }

    public static void notifySpeedStatus(SkyStatusListener listener, int status, String message) {
    }

    public static void notifySkySiteChanged(SkyStatusListener listener, SkyServerBlock serverBlock, SkyServerBlock serverBlock2) {
    }
}
