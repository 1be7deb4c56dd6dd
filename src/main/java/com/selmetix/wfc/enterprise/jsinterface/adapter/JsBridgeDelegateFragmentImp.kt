/*
 * Carries out the native side of requests from web pages. Each override launches an activity or
 * system intent from the wrapped fragment, shows a dialog or toast, or reads and writes stored
 * values. Actions whose answer arrives later (contact pick, card scan, camera, gallery, barcode
 * scan) first store the caller's id in callback.jsId and then call startActivityForResult, so the
 * fragment's result handling can route the outcome to the right page request. Replies to dialogs,
 * and evalJS, build a "javascript:" string and pass it to callback.callbackJsFun. Many methods
 * return early when the fragment is no longer attached to an activity.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import cn.com.wind.aars.common.zbar.ScanActivity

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
import com.selmetix.wfc.enterprise.fragement.BaseFragment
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

import java.io.File

import org.greenrobot.eventbus.EventBus

import zhangphil.iosdialog.widget.ActionSheetDialog

/**
 * fragment is the launch point for every intent and permission request; callback holds the pending
 * jsId, the webViewKey and the channel back into the page.
 */
class JsBridgeDelegateFragmentImp(private val fragment: Fragment, private val callback: CallbackBusiness) : JSBridgeDelegateWrapper() {

    override fun openContactByID(wfcJavaScriptBridge: WFCJavaScriptBridge, id: String) {
        // RxPermissions shows the system prompt when needed and emits the grant result; the picker
        // starts only in the granted branch.
        RxPermissions(fragment).request(Manifest.permission.READ_CONTACTS).subscribe { granted ->
            if (granted) {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                // Stored before the picker opens so the result for request code 1 can be matched
                // to this page request; any later request that sets jsId overwrites it.
                callback.jsId = id
                intent.putExtra("BUNDLE_ID", id)
                fragment.startActivityForResult(intent, 1)
            } else {
                ToastTool.showToast("请授予读写通讯录权限", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun addContact(contactJson: String) {
        RxPermissions(fragment).request(Manifest.permission.WRITE_CONTACTS).subscribe { granted ->
            if (granted) {
                try {
                    // Parse and insert failures are only printed, so the page gets no signal of
                    // success or failure.
                    val contact = JsonUtils.parseObject(contactJson, JSContact::class.java) as JSContact
                    ContactUtil.insertSystemContact(fragment.activity, contact)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ToastTool.showToast("请授予读写通讯录权限", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun scanCardByID(id: String) {
        RxPermissions(fragment).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                callback.jsId = id
                // If the fragment has already detached, jsId is still set but no scan starts.
                if (fragment.activity != null) {
                    val intent = Intent(fragment.activity, OCRActivity::class.java)
                    fragment.startActivityForResult(intent, 272)
                }
            } else {
                ToastTool.showToast("请授予摄像头权限", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun openCameraByID(id: String) {
        RxPermissions(fragment).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                callback.jsId = id
                val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intentFromCapture.putExtra(Intent.EXTRA_TITLE, "TakePhoto")

                // Falls back to the system root directory when external storage is not mounted;
                // the webview_camera folder under the chosen root is created on demand.
                val sdStatus = Environment.getExternalStorageState()
                val photoParentPath: String
                if (sdStatus == Environment.MEDIA_MOUNTED) {
                    photoParentPath = Environment.getExternalStorageDirectory().absolutePath
                } else {
                    photoParentPath = Environment.getRootDirectory().absolutePath
                }
                val filePath = "$photoParentPath/webview_camera"
                val fileFolder = File(filePath)
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs()
                }
                // Seconds, not milliseconds: 1700000000123 ms gives JSSnap1700000000.jpg, so two
                // shots taken within the same second target the same file name.
                val timestamp = System.currentTimeMillis() / 1000
                val fname = "$filePath/JSSnap$timestamp.jpg"

                intentFromCapture.putExtra("mime_type", "image/jpeg")
                // With EXTRA_OUTPUT set, the camera app writes the full-size image to this path
                // rather than returning it in the result intent for request code 16.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(fname)))

                fragment.startActivityForResult(intentFromCapture, 16)
            } else {
                ToastTool.showToast("请授予摄像头权限", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun dial(target: String) {
        // The target is inserted unencoded; ACTION_DIAL only prefills the dialer, so no call
        // permission is requested.
        val toDial = Uri.parse("tel:$target")
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        intent.data = toDial
        this.fragment.startActivity(intent)
    }

    override fun sendMessageTo(target: String) {
        // ACTION_SENDTO with an smsto: Uri opens a messaging app addressed to target without
        // sending anything.
        val smsToUri = Uri.parse("smsto:$target")
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        fragment.startActivity(intent)
    }

    override fun toast(message: String) {
        ToastTool.showToast(message, Toast.LENGTH_SHORT)
    }

    override fun openGallery(id: String) {
        // No permission is requested here; the chosen image comes back under request code 17,
        // matched through jsId.
        callback.jsId = id
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        fragment.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 17)
    }

    override fun showLoading(title: String, message: String) {
        // title and message are ignored; only a BaseFragment host shows the progress indicator,
        // and any other fragment does nothing.
        if (fragment is BaseFragment) {
            (fragment as BaseFragment).showProgressMum()
        }
    }

    override fun hideLoading() {
        // Mirrors showLoading: non-BaseFragment hosts have nothing to hide.
        if (fragment is BaseFragment) {
            (fragment as BaseFragment).hideProgressMum()
        }
    }

    override fun popupAlertDialog(title: String, message: String) {
        // A detached fragment shows no dialog.
        val context: Context = fragment.activity ?: return
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定") { di, _ ->
                    di.dismiss()
                }
                .show()
    }

    /**
     * Same dialog as the overload above, but pressing the button also notifies the page through
     * onJSConfirmedById; since the dialog is not cancelable, that button is the only way out.
     */
    override fun popupAlertDialog(title: String, message: String, id: String) {
        val context: Context = fragment.activity ?: return
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定") { di, _ ->
                    this.onJSConfirmedById(id)
                    di.dismiss()
                }
                .show()
    }

    override fun onJSConfirmedById(id: String) {
        // id is inserted verbatim as a JavaScript expression: id 42 yields
        // javascript:eventCenter.getConfirmOk(42).
        val result = String.format("javascript:eventCenter.getConfirmOk(%1\$s)", id)
        callback.callbackJsFun(result)
    }

    override fun openWindow(url: String, left: Int, top: Int, right: Int, bottom: Int, title: String) {
        val context: Activity = fragment.activity ?: return
        // left, top, right and bottom are unused, and title is stored under the web-key extra, not
        // a title extra.
        context.runOnUiThread {
            val intent = Intent(fragment.activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, title)
            fragment.startActivity(intent)
        }
    }

    override fun showActionSheet(actions: String?, title: String) {
        if (this.fragment.activity == null) {
            return
        }

        // actions is a colon-separated list: "Copy:Share" becomes two items; a null actions shows
        // no sheet at all.
        val btnArray = actions?.split(":")?.toTypedArray()
        val dialog = ActionSheetDialog(this.fragment.activity)
                .builder()
                .setTitle(title)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
        if (btnArray != null) {
            for (str in btnArray) {
                // Items get empty click handlers, so a choice made in this sheet never reaches the
                // page.
                dialog.addSheetItem(str, ActionSheetDialog.SheetItemColor.Blue) { }
            }
            dialog.show()
        }

    }

    override fun showActionSheet(id: String, cancelText: String, btnArray: Array<String>?) {
        if (this.fragment.activity == null) {
            return
        }

        // Unlike the other overload, no title is set and cancelText labels the negative button.
        val actionSheetDialog = ActionSheetDialog(this.fragment.activity)
                .builder()
                .setNegativeText(cancelText)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
        if (btnArray != null) {
            for (str in btnArray) {
                // Each item reports back with the sheet id and the value the dialog passes for the
                // tapped item: id 7 and value 2 give
                // javascript:eventCenter.getActionSheetCallBack(7,2).
                actionSheetDialog.addSheetItem(str, ActionSheetDialog.SheetItemColor.Blue) { which ->
                    val javascript = String.format("javascript:eventCenter.getActionSheetCallBack(%1\$s,%2\$s)", id, which)
                    callback.callbackJsFun(javascript)
                }
            }
            // A null btnArray leaves the sheet unshown.
            actionSheetDialog.show()

        }
    }

    override fun openWindowByURL(url: String) {
        val activity = this.fragment.activity ?: return
        activity.runOnUiThread {
            val intent = Intent(this.fragment.activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            // An empty web key is passed, whereas openWindow passes its title there.
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, "")
            fragment.startActivity(intent)
        }
    }

    override fun selectTab(index: Int) {
        // Posted on the default bus; this class does not act on index itself, so a subscriber to
        // TabSelectedMsgEvent must do the switch.
        EventBus.getDefault().post(TabSelectedMsgEvent(index))
    }

    override fun saveUserData(argKey: String, argValue: String) {
        SharedPreferenceService.getInstance().put(argKey, argValue)
    }

    override fun readUserData(argKey: String): String {
        // An absent key reads back as an empty string, so it cannot be told apart from a stored
        // empty value.
        return SharedPreferenceService.getInstance().get(argKey, "")
    }

    override fun removeUserData(argKey: String) {
        SharedPreferenceService.getInstance().remove(argKey)
    }

    override fun getKey(): String {
        // Also forwarded by openWithLandscape so the new window shares this page's key.
        return callback.webViewKey
    }

    /**
     * 提供给js执行js语句
     */
    override fun evalJS(argString: String): String {
        // The script is only dispatched through callbackJsFun, so the caller always gets an empty
        // string, never the script's result.
        val result = String.format("javascript:%1\$s", argString)
        callback.callbackJsFun(result)

        return ""
    }

    override fun getStation(): String {
        // Both a detached fragment and a missing or empty cache entry yield "0".
        val context: Context = fragment.activity ?: return "0"

        val station: String? = ACache.get(context).getAsString("CACHE_KEY_STATION")
        return if (station.isNullOrEmpty()) "0" else station
    }

    override fun scanBarCode(id: String) {
        RxPermissions(fragment).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                callback.jsId = id
                val intent = Intent(fragment.activity, ScanActivity::class.java)
                // Request code 273 keeps the barcode result apart from the card scan's 272.
                intent.putExtra("BUNDLE_KEY_MODE", 16)
                fragment.startActivityForResult(intent, 273)
            } else {
                ToastTool.showToast("请授予摄像头权限", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun logout() {
        val context: Activity = fragment.activity ?: return
        // From MainActivity the current activity finishes and the login window starts from the
        // application context; that context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
        // required.
        if (context is MainActivity) {
            val homeIntent = Intent(context, NewWindowActivity::class.java)
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            homeIntent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, NewWindowActivity.URL_LOGIN)
            homeIntent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, "login")
            context.finish()
            WFCPublicApplication.getInstance().startActivity(homeIntent)
        } else {
            val intent = Intent(context, NewWindowActivity::class.java)
            // From any other activity, CLEAR_TASK removes the existing task's activities so back
            // cannot return to the pages seen before logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, NewWindowActivity.URL_LOGIN)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, "login")
            context.startActivity(intent)
        }
    }

    override fun exitApp() {
        val context: Activity = fragment.activity ?: return
        // Hosts other than MainActivity make exitApp do nothing.
        if (context is MainActivity) {
            context.finish()
        }
    }

    override fun popupUpgradeDialog(title: String, message: String, url: String, md5: String, force: Boolean, type: Int) {
        val context: Activity = fragment.activity ?: return
        // Type 0 needs a MainActivity host and type 1 a BaseActivity host; any other type or host
        // shows nothing.
        when (type) {
            0 -> if (context is MainActivity) {
                val ad = AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确认升级") { _, _ ->
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                // For a forced upgrade the negative button gets an empty label, which AlertDialog
                // hides, and with setCancelable(false) the only choice left is to upgrade.
                if (force) {
                    ad.setNegativeButton("", null)
                } else {
                    ad.setNegativeButton("放弃升级") { di, _ ->
                        di.dismiss()
                    }
                }
                ad.show()
            }
            1 -> {
                if (context is BaseActivity) {
                    val fileDownload = File(Constants.getForceDownloadAPKPath(context))
                    // A package already at the forced-download path is offered for install only
                    // when its MD5 equals md5; a missing or mismatched file falls through to the
                    // regular upgrade dialog.
                    if (fileDownload.exists() && md5 == FileUtils.getFileMD5(fileDownload)) {
                        val ad = AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle("检测到您已经成功下载新版本")
                                .setMessage("请确认安装新版")
                                .setPositiveButton("确认安装") { _, _ ->
                                    // Hand the already downloaded package to the system installer
                                    val installIntent = Intent(Intent.ACTION_VIEW)
                                    // Needed so the installer can start even when launched from
                                    // the dialog callback outside the normal activity flow.
                                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    installIntent.setDataAndType(Uri.fromFile(fileDownload), "application/vnd.android.package-archive")
                                    context.startActivity(installIntent)
                                }
                                .setNegativeButton("", null)
                        ad.show()
                    } else {
                        val ad = AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("确认升级") { _, _ ->
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                }
                        // Same forced versus optional choice as the type 0 branch.
                        if (force) {
                            ad.setNegativeButton("", null)
                        } else {
                            ad.setNegativeButton("放弃升级") { di, _ ->
                                di.dismiss()
                            }
                        }
                        ad.show()
                    }
                }
            }
        }
    }

    override fun openWindowWithNaviBar(url: String, title: String, key: String) {
        val activity: Activity = fragment.activity ?: return
        activity.runOnUiThread {
            val intent = Intent(fragment.activity, NewActivityWithNaviBar::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            // Here the title travels in its own title extra, unlike openWindow.
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_TITLE, title)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, key)
            fragment.startActivity(intent)
        }
    }

    override fun onDownloadStart(properties: DownloadProperties) {
        val context = fragment.activity ?: return
        // WebDelegateAssist decides whether to download; this method only supplies the activity
        // context.
        WebDelegateAssist.getInstance(context).checkNeedDownLoad(properties)
    }

    override fun redirectRoute(tabIndex: Int) {
        val context = fragment.activity ?: return
        val intent = Intent(context, MainActivity::class.java)
        // The tab index travels as an extra; no launch flags are set, so whether a new
        // MainActivity instance is created depends on its manifest launch mode.
        intent.putExtra("PAGE_INDEX_KEY", tabIndex)
        context.startActivity(intent)
    }

    override fun login() {
        val activity: Activity = fragment.activity ?: return
        activity.runOnUiThread {
            val intent = Intent(fragment.activity, LoginActivityNative::class.java)
            // NEW_TASK with CLEAR_TASK leaves the login screen as the only activity in the task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            fragment.startActivity(intent)
        }
    }

    override fun forceShowKeyBoard() {
        val activity: Activity = fragment.activity ?: return
        activity.runOnUiThread {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput hides the keyboard instead if it is already showing; SHOW_FORCED
            // keeps it up until it is explicitly hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    override fun openWithLandscape(url: String) {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val intent = Intent(activity, NewWindowLandActivity::class.java)
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_URL, url)
            // getKey returns this page's webViewKey, so the landscape window reuses the caller's
            // key.
            intent.putExtra(NewWindowActivity.BUNDLE_KEY_WEB_KEY, getKey())
            fragment.startActivity(intent)
        }
    }

    override fun getIP(): String {
        // A fixed literal is returned; the device's actual address is never looked up.
        return "203.0.113.44"
    }
}
