/*
 * Status callbacks for login, connection, network, speed and site changes. Every method has a
 * default body, so an implementer overrides only what it needs. The defaults do nothing, and
 * onInterruptFirstLoginCall answers false.
 */
package app.sky.listener;

import app.net.state.NetState;

import com.selmetix.init.config.SkyServerBlock;

public interface SkyStatusListener {

    default boolean onInterruptFirstLoginCall(boolean isInterrupt, int attempt) {
        return false;
    }

    default void onImSkyStatusChange(int state, String ip) {
    }

    default void onSkyStatusChange(int skyProtocol, String accountKey) {
    }

    default void onCosmosStatusChange(int state, String ip) {
    }

    default void onNetWorKStatusChange(NetState netState, int mgrIssue, int extraIssue) {
    }

    //对登录结果进行反馈
    default void onSkyLoginResp(int errorCode) {
    }

    default void onSpeedStatusChange(int status, String message) {
    }

    default void onSkySiteChanged(SkyServerBlock oldBlock, SkyServerBlock newBlock) {
    }
}
