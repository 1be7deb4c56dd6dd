/*
 * Carries out the native side of calls that web pages make through BaseWebActions, using the host
 * BaseActivity to show dialogs, request runtime permissions, launch activities and reach system
 * services. Results go back to the page through WebCallback.evaluateScript or WebView.loadUrl with
 * "javascript:" strings that call functions on eventCenter or _shellObj_. Some calls leave state
 * to be picked up later: callback.rememberPending stores a key before contact or image picking,
 * and pendingCallback holds the JS function name between openPermissionSetting and the settings
 * screen's result. Several methods hop to the UI thread first because pages may call them from a
 * non-UI thread.
 */
package app.intent.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.contacts.AppPaths
import app.intent.WebCallback
import app.log.LogHelper
import app.login2.LoginEntry
import app.model.IntHolder
import app.model2.JsContact
import app.permission.PermissionRequest
import app.pinyin.AttachmentDownloader
import app.pinyin.Base64FileWriter
import app.pinyin.ContactsUtils
import app.pinyin.FileUtils
import app.util.JsonUtil
import android.location.Location
import location.LocationCallback
import location.LocationUtil
import app.util.SpUtil
import app.util.ToastHelper
import app.share.LongImageLauncher
import app.sky.site.SiteManager
import app.startup.ActivityStack
import app.util.ThreadHelper
import app.util.AppContext
import com.alibaba.android.arouter.utils.TextUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.enterprise.R
import com.selmetix.wfc.enterprise.WFCPublicApplication
import com.selmetix.wfc.enterprise.activity.BaseActivity
import com.selmetix.wfc.enterprise.activity.MainActivity
import com.selmetix.wfc.enterprise.activity.NewActivityWithNaviBar
import com.selmetix.wfc.enterprise.activity.NewWindowActivity
import com.selmetix.wfc.enterprise.activity.NewWindowLandActivity
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative
import com.selmetix.wfc.enterprise.models.DownloadProperties
import com.selmetix.wfc.enterprise.models.LocationInfo
import com.selmetix.wfc.enterprise.until.PermissionGrantedCheckUntil
import com.selmetix.wfc.enterprise.widgets.GELX5WebView
import org.greenrobot.eventbus.EventBus
import java.io.File
import zhangphil.iosdialog.widget.ActionSheetDialog

/**
 * The activity is used for all UI work and activity launches, and callback is the only route for
 * running script in the page that owns this bridge. Because resultLauncher is registered in a
 * field initializer, the AndroidX result API requires this object to be built before the activity
 * reaches STARTED, for example during onCreate.
 */
class JsBridge(
    private val activity: BaseActivity,
    private val callback: WebCallback,
) : BaseWebActions() {

    // 检测窗口关闭时提供的回调触发函数
    private var pendingCallback: String? = null

    // 检测窗口关闭回调注册器
    private val resultLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->

            // 如果此次检测没有回调事件，则直接返回
            if (TextUtils.isEmpty(pendingCallback)) return@registerForActivityResult

            // 如果页面是新窗口, 检测同意后回调js"检测完成"函数
            if (activity is NewWindowActivity) {
                // Runs when the settings screen opened by openPermissionSetting returns, and reads
                // the pendingCallback that method stored just before launching it; hosts that are
                // not a live NewWindowActivity with a WebView get no reply.
                if (!activity.isFinishing) {
                    val webView = activity.getWebViewWidget()
                    if (webView != null) {
                        val permissionValue =
                            PermissionGrantedCheckUntil.buildPermissionJson(activity)
                        // The permission JSON is wrapped in single quotes, so a callback name
                        // "onCheck" gives javascript:window.eventCenter.onCheck('<json>').
                        val jsCode = "javascript:window.eventCenter.$pendingCallback('$permissionValue')"
                        webView.loadUrl(jsCode)
                    }
                }
            }
        }

    /**
     * The pending key is stored before the chooser opens; the picked image arrives in the host
     * activity's onActivityResult under request code 17, not in this bridge.
     */
    override fun openGallery(key: String?) {
        callback.rememberPending(key)
        val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 17)
    }

    /**
     * The parameter named folder is the preference key and the one named key is the stored value;
     * readUserData and removeUserData use the same first string to find it.
     */
    override fun saveUserData(folder: String?, key: String?) {
        SpUtil.getInstance().putString(folder, key)
    }

    fun notifyConfirmOk(js: String?) {
        // callbackName is put into the argument unquoted, so "abc" gives
        // eventCenter.getConfirmOk(abc) and the page reads it as a JS expression, not as a string.
        val jsCode = String.format("javascript:eventCenter.getConfirmOk(%1\$s)", js)
        callback.evaluateScript(jsCode)
    }

    override fun selectTab(percent: Int) {
        // The value is only posted on the default EventBus inside an IntHolder; whichever
        // subscriber receives IntHolder does the tab switch.
        EventBus.getDefault().post(IntHolder(percent))
    }

    override fun getStation(): String {
        return WFCPublicApplication.getInstance().stationIndex.toString()
    }

    override fun popupUpgradeDialog(
        pTitle: String?,
        pContent: String?,
        pUrl: String?,
        key: String?,
        count: Boolean,
        tel: Int,
    ) {
        // tel 0 offers a plugin download and only in MainActivity; tel 1 offers an APK install or
        // download; any other tel shows nothing. Both dialogs are non-cancelable.
        when (tel) {
            0 -> {
                if (activity is MainActivity) {
                    val builder = AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(pTitle)
                        .setMessage(pContent)
                        .setPositiveButton(AppContext.getString(R.string.sure_upgrade)) { dialog: DialogInterface, which: Int -> WFCJavaScriptBridge.downloadWebPlugin(activity, pUrl) }
                    // When count is true, the negative button gets an empty label and no listener
                    // in place of the give-up button that dismisses the dialog.
                    if (count) {
                        builder.setNegativeButton("", null as DialogInterface.OnClickListener?)
                    } else {
                        builder.setNegativeButton(
                            AppContext.getString(R.string.giveup_upgrade),
                            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                    }
                    builder.show()
                }
            }

            1 -> {
                // The install prompt is used only if the upgrade APK file exists and its MD5
                // equals key; a missing file or a different hash falls through to the download
                // dialog.
                val apkDir = File(AppPaths.getUpgradeApkPath(activity)).takeIf { it.exists() }
                if (apkDir != null && key == FileUtils.getMd5(apkDir)) {
                    AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(AppContext.getString(R.string.check_new_version_tips))
                        .setMessage(AppContext.getString(R.string.ps_install_new_apk))
                        .setPositiveButton(AppContext.getString(R.string.sure_install)) { dialog: DialogInterface?, which: Int -> BaseActivity.installApk(activity, apkDir) }
                        .setNegativeButton("", null as DialogInterface.OnClickListener?)
                        .show()
                } else {
                    val builder = AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(pTitle)
                        .setMessage(pContent)
                        .setPositiveButton(AppContext.getString(R.string.sure_upgrade)) { dialog: DialogInterface, which: Int -> WFCJavaScriptBridge.downloadAPK(activity, pUrl) }
                    if (count) {
                        builder.setNegativeButton("", null as DialogInterface.OnClickListener?)
                    } else {
                        builder.setNegativeButton(
                            AppContext.getString(R.string.giveup_upgrade),
                            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                    }
                    builder.show()
                }
            }
        }
    }

    override fun setFullScreen(enabled: Boolean) {
        // Passes the flag directly to the host activity's onStateChanged.
        activity.onStateChanged(enabled)
    }

    override fun copyText(title: String?) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip gets a null label and the given text as its only item, replacing whatever was
        // on the clipboard.
        val clip = ClipData.newPlainText(null as CharSequence?, title as CharSequence?)
        clipboard.setPrimaryClip(clip)
    }

    override fun login() {
        activity.runOnUiThread {
            // If the top activity is already the native login screen, nothing is launched, so
            // repeated calls don't stack login screens; otherwise the result comes back to the
            // host under request code 327.
            val top: Activity? = ActivityStack.getTopActivity()
            if (top is LoginActivityNative) return@runOnUiThread
            val restoreToLoginActivity = Intent(activity, LoginActivityNative::class.java)
            activity.startActivityForResult(restoreToLoginActivity, 327)
        }
    }

    @SuppressLint("CheckResult")
    override fun openContactByID(host: WFCJavaScriptBridge?, callbackName: String?) {
        // The contact picker opens only after READ_CONTACTS is granted; the callback name is both
        // remembered on callback and put in the BUNDLE_ID extra, and the picked contact returns to
        // the host activity under request code 1.
        PermissionRequest(activity).permissions(Manifest.permission.READ_CONTACTS).request { pass: Boolean ->
            if (pass) {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                callback.rememberPending(callbackName)
                intent.putExtra("BUNDLE_ID", callbackName)
                activity.startActivityForResult(intent, 1)
            } else {
                ToastHelper.showToastWithDuration(
                    AppContext.getString(R.string.ps_permission_contacts),
                    Toast.LENGTH_SHORT
                )
            }
        }
    }

    override fun setUpgradeTestFlag(tel: Int) {
        SpUtil.getInstance().putInt("upgrade_test_key", tel)
    }

    override fun releasePending(): String? {
        // Clears the pending state held by callback and always returns an empty string.
        callback.release()
        return ""
    }

    override fun removeUserData(folder: String?) {
        SpUtil.getInstance().remove(folder)
    }

    override fun sendMessageTo(key: String?) {
        // The page's value is put straight after the scheme, so "10086" becomes smsto:10086 and
        // opens an SMS composer addressed to it.
        val uri = Uri.parse("smsto:$key")
        val intent: Intent = Intent(Intent.ACTION_SENDTO, uri)
        activity.startActivity(intent)
    }

    override fun dial(key: String?) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        val uri = Uri.parse("tel:$key")
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.setData(uri)
        activity.startActivity(intent)
    }

    override fun logout() {
        LoginEntry.logoutToLogin()
    }

    override fun checkPermissionGranted(callbackName: String) {
        // Builds the same reply as the resultLauncher callback but uses the name passed in and
        // logs the script; the page gets no reply unless the host is a NewWindowActivity that is
        // not finishing and has a WebView.
        ThreadUtils.runOnUiThread {
            // 如果页面是新窗口, 检测同意后回调js"检测完成"函数
            if (activity is NewWindowActivity) {
                if (!activity.isFinishing) {
                    val webView = activity.getWebViewWidget()
                    if (webView != null) {
                        val permissionValue =
                            PermissionGrantedCheckUntil.buildPermissionJson(activity)
                        val jsCode = "javascript:window.eventCenter.$callbackName('$permissionValue')"
                        webView.loadUrl(jsCode)
                        LogHelper.debug("devuser_json", jsCode)
                    }
                }
            }
        }
    }

    override fun afterLogin() {
        // MainActivity is started before the current activity finishes, so the task doesn't lose
        // all its screens in between.
        val intent: Intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    override fun shotLongImage(path: String?) {
        // Only a NewWindowActivity whose WebView is a GELX5WebView can make a long screenshot;
        // other hosts ignore the call.
        if (activity is NewWindowActivity) {
            val webView = activity.getWebView()
            if (webView is GELX5WebView) {
                // Below Android Q (API 29) saving needs WRITE_EXTERNAL_STORAGE, which is checked
                // first and requested if missing; on Q and later the capture starts without
                // asking.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    //先向获取存储卡内存权限
                    if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        LongImageLauncher.launchLongImage(activity, webView)
                    } else {
                        PermissionRequest(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request { pass: Boolean ->
                                if (pass) LongImageLauncher.launchLongImage(activity, webView)
                                else ToastHelper.showToast("没有外部存储权限，将无法存储图片")
                            }
                    }
                } else {
                    LongImageLauncher.launchLongImage(activity, webView)
                }
            }
        }
    }

    override fun forceShowKeyBoard() {
        activity.runOnUiThread {
            try {
                val inputManager = activity.getSystemService(
                    InputMethodManager::class.java
                )
                // toggleSoftInput switches the keyboard's state, so if it is already showing this
                // call can hide it.
                inputManager?.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun startLocate(callbackName: String?) {
        // Every path ends with one getLocationInfoCallBack call carrying locatepermission: "1"
        // with coordinates, "2" when permission was granted but no fix came back, and "0" when
        // permission was refused.
        activity.runOnUiThread {
            PermissionRequest(activity)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request { pass: Boolean ->
                    if (pass) {
                        //获取location
                        fun sendLocation(bestLocation: Location?) {
                        // Used by both the success and the failure callback, so a failed lookup
                        // still answers the page, with latitude and longitude left unset.
                        val locationInfo = LocationInfo()
                        if (bestLocation != null) {
                            locationInfo.latitude = bestLocation.latitude.toString()
                            locationInfo.longitude = bestLocation.longitude.toString()
                            locationInfo.locatepermission = "1"
                        } else {
                            locationInfo.locatepermission = "2"
                        }

                        val json = JsonUtil.toJson(locationInfo).toString()
                        // The callback name and the JSON are each put in single quotes as two
                        // string arguments of _shellObj_.getLocationInfoCallBack.
                        val jsCode = "javascript:_shellObj_.getLocationInfoCallBack('$callbackName','$json')"
                        callback.evaluateScript(jsCode)
                        }
                        LocationUtil.getLocation(0, object : LocationCallback {
                            override fun onLocationReturned(location: Location) = sendLocation(location)
                            override fun onLocationFailed(errorCode: Int, message: String) = sendLocation(null)
                        })
                    } else {
                        ToastHelper.showToastWithDuration(
                            AppContext.getString(R.string.ps_location_permission),
                            Toast.LENGTH_SHORT
                        )
                        val locationInfo = LocationInfo()
                        // The refusal reply is built here rather than through sendLocation, which
                        // is local to the granted branch.
                        locationInfo.locatepermission = "0" //未获取权限
                        val json = JsonUtil.toJson(locationInfo).toString()
                        val jsCode = "javascript:_shellObj_.getLocationInfoCallBack('$callbackName','$json')"
                        callback.evaluateScript(jsCode)
                    }
                }
        }
    }

    override fun getUpgradeTestFlag(): String {
        // Reads what setUpgradeTestFlag stored and returns "0" if nothing was stored.
        val siteTag: Int = SpUtil.getInstance().getInt("upgrade_test_key", 0)
        return siteTag.toString()
    }

    @SuppressLint("CheckResult")
    override fun setStation(percent: Int) {
        // Page values 0, 1 and 2 become site tags 0, 4 and 1 and are cached as given; any other
        // value is used as the site tag itself and the cache gets 0, so percent 5 sets tag 5 and
        // stores 0.
        when (percent) {
            0 -> {
                SiteManager.setSiteTag(0)
                SpUtil.getInstance().putInt("CACHE_KEY_STATION", percent)
            }
            1 -> {
                SiteManager.setSiteTag(4)
                SpUtil.getInstance().putInt("CACHE_KEY_STATION", percent)
            }
            2 -> {
                SiteManager.setSiteTag(1)
                SpUtil.getInstance().putInt("CACHE_KEY_STATION", percent)
            }
            else -> {
                SiteManager.setSiteTag(percent)
                SpUtil.getInstance().putInt("CACHE_KEY_STATION", 0)
            }
        }
        // The login state is reset before the server URL is recomputed, so no session from the old
        // site remains once the new URL is in use.
        LoginEntry.reset()
        WFCPublicApplication.getInstance().updateServerUrl()
    }

    override fun hideLoading() {
        activity.dismissLoading()
    }

    /**
     * The parameter named callback shadows the constructor's callback here, so it is only passed
     * on as the new window's web key.
     */
    override fun openWindowWithNaviBar(key: String?, title: String?, callback: String?) {
        activity.runOnUiThread {
            val intent: Intent = Intent(activity, NewActivityWithNaviBar::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, key)
            intent.putExtra(NewWindowActivity.EXTRA_TITLE, title)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, callback)
            activity.startActivity(intent)
        }
    }

    override fun openLoginPage() {
        // From MainActivity the login window is started through the application after MainActivity
        // finishes; that launch needs FLAG_ACTIVITY_NEW_TASK because it comes from a non-activity
        // context. From other hosts CLEAR_TASK together with NEW_TASK removes the existing task's
        // activities.
        if (activity is MainActivity) {
            val intent: Intent = Intent(activity, NewWindowActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(NewWindowActivity.EXTRA_URL, NewWindowActivity.LOGIN_PAGE_URL)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, "login")
            activity.finish()
            WFCPublicApplication.getInstance().startActivity(intent)
        } else {
            val intent: Intent = Intent(activity, NewWindowActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(NewWindowActivity.EXTRA_URL, NewWindowActivity.LOGIN_PAGE_URL)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, "login")
            activity.startActivity(intent)
        }
    }

    override fun getIP(): String? {
        // Prints the current site URL to standard output and returns it, which may be null.
        System.out.println("当前IP=====" + AppPaths.siteUrl)
        return AppPaths.siteUrl
    }

    override fun evalJS(key: String?): String {
        // The page's text becomes the whole script body, so "foo()" is run as javascript:foo();
        // the return value is always empty because the script runs asynchronously through
        // callback.
        val jsCode = String.format("javascript:%1\$s", key)
        callback.evaluateScript(jsCode)
        return ""
    }

    override fun getKey(): String {
        return callback.key
    }

    override fun openWithLandscape(url: String?) {
        activity.runOnUiThread {
            // The landscape window gets this page's own key, while openWindowByURL passes an empty
            // key.
            val intent: Intent = Intent(activity, NewWindowLandActivity::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, url)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, getKey())
            activity.startActivity(intent)
        }
    }

    override fun downloadUserInfo() {
        PermissionGrantedCheckUntil.downUserPrivacyFile(activity)
    }

    override fun toast(value: String?) {
        ToastHelper.showToastWithDuration(value, Toast.LENGTH_SHORT)
    }

    override fun popupAlertDialog(name: String?, content: String?) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(name)
            .setMessage(content)
            .setCancelable(false)
            .setPositiveButton(AppContext.getString(R.string.sure)) { dialog, which -> dialog.dismiss() }
        dialog.show()
    }

    override fun readUserData(key: String?): String {
        // The key "token" is answered with the login session id instead of a stored preference;
        // every other key reads preferences and gets "" when none is stored.
        if ("token" == key) {
            return LoginEntry.getSessionId()
        } else {
            return SpUtil.getInstance().getString(key, "")
        }
    }

    override fun showLoading(key: String?, context: String?) {
        activity.showLoading()
    }

    override fun openPermissionSetting(aCallback: String) {
        ThreadUtils.runOnUiThread {
            // pendingCallback must be set before the settings screen launches, because the
            // resultLauncher callback reads it when the user returns.
            this.pendingCallback = aCallback
            PermissionGrantedCheckUntil.openAppSettings(activity, resultLauncher, aCallback)
        }
    }

    override fun switchAccount(account: String?) {
        LoginEntry.startSwitchAccountAsync(account)
    }

    override fun redirectRoute(tel: Int) {
        // Starts MainActivity with the number in PAGE_INDEX_KEY; the current activity is not
        // finished.
        val intent: Intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("PAGE_INDEX_KEY", tel)
        activity.startActivity(intent)
    }

    override fun openWindowByURL(url: String?) {
        activity.runOnUiThread {
            // The new window gets an empty web key, unlike openWindowWithNaviBar and openWindow,
            // which pass one from the page.
            val intent: Intent = Intent(activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, url)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, "")
            activity.startActivity(intent)
        }
    }

    /**
     * Unlike the two-argument version, tapping OK first reports to the page through
     * notifyConfirmOk and then closes the dialog.
     */
    override fun popupAlertDialog(pTitle: String?, pContent: String?, callbackName: String?) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(pTitle)
            .setMessage(pContent)
            .setCancelable(false)
            .setPositiveButton(AppContext.getString(R.string.sure)) { dialog, which ->
                notifyConfirmOk(callbackName)
                dialog.dismiss()
            }
        dialog.show()
    }

    @SuppressLint("CheckResult")
    override fun addContact(key: String?) {
        PermissionRequest(activity).permissions(Manifest.permission.WRITE_CONTACTS).request { pass: Boolean ->
            if (pass) {
                try {
                    // The page's JSON is parsed into a JsContact and written only after
                    // WRITE_CONTACTS is granted; parse or insert exceptions are printed and the
                    // page is not told.
                    val ucs = JsonUtil.fromJson<JsContact>(key, JsContact::class.java)
                    ContactsUtils.addContact(activity, ucs)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ToastHelper.showToastWithDuration(
                    AppContext.getString(R.string.ps_permission_contacts),
                    Toast.LENGTH_SHORT
                )
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun saveImage(key: String?, path: String?) {
        activity.runOnUiThread {
            PermissionRequest(activity)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request { pass: Boolean ->
                    if (pass) {
                        // Decoding and writing run on the shared executor, off the UI thread; a
                        // toast appears only when the write reports success, and a failure shows
                        // nothing.
                        ThreadHelper.getExecutor()
                            .execute {
                                val isSaved: Boolean = Base64FileWriter.saveBase64ToExternal(activity, key, path)
                                if (isSaved) {
                                    ToastHelper.showToast("已保存至ExampleCorp文件夹")
                                }
                            }
                    } else {
                        ToastHelper.showToastWithDuration("请授予文件读写权限", Toast.LENGTH_SHORT)
                    }
                }
        }
    }

    @SuppressLint("CheckResult")
    override fun scanCardByID(c: String?) {
    }

    /**
     * 用户交互弹出框
     * @param callbackName js回调(获取点击了哪项信息)
     */
    override fun showActionSheet(callbackName: String?, title: String?, items: Array<String?>?) {
        //1.创建弹出框
        val dialog = ActionSheetDialog(activity)
        dialog.builder()
        dialog.setTitle(title)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // The title and cancel settings are applied first, but with a null items array the method
        // returns before show, so nothing appears.
        if (items == null) return
        //2.添加选项
        for (i in items.indices) {
            val roleName = items.get(i)
            // Each item's listener formats the same callback name together with the value the
            // sheet passes for the tapped item.
            dialog.addSheetItem(roleName, ActionSheetDialog.SheetItemColor.Blue, { which ->
                //3.返回处理回调函数
                val jsCode = String.format(
                    "javascript:eventCenter.getActionSheetCallBack(%1\$s,%2\$s)",
                    callbackName, which.toString()
                )
                // Both values are inserted unquoted, so callback name cb and value 2 give
                // eventCenter.getActionSheetCallBack(cb,2).
                callback.evaluateScript(jsCode)
            })
        }
        dialog.show() // 显示弹出框
    }

    override fun openWindow(
        url: String?,
        dialogX: Int,
        dialogY: Int,
        dialogWidth: Int,
        dialogHeight: Int,
        webKey: String?,
    ) {
        activity.runOnUiThread {
            // Starts a NewWindowActivity from the UI thread, putting only the URL and webKey into
            // the intent.
            val intent = Intent(activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, url)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, webKey)
            activity.startActivity(intent)
        }
    }

    override fun onDownloadStart(properties: DownloadProperties?) {
        // Hands the download properties to the AttachmentDownloader instance tied to this
        // activity.
        AttachmentDownloader.getInstance(activity).download(properties)
    }

    @SuppressLint("CheckResult")
    override fun openCameraByID(c: String?) {
    }

    @SuppressLint("CheckResult")
    override fun scanBarCode(url: String?) {
    }
}
