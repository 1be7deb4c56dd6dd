package app.sky.listener;

import app.net.state.NetState;

import com.selmetix.init.config.SkyServerBlock;

public interface SkyStatusListener {

    boolean onInterruptFirstLoginCall(boolean isInterrupt, int attempt);

    void onImSkyStatusChange(int state, String ip);

    void onSkyStatusChange(int skyProtocol, String accountKey);

    void onCosmosStatusChange(int state, String ip);

    void onNetWorKStatusChange(NetState netState, int mgrIssue, int extraIssue);

    //对登录结果进行反馈
    void onSkyLoginResp(int errorCode);

    void onSpeedStatusChange(int status, String message);

    void onSkySiteChanged(SkyServerBlock oldBlock, SkyServerBlock newBlock);
}
