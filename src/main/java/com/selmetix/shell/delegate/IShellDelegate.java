package com.selmetix.shell.delegate;

import com.selmetix.shell.model.ActionParamInfo;
import com.selmetix.shell.model.InputReq;
import com.selmetix.shell.model.InputResp;
import com.selmetix.shell.model.LoginResp;
import com.selmetix.shell.model.ShareConfig;
import com.selmetix.shell.model.ShareInfo;
import com.selmetix.shell.share.ShareEntity;

import java.util.List;
import java.util.Map;

/**
 * What the old "wdobject" bridge ({@code ShellConverter}) asks of the app; {@code ShellDelegate} /
 * {@code DefaultShellDelegate} implement it.
 */
@Deprecated
public interface IShellDelegate {

    int addDownloadItemUrlWithDetail(String url, String fileName, String detail);

    void addstocks(List<String> stocks, Callback<Boolean> callback);

    void addToCalendar(String title, String location, String notes, String startTime, String endTime, String alarm, String repeat, String callback);

    boolean canopenapp(String ios_native);

    void closeWeb();

    void closeWebView();

    void createAudioPlayer(String playerId, String url, String title, int left, int top, int height, String cover, int locationType, String callback);

    void deleteFromCalendar(String eventId, String callback);

    void getContacts(int requestCode);

    String getData(String key, String scope);

    String getdevicetoken();

    int getDownloadItemCount(String type);

    int getFileDownloadState(String url, String fileName);

    Map<String, String> getinfo(String[] params);

    String getnickname();

    String getphone();

    String getportrait();

    String getsessionid();

    String getuserid();

    void input(InputReq req, Callback<InputResp> callback);

    int isNetworkAvailable();

    boolean isonymous();

    int isWifiAvailable();

    void loadPicture(String url, String callback);

    void login(Callback<LoginResp> callback);

    void login(String callback);

    String network();

    void openapp(String ios_native);

    void openDownloadList();

    void openwebview(String url);

    void openWebView(boolean fullScreen, String url, String title);

    void pagejump(String str);

    void pdfReader(String url, String title);

    void playMedia(String url, String title, String cover, String callback, int type);

    void qqshare(ShareEntity entity);

    void registerMediaPlayerErrorCode(String callback);

    void requestGps(String jscallback);

    void rightMenu(String menu);

    int saveData(String key, String value, String callback);

    void setAudioPlayerFrame(int x, int y);

    void setmultiplepagetitle(String title, String subTitle);

    void setpagetitle(String title);

    void setStatus(String status, String callback);

    void share(int type, String content, int flag, String callback);

    void share(ShareInfo info, Callback<Boolean> callback);

    void shareconfig(ShareConfig config, ShareInfo info, Callback<Boolean> callback);

    void sinashare(ShareEntity entity);

    void startAudioPlayer(String url, int position);

    void stopAudioPlayer();

    void stopMedia(String url);

    void tel(String tel, String data);

    void updateAudioPlayerLocationType(int type);

    void updateMediaType(String type, String callback);

    void useraction(String action_name, List<ActionParamInfo> action_id_info);

    void webSbuscribeDestroy(int id);

    int webSpeedRequest(int id, String request, String callback);

    void webSpeedRequestDestroy(int id);

    void webSubscribe(int id, String request, String callback);

    int webSubscribeCreate(String callback);

    void webUnsubscribe(int id);

    void wxshare(ShareEntity entity);

    String getAuthAMInfo();

    String getskin();

    String shellreq(String param);

    default void castScreenAction(String url) {
    }

    default void closeLandScape() {
    }

    default void openLandScape() {
    }

    default void webShare(int contentType, String shareTitle, String shareContent, String shareUrl, int shareFrom) {
    }
}
