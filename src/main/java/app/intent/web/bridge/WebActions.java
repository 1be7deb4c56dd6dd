package app.intent.web.bridge;

import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge;
import com.selmetix.wfc.enterprise.models.DownloadProperties;

public interface WebActions {

    void attachBridge(WFCJavaScriptBridge javaScriptBridge, String jsTag);
    /**
     *
     * @param str 设置是否全屏
     */
    void setFullScreen(boolean str);

    /**
     *
     * @param str 设置页面标题
     */
    void setPageTitle(String str);

    /**
     *
     * @param key 根据key 获取存储的值
     * @return 存储的数据
     */
    String getValue(String key);

    /**
     *
     * @param key config key 获取key对应的配置的值
     * @return  config 的值
     */
    String getPreference(String key);

    /**
     *
     * @param key 存储key对应的值
     * @param value  存储的值
     */
    void saveValue(String key, String value);

    /**
     *
     * @return 获取APP版本
     */
    String getVersion();

    /**
     *
     * @param phone 通话
     */
    void callPhone(String phone);

    /**
     *
     * @param email 发送邮件
     */
    void sendEmail(String email);

    /**
     *
     * @param url
     *      使用外部浏览器打开 某个页面
     */
    void openUrl(String url);

    /**
     *
     * @param callback  调用方法
     * @param content   显示的内容
     */
    void callJs(String callback, String content);

    /**
     *
     * @param msg  弹出消息Toast内容
     */
    void showMessage(String msg);

    /**
     *
     * @param page 页面key
     * @return 返回页面相关信息
     */
    String getPageValue(String page);

    /**
     *
     * @param tag  原生页面设置Tag
     *
     */
    void setTag(String tag);

    /**
     *
     * @param url
     *      打开页面
     */
    void openPage(String url);

    /**
    *
    * @param str 帖子url
    *            复制帖子链接
    */
    void copyText(String str);

    /**
     *
     * @param cookiUrl cookie 的Domain
     * @param cookieName cookie name
     * @param cookieValue cookie value
     *                    设置cookie
     */
    void setCookie(String cookiUrl,String cookieName,String cookieValue);

    /**
     *
     * @param cookieUrl cookie 的Domain
     *                  删除所有的cookie
     */
    void removeCookie(String cookieUrl);

    /**
     *
     * @return 返回分享url
     */
    String getShareUrl();

    /**
     * 分享
     */
    void shareTo(String content);

    /**
     *
     * @param sharepath 分享页面路劲
     */
    void shareContent(String title,String content,String icon,String sharepath,boolean isUseLocal,int shareType);

    /**
    *
    * @param title 输入，要显示在分享前的标题/Title
    * @param body 输入，要显示在分享前的内容/Body
    * @param url 输入，要显示在分享前的url/Url
    *            <p>
    *            应用内分享功能接口
    */
    void shareContent(String title, String body, String url);

    /**
     *
     * @param imageUrl 网络图片URL地址
     */
    void saveImage(String imageUrl);

    void playVideo(String videoUrl);

    void startDownload(DownloadProperties params);

    /**
     * 设置警报框
     * @param title  警报框Title
     * @param btnNum  按钮数量
     * @param btnItemStr  按钮内容
     */
    void showDialog(String title, int btnNum, int defaultBtnIndex, int readingBtnIndex, int manageBtnIndex, String btnItemStr);


    /**
     *
     * @param titleSpecial 中间显示内容，例如：项目/表格
     */
    void setSubtitle(String titleSpecial);

    /**
     *
     * @param show 设置页面是否显示
     */
    void setVisibility(int show);

    void setScale(int scale);

    void logEvent(String category, String action);

    void onEvent(String eventName, String content);

    void openFile(String url);

    void deleteFile(String url);

    void reload();

    void setOrientation(int orientation);

    void goBack();

    void finishPage();

    void requestPermissions(String callback, String type, String[] permissions);

    void clearCache();

    boolean hasWebView(String path);

    void loadLocal(String localPage);

    void stopLoading();


    void clearState();

    void refresh();

    void onResume();

    void setPageMode(int pageMode);

    String getKey();

    void setUrl(String url);

    String getUrl();

    void setLoadingState(int state);

    String getUserAgent();

    String getTitle();
}
