/*
 * Holds the shell protocol action codes as string constants, one per operation. They cover
 * navigation, alerts, image browsing, WebView height, user, terminal and session info, closing
 * pages, sky data requests, the login notice and user actions.
 */
package com.selmetix.shell.protocol;

/**
 * Interface fields are implicitly public static final, so the explicitly marked ones behave the
 * same as the rest.
 */
public interface IOperate {
    /*****
     * shell协议动作码
     ******/
    //跳转
    String PAGE_JUMP = "pagejump";
    //透传to jsbridge
    String PRESENTURL = "presenturl";
    //平台前进、后退动作码
    String SKIP = "skip";
    //平台返回上一级界面
    String BACK = "back";
    //消息弹框
    String MESSAGE_ALERT = "msgalert";
    //打开图片浏览器
    String OPEN_IMAGE_BROWSER = "show_image_browser";
    //设置webview高度
    String SET_WebView_Height = "setWebViewHeight";
    //显示公告详情
    String SHOW_NOTICE_DETAIL = "showNoticeDetail";
    //获取用户信息
    String GET_USERINFO = "getuserinfo";
    //新跳转
    String PAGE_JUMP_NEW = "pagejumpnew";
    //获取用户终端信息
    String GETTERMINALINFO = "getterminalinfo";
    //获取sessionId
    String GET_SESSIONID = "getsessionid";
    //关闭当前页面并刷新上一页面
    public static final String POPVC = "popvc";
    //关闭窗口
    public static final String CLOSE = "close";

    //天空请求数据
    public static final String GET_SKY_DATA = "getskydata";

    //登录状态通知主页
    String LOGIN = "login";
    //主动取天空信息
    String GET_INFO = "getinfo";
    //使用库存操作动作码
    String USER_ACTION = "useraction";
}
