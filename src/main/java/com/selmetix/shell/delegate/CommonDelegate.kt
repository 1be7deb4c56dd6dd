/*
 * Answers JavaScript bridge calls from a WebView page: each annotated method reads arguments from
 * a string map and either returns a value directly or writes a result back into the page. Results
 * go back by loading a "javascript:callback(...)" URL on the WebView, always on the UI thread for
 * asynchronous paths such as the sky data request and location lookup. User fields come from the
 * SkyProcessor auth data, and fixed device and config values come from a quoted cache filled once
 * at construction. Other actions close or unwind pages, open URLs, apps or the dialer, ask for
 * permissions, and report user actions.
 */
package com.selmetix.shell.delegate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.eagle.useraction.SkyUserAction
import com.selmetix.init.component.BaseApplication
import com.selmetix.init.config.CommonValue
import com.selmetix.log.log1.Logger
import com.selmetix.shell.ShellInit
import com.selmetix.shell.constant.ParamsKey
import com.selmetix.shell.jsintf.JSBridge
import com.selmetix.shell.model.ActionInfo
import com.selmetix.shell.model.ActionParamInfo
import com.selmetix.shell.model.UrlInfo
import com.selmetix.shell.model.UserInfo
import com.selmetix.shell.net.GetSkyDataBo
import com.selmetix.shell.net.IGetSkyDataBo
import com.selmetix.shell.net.SkyDataResp
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.BaseHandle
import com.selmetix.sky.login.plug.AccountDataCache
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener
import com.selmetix.sky.protocol.model.Error
import com.selmetix.sky.protocol.model.Token
import com.selmetix.sky.protocol.processor.InterfaceFactory
import app.startup.ActivityStack
import app.jump.value.ScreenStateManager
import app.jump.router.JumpRouter
import app.jump.router.JumpFactory
import app.res.StringRes
import app.event.useraction.FunctionIdRegistry
import app.init.InitManager
import app.log.LogHelper
import app.net.ServerListManager
import app.net.ServerNameHolder
import app.quote.util.MarketTypeResolver
import app.util.AppContext
import app.util.JsonUtil
import app.util.TextUtil
import app.util.ToastHelper
import app.webview.ids.WebShellHelper
import app.core.util.env.AppEnvUtils
import app.base.util.permission.PermissionHelper
import location.LocationCallback
import location.LocationUtil
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Arguments arrive as a map: positional values are looked up with ParamsKey.key(n), and named
 * values with keys such as "callback" or "jsonData"; a missing key simply gives null.
 */
class CommonDelegate(val web: WebView) : AnnotationDelegate() {

    /**
     * Holds devicetoken, appversion, softtype and clienttype, each wrapped in literal double
     * quotes so it can be pasted straight into a JavaScript argument list by shellGetInfo;
     * getUserData falls back to this map for any key it does not handle itself.
     */
    val stableData: MutableMap<String, String> = HashMap()
    private val context = web.context

    /**
     * Must stay below the stableData declaration, because Kotlin runs property initializers and
     * init blocks in source order and an earlier init would write into a null map.
     */
    init {
        initUserData()
    }

    @JSBridge(action = "getDeviceToken")
    private fun getDeviceToken() = (WebShellHelper.getAccountNameOrNull() ?: "")

    @JSBridge(action = "closeWeb")
    private fun closeWeb() {
        finishPage()
    }

    @JSBridge(action = "closeWebview")
    private fun closeWebView() {
        finishPage()
    }

    /**
     * Serializes the response to JSON and passes it as the single argument of the named page
     * function; WebView methods must run on the UI thread, and the network listener may call back
     * from another thread.
     */
    private fun doSkyData(callback: String, data: SkyDataResp) {
        val json = JsonUtil.toJson(data)
        ThreadUtils.runOnUiThread {
            web.loadUrl("javascript:$callback($json)")
        }
    }

    /**
     * Also reached through closeWeb and closeWebview, so all three actions behave the same.
     */
    @JSBridge(action = "popvc")
    private fun finishPage() {
        // The WebView is removed and destroyed only when it still has a ViewGroup parent, so a
        // second call skips that step but still tries to finish the host.
        ThreadUtils.runOnUiThread {
            (web.parent as? ViewGroup)?.run {
                removeView(web)
                web.destroy()
            }

            when {
                context is Activity -> {
                    (context as? Activity)?.finish()
                }
                // A MutableContextWrapper is unwrapped at call time, so the Activity it currently
                // wraps is the one finished; any other context type finishes nothing.
                context is MutableContextWrapper && (context as MutableContextWrapper).baseContext is Activity -> {
                    val baseContext = (context as MutableContextWrapper).baseContext
                    (baseContext as? Activity)?.finish()
                }
            }
        }
    }

    private fun getAuthData() = SkyProcessor.getInstance().authData

    @JSBridge(action = "getSkin")
    private fun getSkinType(): String {
        // Only STYLE_WHITE maps to "white"; every other style, including any added later, reports
        // "black".
        return if (CommonValue.styleType == CommonValue.StyleType.STYLE_WHITE) {
            "white"
        } else {
            "black"
        }
    }

    @JSBridge(action = "authAmInfo")
    private fun getAMInfo(): String {
        // Returns an empty string both when AMInfo serializes to null and when reading the auth
        // data throws.
        return try {
            val authData = SkyProcessor.getInstance().authData
            JsonUtil.toJson(authData?.AMInfo) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JSBridge(action = "getStockType")
    private fun getStockType(params: Map<String, String>): Int {
        val symbol: String? = params[ParamsKey.key(0)]
        return MarketTypeResolver.getSymbolType(symbol)
    }

    /**
     * Resolves one user field by key; for example "mobile" prefers the phone stored at init and
     * uses the auth data phone only when that is empty, while an unknown key such as "appversion"
     * is served from stableData or becomes "".
     */
    private fun getUserData(key: String): String {
        return when (key) {
            "userid" -> getAuthData()?.UserID.toString()
            "mobile" -> {
                val initPhone = SkyProcessor.getInstance().initPhone
                if (TextUtils.isEmpty(initPhone)) {
                    getAuthData()?.UserPhone ?: ""
                } else {
                    initPhone!!
                }
            }
            "email" -> getAuthData()?.UserEmail.toString()
            "sessionid" -> {
                getAuthData()?.sessionId ?: ""
            }
            else -> {
                stableData.get(key) ?: ""
            }
        }
    }

    @JSBridge(action = "getUserId")
    private fun getUserId(): String {
        val userId = (getAuthData()?.UserID ?: "").toString()
        if (ScreenStateManager.switchLogo) {
            Logger.getInstance().logInfo("WebView", "getUserId = $userId")
        }
        return userId
    }

    /**
     * Takes a comma-separated key list, for example "userid,mobile", and returns a JSON object
     * mapping each key to its getUserData value; an empty list still yields a JSON object with no
     * entries.
     */
    @JSBridge(action = "getUserInfo")
    private fun getUserInfo(params: Map<String, String>): String {
        val keys: String = params.get(ParamsKey.key(0)) ?: ""
        val retResultMap: MutableMap<String, String?> = HashMap()
        var retResultStr = ""
        if (!keys.isEmpty()) {
            val pairKeys: List<String> = keys.split(",")
            if (!pairKeys.isEmpty()) {
                for (queryKey in pairKeys) {
                    val result = getUserData(queryKey)
                    retResultMap[queryKey] = result
                }
            }
        }
        // retResultStr stays "" if serialization returns null.
        JsonUtil.toJson(retResultMap)?.run {
            retResultStr = this
        }
        if (ScreenStateManager.switchLogo) {
            Logger.getInstance().logInfo("WebView", "getUserInfo = $retResultStr")
        }
        return retResultStr
    }

    /**
     * Device token and config values are read once here, so later changes to the account or config
     * are not reflected in stableData.
     */
    private fun initUserData() {
        stableData["devicetoken"] = "\"${(WebShellHelper.getAccountNameOrNull() ?: "")}\""
        with(ShellInit.getConfig()) {
            stableData["appversion"] = "\"${path}\""
            stableData["softtype"] = "\"${unit}\""
            stableData["clienttype"] = "\"${name}\""
        }
    }

    @JSBridge(action = "getPhone")
    private fun getPhone() = Build.BRAND

    /**
     * A data-only intent is resolved against the installed activities; any match counts as
     * installed.
     */
    private fun isInstalledApp(scheme: String): Boolean {
        val uri: Uri = Uri.parse(scheme);
        val intent: Intent = Intent();
        intent.setData(uri);
        val pm: PackageManager = InitManager.getContext().getPackageManager();
        val resolvedInfoLis: MutableList<ResolveInfo> = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return resolvedInfoLis.size > 0
    }

    @JSBridge(action = "isNetworkAvailabel")
    private fun isNetworkAvailable(): Int {
        // The page receives 1 or 0 instead of a boolean.
        return if (AppEnvUtils.isNetworkAvailable()) {
            1
        } else {
            0
        }
    }

    @JSBridge(action = "popvc_root")
    private fun jumpToRoot() {
        ActivityStack.getInstance().jumpToRoot(context)
    }

    /**
     * The app is launched only when some activity resolves the scheme, so an unknown scheme does
     * nothing instead of throwing.
     */
    @JSBridge(action = "openApp")
    private fun openApp(params: Map<String, String>) {
        val scheme = params[ParamsKey.key(0)]
        if (scheme == null) return
        if (isInstalledApp(scheme)) {
            val uri: Uri = Uri.parse(scheme)
            val intent: Intent = Intent()
            intent.data = uri
            context.startActivity(intent)
        }
    }

    @JSBridge(action = "pageJump")
    private fun pageJump(params: Map<String, String>) {
        try {
            val jsonData = params["jsonData"] ?: ""
            // Input that does not parse as a JSON object ends the call silently before any routing
            // happens.
            JsonUtil.parseJsonObject(jsonData) ?: return
            JumpRouter.jumpWithCallback(context, "pagejump", jsonData) { }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the denial callbacks do
     * nothing.
     */
    @JSBridge(action = "phoneCall")
    private fun phoneCall(params: Map<String, String>) {
        val phoneNo = params[ParamsKey.key(0)]
        val phoneName = params[ParamsKey.key(1)]
        val callContext = web.context
        PermissionHelper.requestPermission(callContext, Manifest.permission.CALL_PHONE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionGot() {
                // dial the number once the permission is granted
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNo"))
                callContext.startActivity(intent)
            }

            override fun onPermissionDenied(permission: String) {
            }

            override fun onPermissionDeniedAndNeverAskAgain() {
            }
        }, AppContext.getString(StringRes.permission_rationale_call))
    }

    @JSBridge(action = "relogin")
    private fun reLogin() {
        try {
            ActivityStack.getInstance().relogin()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without a callback name no permission is requested, since there would be nowhere to send the
     * result; otherwise GpsPermissionListener reports back to the page.
     */
    @JSBridge(action = "requestGps")
    private fun requestGps(params: Map<String, String>) {
        val callback = params["callback"]
        if (callback.isNullOrEmpty()) return
        val listener = GpsPermissionListener(web, callback)
        val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        PermissionHelper.requestPermissions(web.context, permissions, listener, true, AppContext.getString(StringRes.permission_rationale_location))
    }

    /**
     * Builds a raw JavaScript argument list in key order: email, mobile and sessionid values are
     * quoted here, stableData values already carry quotes, and other values go in bare; for keys
     * "userid,email" with user 42 and email a@b the page runs cb(42,"a@b");.
     */
    @JSBridge(action = "shellGetInfo")
    private fun shellGetInfo(params: Map<String, String>) {
        val keys = params[ParamsKey.key(0)] ?: ""
        val callback = params["callback"] ?: ""
        val value = StringBuffer()
        // Returns silently when either the callback or the key list is missing.
        if (TextUtils.isEmpty(callback) || TextUtils.isEmpty(keys)) return
        try {
            val pairKeys: Array<String> = keys.split(",".toRegex()).toTypedArray()
            for (i in pairKeys.indices) {
                val result = getUserData(pairKeys[i])
                value.append(if (pairKeys[i] == "email" || pairKeys[i] == "mobile" || pairKeys[i] == "sessionid") "\"$result\"" else result)
                if (i != pairKeys.size - 1) {
                    value.append(",")
                }
            }
            web.loadUrl("javascript:" + callback + "(" + value + ");")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills a UserInfo snapshot from the auth data and helpers and returns it as JSON; isOpenUser
     * comes from stableData and defaults to "NO" when absent.
     */
    @JSBridge(action = "shellUserInfo")
    private fun shellGetUserInfo(): String {
        val user = UserInfo()
        user.userid = getUserData("userid")
        user.userphone = getUserData("mobile")
        user.email = getUserData("email")
        user.isOpenUser = getUserData("isOpenUser")
        if (TextUtils.isEmpty(user.isOpenUser)) {
            user.isOpenUser = "NO"
        }
        val authData = SkyProcessor.getInstance().authData
        var versionName = ""
        // versionName stays "" if the package lookup fails.
        BaseApplication.getInstance().baseContext?.run {
            try {
                versionName = packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Exception) {
            }
        }
        user.version = versionName
        authData?.run {
            user.loginname = loginName
            user.username = UserName
            // IsExperience equal to 1 gives the string "true"; any other value gives "false".
            user.isExperience = if (1 == IsExperience.toInt()) {
                "true"
            } else {
                "false"
            }
            user.accounttype = AccountDataCache.loadCache(UserID)?.getValue("AccountStage")
        }

        // company and amname are set only when the helper returns a non-empty value, otherwise the
        // UserInfo defaults remain.
        val serviceToken = WebShellHelper.getServiceToken()
        if (!TextUtils.isEmpty(serviceToken)) {
            user.company = serviceToken
        }
        val accountName = WebShellHelper.getAccountNameOrNull()
        if (!TextUtils.isEmpty(accountName)) {
            user.amname = accountName
        }

        val str = JsonUtil.toJson(user) ?: ""
        if (ScreenStateManager.switchLogo) {
            Logger.getInstance().logInfo("WebView", "shellGetUserInfo = $str")
        }
        return str
    }

    /**
     * Only the third positional argument is used; it is routed as "pagejump" exactly as in
     * pageJump, and failures are logged with their stack trace.
     */
    @JSBridge(action = "shellJumpPage")
    private fun shellJumpPage(params: Map<String, String>) {
        val jumpType = params[ParamsKey.key(0)]
        val target = params[ParamsKey.key(1)]
        val jsonData = params[ParamsKey.key(2)] ?: ""
        try {
            JumpRouter.jumpWithCallback(context, "pagejump" ,jsonData) { }
        } catch (e: Throwable) {
            Logger.getInstance().logInfo("pagejump", "${e.stackTraceToString()}")
        }
    }

    /**
     * Logging records only whether the session id is empty, never the value itself.
     */
    @JSBridge(action = "getSession")
    private fun getSessionId(): String {
        val sessionId = getAuthData()?.sessionId ?: ""
        if (ScreenStateManager.switchLogo) {
            Logger.getInstance().logInfo("WebView", "getSessionId, empty = ${sessionId.isEmpty()}")
        }
        return sessionId
    }

    @JSBridge(action = "shellSessionId")
    private fun shellSessionId(): String {
        return getSessionId()
    }

    /**
     * jsonData is first read as an ActionInfo, which carries its own id and parameters; if that
     * fails it is read as a bare parameter array and paired with the "id" argument.
     */
    @JSBridge(action = "shellUserAction")
    private fun shellUserAction(params: Map<String, String>) {
        val id = params["id"];
        val jsonString = params["jsonData"]
        val actionInfo = JsonUtil.parseObject(jsonString, ActionInfo::class.java)
        if (actionInfo != null) {
            userAction(actionInfo.actionid, actionInfo.params)
        } else {
            val paramItems = JsonUtil.parseArray(jsonString, ActionParamInfo::class.java)
            userAction(id, paramItems)
        }
    }

    /**
     * The WebView is held weakly so a pending permission or location callback does not keep a
     * closed page alive; callWeb then quietly does nothing.
     */
    class GpsPermissionListener(webView: WebView, private val callback: String) : PermissionHelper.PermissionCallback {

        private var webViewRef = WeakReference<WebView>(webView)

        private fun callWeb(msg: String) {
            val webView = webViewRef.get() ?: return
            if (TextUtils.isEmpty(callback)) return

            // The message is wrapped in single quotes; an empty string tells the page that
            // permission, location services or the fix failed.
            webView.loadUrl("javascript:$callback('$msg')")
        }

        override fun onPermissionDenied(permission: String) {
            callWeb("")
        }

        override fun onPermissionDeniedAndNeverAskAgain() {
            callWeb("")
        }

        override fun onPermissionGot() {
            // With location services off, the page is answered at once with an empty result and no
            // fix is requested.
            var enable: Boolean = LocationUtil.isLocationEnabled()
            try {
                if (enable) {
                    LocationUtil.getLocation(3000, object : LocationCallback {
                        override fun onLocationFailed(errorCode: Int, message: String) {
                            callWeb("")
                        }

                        override fun onLocationReturned(location: Location) {
                            // A fix is sent as, for example, "lat=31.2,lon=121.5".
                            val result = "lat=${location.latitude},lon=${location.longitude}"
                            callWeb(result)
                        }
                    })
                } else {
                    callWeb("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JSBridge(action = "messageDispatcher")
    fun messageDispatcher(params: Map<String, String>) {
        LogHelper.debug("CommonDelegate",params[ParamsKey.key(0)])
    }

    /**
     * Converts each name/value pair into a ParamItem in list order; a null list reports the action
     * with no parameters.
     */
    private fun userAction(actionId: String?, data: List<ActionParamInfo>?) {
        var paramItems: Array<SkyUserAction.ParamItem> = emptyArray<SkyUserAction.ParamItem>();
        data?.let {
            paramItems = Array(data.size) {
                SkyUserAction.ParamItem(data[it].paramname, data[it].paramvalue)
            }
        }
        FunctionIdRegistry.reportFunctionId(actionId, *paramItems)
    }

    @JSBridge(action = "userAction")
    private fun userAction(params: Map<String, String>) {
        val id = params["id"];
        val jsonString = params["jsonData"]
        var params: MutableList<SkyUserAction.ParamItem> = ArrayList()
        try {
            val jsonObject = JsonUtil.parseJsonObject(jsonString)
            if (jsonObject != null) {
                for (key in jsonObject.keys) {
                    if (!key.isNullOrEmpty() && jsonObject.get(key) != null) {
                        params.add(SkyUserAction.ParamItem(key, jsonObject.get(key).toString()))
                    }
                }
            }
            FunctionIdRegistry.reportFunctionId(id, *(params.toTypedArray()))
        } catch (e: Exception) {
        }
    }

    @JSBridge(action = "isOnymous")
    private fun isOnymous(): Boolean {
        return true
    }

    @JSBridge(action = "shellSkyData")
    fun getSkyData(params: Map<String, String>) {
        val ula = params[ParamsKey.key(0)]
        val handleOption = params[ParamsKey.key(1)]
        val callback = params["callback"] ?: ""
        val nameHolder = ServerNameHolder()
        nameHolder.name = "web页面与app交互，调用sky接口"
        with(ShellInit.getConfig()) {
            InterfaceFactory.getInterface(IGetSkyDataBo::class.java, GetSkyDataBo::class.java, null)
                    .getSkyData(name, unit, path, ula, handleOption, object : BaseRequestObjectListener<SkyDataResp>() {
                        override fun render(result: SkyDataResp) {
                            doSkyData(callback, result)
                        }

                        override fun onError(e: Error, mToken: Token<*>?, activity: BaseHandle, errorData: Any) {
                            ThreadUtils.runOnUiThread {
                                // A String error payload is shown as is; otherwise the Error
                                // object is turned into text.
                                if (errorData is String) {
                                    ToastHelper.show(errorData.toString(), Toast.LENGTH_LONG)
                                } else {
                                    ToastHelper.show(Error.ErrorParse.parse2Str(e), Toast.LENGTH_LONG)
                                }
                            }
                        }

                    }, nameHolder)
        }
    }

    @JSBridge(action = "openwebview")
    fun openwebview(params: Map<String, String>) {
        val stock_commom_url = params[ParamsKey.key(0)] ?: return
        val publickIntent: Intent = Intent()
        publickIntent.action = "wind.android.ConfigSettingActivity"
        publickIntent.setPackage(BaseApplication.getInstance().getPackageName())
        val bundle = Bundle()
        bundle.putString("stock_commom_url", stock_commom_url)
        publickIntent.putExtras(bundle)
        context?.startActivity(publickIntent)
    }

    /**
     * Returns early for a null or URL-less description; embedded URLs, or any URL during a monkey
     * test, stay inside the app, and all others go to an external ACTION_VIEW handler.
     */
    private fun openUrl(urlInfo: UrlInfo?) {
        var info = urlInfo
        if (info == null || TextUtils.isEmpty(info.url)) {
            return
        }
        try {
            if (info.isIsembed || ScreenStateManager.isMonkeyTest) {
                // A matching function id or host is opened through a JSON "openurl" command that
                // always sets backToMainLaunch to true; other embedded URLs pass their title bar,
                // search, share and back options to the in-app screen.
                if (TextUtil.isSame(info.functionid, "922601750003") || ServerListManager.isPeacallHost(info.url)) {
                    val url = "{\"operate\":\"openurl\",\"data\":{" +
                            "\"url\":\"${info.url}\"," +
                            "\"functionid\":922601750003}}"
                    JumpFactory.jump(context, url, "webshell") { intent ->
                        intent.putBoolean("backToMainLaunch", true)
                    }
                } else {
                    val activityIntent = Intent("wind.android.ConfigSettingActivity")
                    activityIntent.setPackage(context.packageName)
                    activityIntent.putExtra("stock_commom_url", info.url)
                    activityIntent.putExtra("hastitlebar", info.isHastitlebar)
                    activityIntent.putExtra("hassearchbtn", info.isHassearchbtn)
                    activityIntent.putExtra("title", info.title)
                    activityIntent.putExtra("backToMainLaunch", info.isBackToMainLaunch)
                    activityIntent.putExtra("isshare", info.isshare)
                    context?.startActivity(activityIntent)
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(info.url)
                context?.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JSBridge(action = "openurl")
    fun openUrl(params: Map<String, String>) {
        openUrl(JsonUtil.parseObject(params["jsonData"], UrlInfo::class.java))
    }

}
