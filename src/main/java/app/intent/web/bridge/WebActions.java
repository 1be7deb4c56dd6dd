package app.intent.web.bridge;

import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge;
import com.selmetix.wfc.enterprise.models.DownloadProperties;

/**
 * The delegate of the "shellObj" bridge ({@link WFCJavaScriptBridge}): one method per H5 action,
 * under the names of the original JSBridge delegate.
 */
public interface WebActions {

    /**
     * @param id js回调id; 选择通讯录联系人
     */
    void openContactByID(WFCJavaScriptBridge javaScriptBridge, String id);

    /**
     * @param contact 联系人JSON; 添加到系统通讯录
     */
    void addContact(String contact);

    /** 扫描名片 */
    void scanCardByID(String id);

    /** 拍照 */
    void openCameraByID(String id);

    /** 扫码 */
    void scanBarCode(String id);

    /**
     * @param target 通话
     */
    void dial(String target);

    /**
     * @param target 发送短信
     */
    void sendMessageTo(String target);

    /**
     * @param message 弹出消息Toast内容
     */
    void toast(String message);

    /**
     * @param id js回调id; 打开相册选图
     */
    void openGallery(String id);

    /**
     * Pairs with hideLoading. How repeated calls behave is up to the implementation.
     */
    void showLoading(String title, String message);

    void hideLoading();

    /**
     * @param station 切换站点
     */
    void setStation(int station);

    /**
     * @return 当前站点
     */
    String getStation();

    /**
     * @return 当前服务器地址
     */
    String getIP();

    /**
     * This overload takes no id, so no confirm callback reaches JS.
     */
    void popupAlertDialog(String title, String message);

    /**
     * 确认后回调 eventCenter.getConfirmOk(id)
     */
    void popupAlertDialog(String title, String message, String id);

    /**
     * 用户交互弹出框
     * @param id js回调(获取点击了哪项信息)
     * @param title 标题
     * @param items 选项
     */
    void showActionSheet(String id, String title, String[] items);

    /**
     * The four ints are passed on unchanged. Their meaning is set by the implementation.
     */
    void openWindow(String url, int left, int top, int right, int bottom, String key);

    void openWindowByURL(String url);

    void openWindowWithNaviBar(String url, String title, String key);

    void openWithLandscape(String url);

    /** 打开H5登录页 */
    void openLoginPage();

    void selectTab(int index);

    void redirectRoute(int tabIndex);

    void saveUserData(String key, String value);

    String readUserData(String key);

    void removeUserData(String key);

    void afterLogin();

    void login();

    void logout();

    /**
     * @param account 切换账号
     */
    void switchAccount(String account);

    String getKey();

    /**
     * Returns a String, so the implementation must have the result before returning.
     */
    String evalJS(String script);

    /**
     * 升级
     * @param type 0: web插件升级, 1: 安装app升级
     */
    void popupUpgradeDialog(String title, String message, String url, String md5, boolean force, int type);

    void onDownloadStart(DownloadProperties properties);

    /**
     * 保存base64图片
     */
    void saveImage(String imgData, String fileName);

    /**
     * @param id js回调id; 获取定位
     */
    void startLocate(String id);

    void forceShowKeyBoard();

    /**
     * @param str 复制到剪贴板
     */
    void copyText(String str);

    /** 长截图 */
    void shotLongImage(String path);

    /**
     * @param full 设置是否全屏
     */
    void setFullScreen(boolean full);

    /** 导出个人信息 */
    void downloadUserInfo();

    /**
     * @param callback 回调 js 权限状态
     */
    void checkPermissionGranted(String callback);

    /**
     * @param callback 打开权限设置, 关闭后回调 js 权限状态
     */
    void openPermissionSetting(String callback);

    void setUpgradeTestFlag(int flag);

    /**
     * BaseWebActions returns null here, unlike its other String getters, which return "".
     */
    String getUpgradeTestFlag();

    /** 释放等待中的回调 */
    String releasePending();

    /**
     * BaseWebActions returns "" for every key.
     */
    String getPageValue(String page);

    String getUserAgent();

    /**
     * BaseWebActions stores this in its public pageMode field, which starts at 1.
     */
    void setPageMode(int pageMode);

    /**
     * BaseWebActions clears the app's internal cache through CleanUtils.
     */
    void clearCache();

    /**
     * BaseWebActions checks this key against the application's wkWebViews map.
     */
    boolean hasWebView(String path);
}
