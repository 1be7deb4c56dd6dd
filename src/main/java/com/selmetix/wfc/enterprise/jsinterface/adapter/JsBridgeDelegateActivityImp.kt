/*
 * Carries out requests from a web page's JavaScript bridge on behalf of a host AppCompatActivity.
 * It asks for runtime permissions through RxPermissions, starts system or in-app activities, shows
 * dialogs and action sheets, and stores small values in ACache or SharedPreferenceService. Replies
 * reach the page in two ways. Methods that start an activity for result first pass the page's id
 * to callback.setJsId, so the host's result handling can address the reply. Immediate answers,
 * such as a confirm tap, an action sheet choice or a location, are built as "javascript:" strings
 * and sent through callback.callbackJsFun. Network pings, geocoding and file writes run on
 * RxJava's io scheduler, and the companion object builds Runnables that take the instance
 * explicitly so they can reach its private activity and callback.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import android.util.Base64
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.com.wind.aars.common.zbar.ScanActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selmetix.wfc.enterprise.Constants
import com.selmetix.wfc.enterprise.WFCPublicApplication
import com.selmetix.wfc.enterprise.activity.BaseActivity
import com.selmetix.wfc.enterprise.activity.MainActivity
import com.selmetix.wfc.enterprise.activity.NewActivityWithNaviBar
import com.selmetix.wfc.enterprise.activity.NewWindowActivity
import com.selmetix.wfc.enterprise.activity.NewWindowLandActivity
import com.selmetix.wfc.enterprise.activity.OCRActivity
import com.selmetix.wfc.enterprise.events.TabSelectedMsgEvent
import com.selmetix.wfc.enterprise.jsinterface.CallbackBusiness
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative
import com.selmetix.wfc.enterprise.models.DownloadProperties
import com.selmetix.wfc.enterprise.models.JSContact
import com.selmetix.wfc.enterprise.utils.ACache
import com.selmetix.wfc.enterprise.utils.ContactUtil
import com.selmetix.wfc.enterprise.utils.FileUtils
import com.selmetix.wfc.enterprise.utils.JsonUtils
import com.selmetix.wfc.enterprise.utils.SharedPreferenceService
import com.selmetix.wfc.enterprise.utils.ToastTool
import com.selmetix.wfc.enterprise.utils.WebDelegateAssist

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import zhangphil.iosdialog.widget.ActionSheetDialog

/**
 * 由Activity实现的 JSBridge Delegate. 该 Delegate 直接面向Activity.
 * @param activity context
 * @param callback callback
 */
class JsBridgeDelegateActivityImp(private val activity: AppCompatActivity, private val callback: CallbackBusiness) :
    JSBridgeDelegateWrapper() {

    /**
     * Only after READ_CONTACTS is granted does this open the system contact picker with request
     * code 1. The page id goes both to the callback and into the "BUNDLE_ID" extra, so the picked
     * contact can be matched to the caller. On denial only a toast appears and the page gets no
     * callback.
     */
    override fun openContactByID(wfcJavaScriptBridge: WFCJavaScriptBridge?, id: String?) {
        RxPermissions(activity).request(Manifest.permission.READ_CONTACTS).subscribe { granted ->
            if (granted) {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                callback?.setJsId(id)
                intent.putExtra("BUNDLE_ID", id)
                activity.startActivityForResult(intent, 1)
            } else {
                ToastTool.showToast("请授予读写通讯录权限", 0)
            }
        }
    }

    /**
     * Waits for WRITE_CONTACTS, then turns the JSON text into a JSContact and inserts it with
     * ContactUtil. A parse or insert exception is printed and swallowed, so the page hears neither
     * success nor failure.
     */
    override fun addContact(contact: String?) {
        RxPermissions(activity).request(Manifest.permission.WRITE_CONTACTS).subscribe { granted ->
            if (granted) {
                try {
                    val jsContact: JSContact = JsonUtils.parseObject(contact, JSContact::class.java)
                    ContactUtil.insertSystemContact(activity, jsContact)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ToastTool.showToast("请授予读写通讯录权限", 0)
            }
        }
    }

    /**
     * A granted camera permission opens the OCR screen with request code 272, after the page id is
     * handed to the callback. The recognised data comes back through the host activity's result
     * handling under that code.
     */
    override fun scanCardByID(id: String?) {
        RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                callback.setJsId(id)
                val intent = Intent(activity, OCRActivity::class.java)
                activity.startActivityForResult(
                    intent,
                    272
                )
            } else {
                ToastTool.showToast("请授予摄像头权限", 0)
            }
        }
    }

    /**
     * Launches the system camera with request code 16, telling it to write the photo to a file
     * path built here rather than return a thumbnail. The page id is handed to the callback first
     * so the result can be routed back.
     */
    override fun openCameraByID(id: String?) {
        RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                callback?.setJsId(id)
                val intent =
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra("android.intent.extra.title", "TakePhoto")
                // When external storage is not mounted, the system root directory is used as the
                // base instead. The webview_camera folder is then created under whichever base was
                // chosen.
                val mStorage: String = if (Environment.getExternalStorageState() ==
                    Environment.MEDIA_MOUNTED
                ) {
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                } else {
                    Environment.getRootDirectory().getAbsolutePath()
                }
                val fileFolder = "$mStorage/webview_camera"
                val file = File(fileFolder)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The timestamp is divided down to whole seconds, so 5000 ms gives JSSnap5.jpg.
                // Two captures within the same second map to the same name.
                val fileName =
                    fileFolder + "/JSSnap" + System.currentTimeMillis() / 1000 + ".jpg"
                intent.putExtra("mime_type", "image/jpeg")
                // The camera app writes its image to this file Uri, so the picture is found at
                // fileName rather than in the result intent's data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(fileName)))
                activity.startActivityForResult(
                    intent,
                    16
                )
            } else {
                ToastTool.showToast("请授予摄像头权限", 0)
            }
        }
    }

    /**
     * Opens the dialer pre-filled with the target instead of placing the call, so no phone
     * permission is requested. A null target becomes the text "null" in the URI through Kotlin's
     * string template.
     */
    override fun dial(target: String?) {
        val dialUri = Uri.parse("tel:$target")
        val dialIntent: Intent = Intent()
                .setAction(Intent.ACTION_DIAL)
                .setData(dialUri)
        activity.startActivity(dialIntent)
    }

    /**
     * The smsto: scheme opens a message composer addressed to the target, leaving sending to the
     * user.
     */
    override fun sendMessageTo(target: String?) {
        val smsUri = Uri.parse("smsto:$target")
        val smsIntent: Intent =
                Intent(Intent.ACTION_SENDTO, smsUri)
        activity.startActivity(smsIntent)
    }

    override fun toast(message: String?) {
        ToastTool.showToast(message, 0)
    }

    /**
     * Needs no permission because ACTION_GET_CONTENT lets the user choose any openable image. The
     * choice returns with request code 17 and is matched through the page id set just before.
     */
    override fun openGallery(id: String?) {
        callback.setJsId(id)
        val intent =
                Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        activity.startActivityForResult(
                Intent.createChooser(intent, "Image Chooser"),
                17
        )
    }

    /**
     * Title and message are ignored. Only a BaseActivity host shows its progress view, and any
     * other host does nothing.
     */
    override fun showLoading(title: String?, message: String?) {
        if (activity is BaseActivity) {
            activity.showProgressMum()
        }
    }

    override fun hideLoading() {
        if (activity is BaseActivity) {
            activity.hideProgressMum()
        }
    }

    /**
     * Looks up the candidate addresses for the server type. On the io scheduler it pings each in
     * list order, and after probing it writes both the station and the chosen address to ACache.
     * So getStation reflects the new station only after pinging finishes.
     */
    override fun setStation(serverType: String?) {
        val mainIPList: Array<String>? = Constants.StationMAP[serverType]
        if (mainIPList != null && mainIPList.isNotEmpty()) {
            Observable.just(activity).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    // Starts from the first entry as a fallback. For a list [a, b, c] where a
                    // fails and b answers, b is stored; if all fail, a is stored.
                    var reachableIP = mainIPList[0]
                    for (ip in mainIPList) {
                        if (WFCPublicApplication.startPing(ip)) {
                            reachableIP = ip
                            break
                        }
                    }
                    //赋值为可达的那一个IP
                    ACache.get(activity).put("CACHE_KEY_STATION", serverType)
                    ACache.get(activity).put("CACHE_KEY_IP",reachableIP)
                }
        } else {
            // An unknown server type, or one with no addresses, is written at once as station "0"
            // with the fixed address, without any ping.
            ACache.get(activity).put("CACHE_KEY_STATION", "0")
            ACache.get(activity).put("CACHE_KEY_IP", "203.0.113.44")
        }
    }

    /**
     * A non-cancelable, single-button alert that reports nothing back to the page.
     */
    override fun popupAlertDialog(title: String?, message: String?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                "确定"
            ) { dialog, which -> dialog?.dismiss() }.show()
    }

    /**
     * Because the dialog cannot be cancelled, the confirm button is the only way out. Pressing it
     * calls onJSConfirmedById before dismissing, so the page always learns the dialog closed.
     */
    override fun popupAlertDialog(title: String?, message: String?, id: String?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                "确定"
            ) { dialog, which ->
                onJSConfirmedById(id)
                dialog?.dismiss()
            }.show()
    }

    override fun onJSConfirmedById(id: String?) {
        // The id is placed unquoted, so the page receives it as script text. An id of 7 yields
        // javascript:eventCenter.getConfirmOk(7).
        val jsFun = String.format("javascript:eventCenter.getConfirmOk(%1\$s)", id)
        callback.callbackJsFun(jsFun)
    }

    /**
     * The left, top, right and bottom bounds are ignored and a full window is opened. The title
     * travels under the web key extra, not as a page title.
     */
    override fun openWindow(
        url: String?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        title: String?
    ) {
        activity.runOnUiThread {
            val intent = Intent(activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, title)
            activity.startActivity(intent)
        }
    }

    /**
     * 显示ActionSheet
     */
    override fun showActionSheet(actions: String?, title: String?) {
        // Splits actions on ':' into one blue item per part, so "Copy:Share" gives two items. The
        // click handlers are empty, so the choice never reaches the page. A null actions string
        // shows nothing.
        ActionSheetDialog(activity)
            .builder()
            .setTitle(title)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .let {
                actions?.split(":")?.toTypedArray()?.let { btns ->
                    for (btnTitle in btns) {
                        it.addSheetItem(
                            btnTitle,
                            ActionSheetDialog.SheetItemColor.Blue
                        ) { }
                    }
                    it.show()
                }
            }
    }

    /**
     * Each item reports its tap to the page using the id and the index the dialog passes in. An id
     * of 3 and index 1 give javascript:eventCenter.getActionSheetCallBack(3,1). A null btnArray
     * returns from the whole method inside the inline also block, so no sheet is shown.
     */
    override fun showActionSheet(id: String?, cancelText: String?, btnArray: Array<out String>?) {
        ActionSheetDialog(activity).builder().setNegativeText(cancelText).setCancelable(true)
            .setCanceledOnTouchOutside(true).also {
                if (btnArray == null) {
                    return
                }
                for (btnText in btnArray) {
                    it.addSheetItem(
                        btnText,
                        ActionSheetDialog.SheetItemColor.Blue
                    ) { index -> callback.callbackJsFun(String.format("javascript:eventCenter.getActionSheetCallBack(%1\$s,%2\$s)", id, index)) }
                }
            }?.show()

    }

    /**
     * Same window as openWindow, but with an empty web key.
     */
    override fun openWindowByURL(url: String?) {
        (activity as AppCompatActivity).runOnUiThread {
            val intent =
                Intent(activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, "")
            activity.startActivity(intent)
        }
    }

    /**
     * Posts the index on EventBus's default bus without checking its range. Any subscriber to
     * TabSelectedMsgEvent reacts to it.
     */
    override fun selectTab(index: Int) {
        EventBus.getDefault().post(TabSelectedMsgEvent(index))
    }

    /**
     * Values share one SharedPreferenceService store keyed by the page's own key names.
     */
    override fun saveUserData(argKey: String?, argValue: String?) {
        SharedPreferenceService.getInstance().put(argKey, argValue)
    }

    /**
     * A missing key returns the empty string, so the page cannot tell "absent" from "stored
     * empty".
     */
    override fun readUserData(argKey: String?): String {
        return SharedPreferenceService.getInstance().get(argKey, "")
    }

    override fun removeUserData(argKey: String?) {
        SharedPreferenceService.getInstance().remove(argKey)
    }

    /**
     * Finishing the current activity after starting MainActivity keeps the back key from returning
     * to it.
     */
    override fun afterLogin() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * The key comes from the callback, which ties this delegate to a particular web view.
     */
    override fun getKey(): String = callback.getWebViewKey()

    /**
     * The given script text is prefixed with "javascript:" and handed to the callback to run. Its
     * result is not captured, hence the empty return value.
     */
    override fun evalJS(argString: String?): String {
        val jsFun = String.format("javascript:%1\$s", argString)
        callback.callbackJsFun(jsFun)
        return ""
    }

    /**
     * Returns "0" when the station key is missing or empty; otherwise it returns the value last
     * written by setStation.
     */
    override fun getStation(): String {
        return ACache.get(activity).getAsString("CACHE_KEY_STATION")?.let { if (it.isNullOrEmpty()) "0" else it }
            ?: "0"
    }

    /**
     * Opens the scanner in mode 16 with request code 273 once the camera permission is granted.
     * The page id is set on the callback so the scan result can be routed back.
     */
    override fun scanBarCode(id: String?) {
        RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                callback?.setJsId(id)
                val intent = Intent(activity, ScanActivity::class.java)
                intent.putExtra(
                    "BUNDLE_KEY_MODE",
                    16
                )
                activity.startActivityForResult(intent, 273)
            } else {
                ToastTool.showToast("请授予摄像头权限", 0)
            }
        }
    }

    /**
     * With a MainActivity host, it finishes that activity and starts the login window from the
     * application context, which needs FLAG_ACTIVITY_NEW_TASK. From any other host, NEW_TASK
     * together with CLEAR_TASK leaves the login window as the only activity in a fresh task.
     */
    override fun logout() {
        if (activity is MainActivity) {
            val intent = Intent(activity, NewWindowActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, NewWindowActivity.URL_LOGIN)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, "login")
            activity.finish()
            WFCPublicApplication.getInstance().startActivity(intent)
        } else {
            val intent = Intent(activity, NewWindowActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, NewWindowActivity.URL_LOGIN)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, "login")
            activity.startActivity(intent)
        }
    }

    /**
     * Only a MainActivity host is finished; from any other activity this call does nothing.
     */
    override fun exitApp() {
        if (activity is MainActivity) {
            activity.finish()
        }
    }

    /**
     * Type 0 upgrades the web plugin and is shown only in MainActivity. Type 1 upgrades the APK
     * and is shown only in a BaseActivity. Any other type shows nothing.
     */
    override fun popupUpgradeDialog(title: String?, message: String?, url: String?, md5: String?, force: Boolean, type: Int) {
        when (type) {
            0 -> { // web插件升级
                if (activity is MainActivity) {
                    val builder = AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                            "确认升级"
                        ) { dialog, which ->
                            WFCJavaScriptBridge.downloadWebPlugin(
                                activity as BaseActivity,
                                url
                            )
                        }
                    // For a forced upgrade the negative button gets an empty label, which
                    // AlertDialog leaves hidden. Combined with setCancelable(false), upgrading is
                    // then the only choice.
                    if (force) {
                        builder.setNegativeButton("", null)
                    } else {
                        builder.setNegativeButton(
                            "放弃升级"
                        ) { dialog, which -> dialog?.dismiss() }
                    }
                    builder.show()
                }
            }
            1 -> { //安装app 升级
                if (activity is BaseActivity) {
                    // If an APK already sits at the forced-download path and its MD5 equals the
                    // given md5, installation is offered directly. Otherwise, for example when the
                    // hashes differ, the download dialog is shown instead.
                    val apk = File(Constants.getForceDownloadAPKPath(activity))
                    if (apk.exists() && md5 == FileUtils.getFileMD5(apk)) {
                        // 如果存在并且MD5 通过校验
                        AlertDialog.Builder(activity).setCancelable(false).setTitle("检测到您已经成功下载新版本")
                            .setMessage("请确认安装新版")
                            .setPositiveButton("确认安装"
                            ) { dialog, which -> BaseActivity.installApk(activity, apk) }.setNegativeButton("", null).show()
                    } else {
                        val builder = AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(
                                "确认升级"
                            ) { dialog, which ->
                                WFCJavaScriptBridge.downloadAPK(
                                    activity as BaseActivity,
                                    url
                                )
                            }
                        if (force) {
                            builder.setNegativeButton("", null)
                        } else {
                            builder.setNegativeButton(
                                "放弃升级"
                            ) { dialog, which -> dialog?.dismiss() }
                        }
                        builder.show()
                    }
                }
            }
        }

    }

    /**
     * Unlike openWindow, this passes both a title and the web key to the activity with a
     * navigation bar.
     */
    override fun openWindowWithNaviBar(url: String?, title: String?, key: String?) {
        (activity as AppCompatActivity).runOnUiThread {
            val intent =
                Intent(activity, NewActivityWithNaviBar::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_TITLE, title)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, key)
            activity.startActivity(intent)
        }
    }

    /**
     * Leaves back handling to the callback and returns an empty string.
     */
    override fun closeWindow(): String {
        callback?.onBackClick()
        return ""
    }

    /**
     * Posts the Runnable from the companion factory to the UI thread, passing this instance so the
     * Runnable can reach the private activity and callback.
     */
    override fun startLocate(id: String?) {
        activity.runOnUiThread(Companion.startLocateRunnable(this, id))
    }

    /**
     * The !! throws if WebDelegateAssist.getInstance returns null.
     */
    override fun onDownloadStart(properties: DownloadProperties?) {
        WebDelegateAssist.getInstance(activity)!!.checkNeedDownLoad(properties)
    }

    /**
     * MainActivity reads the tab to show from the "PAGE_INDEX_KEY" extra.
     */
    override fun redirectRoute(tabIndex: Int) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("PAGE_INDEX_KEY", tabIndex)
        activity.startActivity(intent)
    }

    /**
     * Clears the current task so the native login screen becomes its only activity.
     */
    override fun login() {
        (activity as AppCompatActivity).runOnUiThread {
            val intent = Intent(activity, LoginActivityNative::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so calling
     * it with the keyboard already up hides it. Any exception is printed and ignored.
     */
    override fun forceShowKeyBoard() {
        (activity as AppCompatActivity).runOnUiThread {
            try {
                val inputMethodManager =
                    ContextCompat.getSystemService(
                        activity,
                        InputMethodManager::class.java
                    )
                inputMethodManager?.toggleSoftInput(
                    0,
                    InputMethodManager.HIDE_NOT_ALWAYS
                ) // 开关键盘
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The landscape window reuses this bridge's own key from getKey rather than taking one from
     * the page.
     */
    override fun openWithLandscape(url: String?) {
        (activity as AppCompatActivity).runOnUiThread {
            val intent = Intent(
                activity,
                NewWindowLandActivity::class.java
            )
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, getKey())
            activity.startActivity(intent)
        }
    }

    /**
     * 保存图片接口
     *
     * @param imgData  可不带base64头
     */
    override fun saveImage(imgData: String?, fileName: String?) {
        (activity as AppCompatActivity).runOnUiThread(Companion.saveImageRunnable(this, imgData, fileName))
    }

    /**
     * Holds the factories behind startLocate and saveImage. Each one takes the delegate as a
     * parameter and returns a Runnable to post to the UI thread.
     */
    companion object {
        /**
         * Requests fine location, then takes one high-accuracy fix with AMapLocationClient. On
         * success it reverse-geocodes on the io scheduler with Locale.CHINA, asking for up to 10
         * results. Every outcome reaches the page as one of the Constants LOCATE formats, with the
         * id as the first argument.
         */
        private val startLocateRunnable: (JsBridgeDelegateActivityImp, String?) -> Runnable =
            { instance, id ->
                Runnable {
                    RxPermissions(instance.activity)
                        .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe { permission ->
                            if (permission.granted) {
                                val mLocationClient = AMapLocationClient(instance.activity)
                                // The options are applied only on API 23 and above. On older
                                // versions the client runs with AMapLocationClient's own defaults.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    val mOption = AMapLocationClientOption()
                                    mOption.locationMode =
                                        AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                                    mOption.isOnceLocation =
                                        true // 是否获取单次定位
                                    mOption.httpTimeOut = 20000 // 设置网络请求超时时间
                                    mOption.interval = 1000 // 设置定位间隔。单位毫秒
                                    mLocationClient.setLocationOption(mOption)
                                }
                                val mLocationListener = object : AMapLocationListener {
                                    override fun onLocationChanged(location: AMapLocation?) {
                                        // Error code 0 counts as a valid fix. Any other code, or a
                                        // null location, goes to the else branch, where null
                                        // fields appear as "null" in the error text.
                                        if (location != null && location.errorCode == 0) {
                                            val lat = location.latitude
                                            val longi = location.longitude

                                            Observable.just(location).subscribeOn(
                                                AndroidSchedulers.mainThread()
                                            ).observeOn(Schedulers.io())
                                                .map { l ->
                                                    val geocoder4Cn =
                                                        instance.activity?.let {
                                                            Geocoder(
                                                                it,
                                                                Locale.CHINA
                                                            )
                                                        }
                                                    // If the geocoder is null, this map step yields
                                                    // null, which RxJava sends to the error handler. A
                                                    // geocoder exception takes the same path, so both
                                                    // end in the "address failed" reply.
                                                    l.latitude?.let { it ->
                                                        l.longitude?.let { it1 ->
                                                            geocoder4Cn?.getFromLocation(
                                                                it,
                                                                it1,
                                                                10
                                                            )
                                                        }
                                                    }
                                                }
                                                .subscribe({ addressLists ->
                                                    if (addressLists.isNullOrEmpty()) {
                                                        // A null or empty address list is reported as not
                                                        // found, with the raw coordinates appended.
                                                        instance.callback.callbackJsFun(
                                                            String.format(
                                                                Constants.LOCATE_NO_FOUND_FORMAT,
                                                                id, "不在中国，jingweidu:$lat $longi"
                                                            )
                                                        )
                                                        return@subscribe
                                                    } else {
                                                        // Addresses are checked in geocoder order, and the
                                                        // first whose locality contains the city text wins.
                                                        // For [locality A, locality containing it], the
                                                        // second is reported.
                                                        for (nearbyAddress in addressLists) {
                                                            val nearbyCity =
                                                                nearbyAddress.locality
                                                            if (!nearbyCity.isNullOrEmpty() && nearbyCity.contains(
                                                                    "上海"
                                                                )
                                                            ) {
                                                                // Joins locality, subLocality and the first address
                                                                // line with underscores. A null subLocality appears
                                                                // as "null" in the result.
                                                                val resultAddress =
                                                                    nearbyAddress.locality + "_" +
                                                                            nearbyAddress.subLocality + "_" +
                                                                            nearbyAddress.getAddressLine(
                                                                                0
                                                                            )
                                                                instance.callback.callbackJsFun(
                                                                    String.format(
                                                                        Constants.LOCATE_SUCCESS_CALLBACK_FORMAT,
                                                                        id, resultAddress
                                                                    )
                                                                )
                                                                return@subscribe
                                                            }
                                                        }
                                                        // Reached only when no returned address has a
                                                        // matching locality. It reports not found together
                                                        // with the coordinates.
                                                        instance.callback.callbackJsFun(
                                                            String.format(
                                                                Constants.LOCATE_NO_FOUND_FORMAT,
                                                                id, "不在上海，jingweidu:$lat $longi"
                                                            )
                                                        )
                                                    }
                                                }, {
                                                    // Runs on geocoder failure or a null map result, and
                                                    // still includes the coordinates from the fix.
                                                    instance.callback.callbackJsFun(
                                                        String.format(
                                                            Constants.LOCATE_NO_FOUND_FORMAT,
                                                            id, "获取地址失败 ,jingweidu:$lat $longi"
                                                        )
                                                    )
                                                })
                                        } else {
                                            val errorText =
                                                "lat&lon error, Code:" + location?.errorCode +
                                                        ", errorInfo:" + location?.errorInfo
                                            instance.callback.callbackJsFun(
                                                String.format(
                                                    Constants.LOCATE_NO_FOUND_FORMAT,
                                                    id, errorText
                                                )
                                            )
                                        }
                                    }
                                }
                                // The listener is attached before startLocation so that the first
                                // fix is delivered to it.
                                mLocationClient.setLocationListener(mLocationListener)
                                mLocationClient.startLocation()
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                instance.callback.callbackJsFun(
                                    String.format(
                                        Constants.LOCATE_NO_FOUND_FORMAT,
                                        id, "没有获授予位置权限"
                                    )
                                )
                            } else { // 用户拒绝
                                instance.callback.callbackJsFun(
                                    String.format(
                                        Constants.LOCATE_NO_FOUND_FORMAT,
                                        id, "没有获授予位置权限"
                                    )
                                )
                            }
                        }
                }
            }

        /**
         * Requests storage permission, decodes the Base64 text into bytes, and writes them on the
         * io scheduler to <filename>.png under the public Pictures directory. A denied permission
         * ends silently with no toast and no callback.
         */
        private val saveImageRunnable: (JsBridgeDelegateActivityImp, String?, String?) -> Runnable =
            { instance, imgData, filename ->
                Runnable {
                    RxPermissions(instance.activity)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission ->
                            if (permission.granted) {
                                // The empty array only starts the chain; the map step ignores it
                                // and decodes imgData instead.
                                Observable.just(byteArrayOf())
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .map { by ->
                                        try {
                                            // A data URL such as "data:image/png;base64,AAAA" is
                                            // split at the comma and only the part after it is
                                            // decoded. Null or malformed input throws inside the
                                            // try and turns into an empty array.
                                            if (imgData != null && imgData.contains(",")) { //除去前面多余的base64数据格式
                                                val list = imgData.split(",")
                                                Base64.decode(list[1], Base64.DEFAULT)
                                            } else {
                                                Base64.decode(imgData, Base64.DEFAULT)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ByteArray(0)
                                        }
                                    }
                                    .observeOn(Schedulers.io())
                                    .subscribe { byteList ->
                                        val tempPath =
                                            Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_PICTURES
                                            ).path + "/" + filename + ".png"

                                        val file = File(tempPath)
                                        // An existing file of the same name is not overwritten.
                                        // The user is only told the image is already saved.
                                        if (file.exists()) {
                                            ToastTool.showToast("已经保存到相册", 0)
                                            return@subscribe
                                        }
                                        // mkdir creates just the last missing directory level, not
                                        // a whole chain.
                                        if (file.parentFile != null && !file.parentFile.exists()) {
                                            file.parentFile.mkdir()
                                        }
                                        try {
                                            val out = FileOutputStream(file)
                                            out.write(byteList)
                                            // The success toast appears only when bytes were
                                            // actually written. An empty decode result leaves a
                                            // zero-length file and no toast.
                                            if (file.exists() && file.length() > 0L) {
                                                ToastTool.showToast("保存成功,已保存到相册", 0)
                                            }
                                            out.close()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ToastTool.showToast("存储图片失败", 0)
                                        }
                                    }
                            }
                        }
                }
            }
    }

    /**
     * Always returns this fixed address. It does not read the CACHE_KEY_IP value stored by
     * setStation.
     */
    override fun getIP() =
        "203.0.113.44"
}
