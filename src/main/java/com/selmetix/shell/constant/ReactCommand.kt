/*
 * Collects the command names that web pages send to the native shell, as compile-time string
 * constants. Callers match commands by the exact string value, so the value, not the constant
 * name, is what must agree with the web side. Because they are `const`, the values are inlined
 * into the code that reads them. A changed value only takes effect in callers that are recompiled.
 * Several values differ in case or wording from their constant names, so search web code by value.
 */
package com.selmetix.shell.constant

class ReactCommand {

    /**
     * The constants sit in the companion object so they read like static fields,
     * ReactCommand.NAME, with no instance. The class itself holds no state.
     */
    companion object {

        //web端的指令
        const val EMPTY = ""
        const val NETWORK = "network"
        const val CALL_PAY_RESULT = "callPayResult"
        const val PHONE_CALL = "phoneCall"
        const val SET_WEBVIEW_HEIGHT = "setWebViewHeight"
        const val RIGHT_MENU = "rightMenu"
        const val GET_USER_INFO = "getUserInfo"
        /**
         * This command is matched on the value "refresh", which shares nothing with the constant
         * name beyond the first word.
         */
        const val REFRESH_FOR_ERROR = "refresh"
        const val IS_ONYMOUS = "isOnymous"
        const val CAST_SCREEN_ACTION = "castScreenAction"
        const val CLOSE_WEBVIEW = "closeWebview"
        const val USER_ACTION = "userAction"
        const val QQ_SHARE = "qqShare"
        const val WX_SHARE = "wxShare"
        const val SINA_SHARE = "sinaShare"
        const val SHARE_CONTENT = "shareContent"
        /**
         * OPEN_URL and OPEN_WEBVIEW have all-lowercase values, unlike the camel-case values around
         * them. String comparison is case-sensitive, so pages must send them in lowercase.
         */
        const val OPEN_URL = "openurl"
        const val OPEN_WEBVIEW = "openwebview"
        const val GET_SKIN = "getSkin"
        const val GET_UP_DOWN_COLOR_SETTING = "getUpDownColorSetting"
        const val IS_NETWORK_AVAILABLE = "isNetworkAvailabel"
        const val IS_WIFI_AVAILABLE = "isWifiAvailable"
        const val REFRESH_SESSION = "refreshSession"
        const val GET_OPEN_FUND_STATUS = "getOpenFundStatus"
        const val SET_OPEN_FUND_STATUS = "setOpenFundStatus"
        const val GET_FUND_AUTH_STATUS = "getFundAuthStatus"
        const val SET_FUND_AUTH_STATUS = "setFundAuthStatus"
        const val GET_USER_ID = "getUserId"
        const val SAVE_PIC_TO_THUMB = "savePicToThumb"
        const val SHELL_JUMP_PAGE = "shellJumpPage"
        const val SHELL_USER_ACTION = "shellUserAction"
        const val WEB_SUBSCRIBE = "webSubscribe"
        const val WEB_UNSUBSCRIBE = "webUnsubscribe"
        const val WEB_SUBSCRIBE_CREATE = "webSubscribeCreate"
        const val WEB_SUBSCRIBE_DESTROY = "webSubscribeDestroy"
        const val WEB_SPEED_REQUEST = "webSpeedRequest"
        const val WEB_SPEED_REQUEST_DESTROY = "webSpeedRequestDestroy"
        const val WEB_CHECK_FUND_PRIVACY_POLICY = "checkFundPrivacyPolicy"
        const val REQUEST_GPS = "requestGps"
        /**
         * These two values start with a capital letter, unlike their neighbours, and must be sent
         * that way for a case-sensitive match.
         */
        const val WEB_WIND_SEARCH_SCROLL = "WindSearchScroll"
        const val WEB_WIND_SEARCH_UNSCROLL = "WindSearchUnscroll"
        const val WEB_MESSAGE_DISPATCHER = "messageDispatcher"
        const val WEB_GET_SNAP_SHOT = "getsnapshot"
        const val LOAD_PICTURE = "loadPicture"
        const val SHELL_ALERT_DIALOG = "shellAlertDialog"
        const val SHELL_BACK = "shellBack"
        const val SHELL_CLOSE = "shellClose"
        const val SHELL_LOGIN = "shellLogin"
        const val SHELL_USER_INFO = "shellUserInfo"
        const val SHELL_SESSION_ID = "shellSessionId"
        const val SHELL_OPEN_IMAGE_BROWSER = "shellOpenImageBrowser"
        const val SHELL_EXTRA_OPERATE = "shellExtraOperate"
        const val SHELL_TERMINAL_INFO = "shellTerminalInfo"
        const val SHELL_NOTICE_DETAIL = "shellNoticeDetail"
        const val SHELL_SKY_DATA = "shellSkyData"
        const val SHELL_GET_INFO = "shellGetInfo"
        const val PAGE_JUMP = "pageJump"
        const val SET_MULTIPLE_PAGE_TITLE = "setMultiplePageTitle"
        const val HIDE_TOP_BAR_BUTTON = "hideTopBarButton"
        const val GET_PHONE = "getPhone"
        const val GET_STOCK_TYPE = "getStockType"
        const val RefreshFundPosition = "refreshFundPosition"
        const val ADD_STOCKS = "addStocks"
        const val DEL_STOCKS = "delStocks"
        const val ADD_STOCK = "addStock"
        const val SET_PAGE_TITLE = "setPageTitle"
        /**
         * The GET_TOKEN and SET_TOKEN values are lowercase, so a comparison against "gettoken"
         * does not accept "getToken".
         */
        const val GET_TOKEN = "gettoken"
        const val SET_TOKEN = "settoken"
        const val GET_WDID = "getWDID"
        /**
         * The value does not follow the constant name. Look this command up by
         * "addAppFromWebWithFunctionId".
         */
        const val OPEN_ADD_APP = "addAppFromWebWithFunctionId"
        const val POPVC = "popvc"
        /**
         * POPVC_ROOT has an underscore in its value, unlike the other commands here.
         */
        const val POPVC_ROOT = "popvc_root"

        const val OPEN_APP = "openApp"

        // 登录
        const val LOGIN ="openApp"
        const val RELOGIN = "relogin"
        // 获取会话ID
        const val GET_SESSION = "getSession"
        const val AUTH_AM_INFO = "authAmInfo"
        // 获取设备 ID
        const val GET_DEVICE_TOKEN = "getDeviceToken"
        // 销毁 Web
        const val CLOSE_WEB = "closeWeb"
        // 打开横屏显示的 Webview
        const val OPEN_LAND_SCAPE = "openLandScape"
        // 关闭横屏显示的 Webview
        const val CLOSE_LAND_SCAPE = "closeLandScape"

        /**
         * The value "routingToAllApps" differs from the constant name.
         */
        const val OPEN_ROUTE_TO_ALL_APPS = "routingToAllApps"

        const val WEB_SHARE = "webShare"

    }
}
