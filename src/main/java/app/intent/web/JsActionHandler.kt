/*
 * Carries out native actions that a page shown in a WebFragment asks for. These include opening
 * windows, dialogs and pickers, opening the dialer and SMS screens, storing key-value data, asking
 * for permissions and prompting for upgrades. JsActionHandler overrides the BaseWebActions hooks
 * and reaches the screen through the fragment and its activity. Many actions return early when the
 * fragment has no activity. Answers that are not return values go back to the page: the handler
 * builds a javascript: string and passes it to WebCallback.evaluateScript. Actions whose outcome
 * arrives later as an activity result first store a value with WebCallback.rememberPending, then
 * launch with a request code that comes back to the fragment.
 */
package app.intent.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import app.startup.ActivityStack
import app.contacts.AppPaths
import com.selmetix.wfc.enterprise.Constants
import app.intent.WebCallback
import app.login2.LoginEntry
import app.model.IntHolder
import app.model2.JsContact
import app.pinyin.AttachmentDownloader
import app.pinyin.ContactsUtils
import app.pinyin.FileUtils
import app.util.JsonUtil
import app.util.SpUtil
import app.util.ToastHelper
import app.web.WebFragment
import app.util.AppContext
import app.permission.PermissionRequest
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
import java.io.File
import org.greenrobot.eventbus.EventBus
import zhangphil.iosdialog.widget.ActionSheetDialog

/**
 * Bound to one fragment and its callback; every script this handler emits goes through that
 * callback, and getKey reports the callback's key.
 */
class JsActionHandler(
    @JvmField val fragment: WebFragment,
    @JvmField val callback: WebCallback,
) : BaseWebActions() {

    override fun switchAccount(account: String) {
        LoginEntry.startSwitchAccountAsync(account)
    }

    /**
     * Each tapped item sends its index to the page. For example, callId "5" and the third item
     * (which 2) evaluate "javascript:eventCenter.getActionSheetCallBack(5,2)". Both values are
     * inserted unquoted, exactly as given.
     */
    override fun showActionSheet(callId: String, title: String, items: Array<String>?) {
        val activity = fragment.activity ?: return
        ActionSheetDialog(activity).apply {
            builder()
            setTitle(title)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            // Because of apply, this return leaves showActionSheet itself, so a null item list
            // builds the dialog but never reaches show() and no sheet appears.
            if (items == null) return
            items.forEach { item ->
                addSheetItem(item, ActionSheetDialog.SheetItemColor.Blue) { which ->
                    callback.evaluateScript(
                        String.format("javascript:eventCenter.getActionSheetCallBack(%1\$s,%2\$s)", callId, which)
                    )
                }
            }
            show()
        }
    }

    override fun hideLoading() = fragment.hideLoading()

    override fun showLoading(key: String, value: String) = fragment.showLoading()

    override fun openWindow(url: String, x: Int, y: Int, width: Int, height: Int, title: String) {
        // The launch is posted to the UI thread, but the activity null check happens at call time,
        // before posting.
        fragment.activity?.runOnUiThread {
            val intent = Intent(fragment.activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, url)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, title)
            fragment.startActivity(intent)
        }
    }

    override fun openWindowWithNaviBar(url: String, title: String, key: String) {
        fragment.activity?.runOnUiThread {
            val intent = Intent(fragment.activity, NewActivityWithNaviBar::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, url)
            intent.putExtra(NewWindowActivity.EXTRA_TITLE, title)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, key)
            fragment.startActivity(intent)
        }
    }

    override fun logout() = LoginEntry.logoutToLogin()

    override fun toast(account: String) {
        // A null or empty text shows nothing.
        if (!TextUtils.isEmpty(account)) {
            ToastHelper.show(account, 0)
        }
    }

    override fun removeUserData(key: String) = SpUtil.getInstance().remove(key)

    @SuppressLint("CheckResult")
    override fun openContactByID(bridge: WFCJavaScriptBridge, permissionId: String) {
        PermissionRequest(fragment)
            .permissions(Manifest.permission.READ_CONTACTS)
            .request { granted ->
                if (granted) {
                    val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                    // Stored before launching so the id is still available when the picker's
                    // result returns under request code 1.
                    callback.rememberPending(permissionId)
                    intent.putExtra("BUNDLE_ID", permissionId)
                    fragment.startActivityForResult(intent, 1)
                } else {
                    ToastHelper.show(AppContext.getString(R.string.ps_permission_contacts), 0)
                }
            }
    }

    /**
     * The station index is returned as its decimal string form.
     */
    override fun getStation(): String = WFCPublicApplication.getInstance().stationIndex.toString()

    /**
     * The key parameter is what the dialog shows as its message; tag is only sent back to the page
     * when the user confirms.
     */
    override fun popupAlertDialog(title: String, key: String, tag: String) {
        // Cancelable is false, so the back key cannot dismiss the dialog; the positive button is
        // the only way out and always notifies the page.
        fragment.activity?.let {
            AlertDialog.Builder(it)
                .setTitle(title).setMessage(key).setCancelable(false)
                .setPositiveButton(AppContext.getString(R.string.sure)) { dialog, _ ->
                    notifyConfirmOk(tag)
                    dialog.dismiss()
                }
                .show()
        }
    }

    fun notifyConfirmOk(value: String) {
        // The value is spliced in raw. For example, value 7 evaluates
        // "javascript:eventCenter.getConfirmOk(7)", so a string meant for the page must already
        // carry its own quotes.
        callback.evaluateScript(String.format("javascript:eventCenter.getConfirmOk(%1\$s)", value))
    }

    override fun saveUserData(name: String, value: String) {
        SpUtil.getInstance().putString(name, value)
    }

    override fun scanBarCode(url: String) {}

    override fun onDownloadStart(properties: DownloadProperties) {
        val activity = fragment.activity ?: return
        AttachmentDownloader.getInstance(activity).download(properties)
    }

    /**
     * The key "token" is answered with the current login session id instead of stored data; any
     * other missing key yields an empty string.
     */
    override fun readUserData(key: String): String {
        if ("token" == key) {
            return LoginEntry.getSessionId()
        }
        return SpUtil.getInstance().getString(key, "")
    }

    /**
     * No permission is requested here; the payload is remembered so the chosen image, returned
     * under request code 17, can be matched to it.
     */
    override fun openGallery(payload: String) {
        callback.rememberPending(payload)
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.addCategory("android.intent.category.OPENABLE")
        intent.type = "image/*"
        // The chooser wraps a GET_CONTENT request limited to openable image content.
        fragment.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 17)
    }

    override fun forceShowKeyBoard() {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            // Any failure while toggling the soft input is printed and swallowed, so the page gets
            // no error.
            try {
                val manager = activity.getSystemService(InputMethodManager::class.java)
                manager?.toggleSoftInput(0, 2)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun login() {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            // Skip when the login screen is already on top
            if (ActivityStack.getTopActivity() is LoginActivityNative) {
                return@runOnUiThread
            }
            val intent = Intent(fragment.activity, LoginActivityNative::class.java)
            // Request code 327 is how the fragment tells this login result apart from the contact
            // and gallery results.
            fragment.startActivityForResult(intent, 327)
        }
    }

    override fun openLoginPage() {
        val activity = fragment.activity ?: return
        // From MainActivity, the current activity is finished and the login window is started from
        // the application object. Starting from a non-activity context is why the new-task flag is
        // required.
        if (activity is MainActivity) {
            val intent = Intent(activity, NewWindowActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(268435456)
            intent.putExtra(NewWindowActivity.EXTRA_URL, NewWindowActivity.LOGIN_PAGE_URL)
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, "login")
            activity.finish()
            WFCPublicApplication.getInstance().startActivity(intent)
            return
        }
        // From any other activity, the task is cleared so the login window becomes the only screen
        // in it.
        val intent = Intent(activity, NewWindowActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(268468224)
        intent.putExtra(NewWindowActivity.EXTRA_URL, NewWindowActivity.LOGIN_PAGE_URL)
        intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, "login")
        activity.startActivity(intent)
    }

    override fun openWindowByURL(url: String) {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val intent = Intent(fragment.activity, NewWindowActivity::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, url)
            // An empty web key is passed, unlike openWindowWithNaviBar, which forwards the
            // caller's key.
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, "")
            fragment.startActivity(intent)
        }
    }

    override fun dial(url: String) {
        val intent = Intent()
        intent.setAction("android.intent.action.DIAL")
        // The value is appended unchanged; for example "123" becomes "tel:123". DIAL only fills in
        // the dialer and does not place the call.
        intent.setData(Uri.parse("tel:$url"))
        fragment.startActivity(intent)
    }

    override fun getIP(): String = Constants.CURRENT_IP

    override fun sendMessageTo(url: String) {
        // SENDTO with an smsto: URI opens a message composer addressed to the given number.
        val uri = Uri.parse("smsto:$url")
        val intent = Intent("android.intent.action.SENDTO", uri)
        fragment.startActivity(intent)
    }

    /**
     * The script runs asynchronously through the callback, so its result is never available here
     * and the caller always receives "".
     */
    override fun evalJS(name: String): String {
        callback.evaluateScript(String.format("javascript:%1\$s", name))
        return ""
    }

    override fun openWithLandscape(id: String) {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val intent = Intent(activity, NewWindowLandActivity::class.java)
            intent.putExtra(NewWindowActivity.EXTRA_URL, id)
            // The new landscape window inherits this page's key from the callback.
            intent.putExtra(NewWindowActivity.EXTRA_WEB_KEY, getKey())
            fragment.startActivity(intent)
        }
    }

    override fun copyText(title: String) {
        val clipboard = fragment.activity?.getSystemService("clipboard") as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, title))
    }

    override fun selectTab(scale: Int) {
        // The tab index is broadcast on the default EventBus; whichever subscriber handles
        // IntHolder does the switching.
        EventBus.getDefault().post(IntHolder(scale))
    }

    override fun popupAlertDialog(title: String, body: String) {
        val activity = fragment.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(title).setMessage(body).setCancelable(false)
            .setPositiveButton(AppContext.getString(R.string.sure)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun setFullScreen(full: Boolean) {
        fragment.setFullScreen(full)
    }

    override fun redirectRoute(visible: Int) {
        val activity = fragment.activity ?: return
        val intent = Intent(activity, MainActivity::class.java)
        // MainActivity receives the index under PAGE_INDEX_KEY, whether it is newly created or an
        // existing instance.
        intent.putExtra("PAGE_INDEX_KEY", visible)
        activity.startActivity(intent)
    }

    @SuppressLint("CheckResult")
    override fun addContact(contact: String) {
        PermissionRequest(fragment)
            .permissions(Manifest.permission.WRITE_CONTACTS)
            .request { granted ->
                if (granted) {
                    // Parse or insert failures are printed and dropped; the page is not told
                    // whether the contact was added.
                    try {
                        val jsContact = JsonUtil.parseObject(contact, JsContact::class.java)
                        ContactsUtils.addContact(fragment.activity, jsContact)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    ToastHelper.show(AppContext.getString(R.string.ps_permission_contacts), 0)
                }
            }
    }

    @SuppressLint("CheckResult")
    override fun openCameraByID(url: String) {
    }

    @SuppressLint("CheckResult")
    override fun scanCardByID(url: String) {
    }

    override fun checkPermissionGranted(url: String) {}

    override fun openPermissionSetting(url: String) {}

    override fun shotLongImage(url: String) {}

    override fun downloadUserInfo() {}

    /**
     * Type 0 offers a web plugin download, but only inside MainActivity. Type 1 handles an app
     * package in any BaseActivity. Other types, or other hosts, show nothing.
     */
    override fun popupUpgradeDialog(title: String, desc: String, url: String, name: String, isForce: Boolean, type: Int) {
        val activity = fragment.activity ?: return
        if (type == 0) {
            if (activity is MainActivity) {
                val builder = AlertDialog.Builder(activity)
                    .setCancelable(false).setTitle(title).setMessage(desc)
                    .setPositiveButton(AppContext.getString(R.string.sure_upgrade)) { _, _ ->
                        WFCJavaScriptBridge.downloadWebPlugin(activity as BaseActivity, url)
                    }
                // A forced upgrade gets an empty negative label, which AlertDialog hides, leaving
                // only the upgrade button on a non-cancelable dialog.
                if (isForce) {
                    builder.setNegativeButton("", null)
                } else {
                    builder.setNegativeButton(AppContext.getString(R.string.giveup_upgrade)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                builder.show()
            }
        } else if (type == 1 && activity is BaseActivity) {
            // The name argument is compared as an MD5 digest of a package file that may already be
            // on disk.
            val apk = File(AppPaths.getUpgradeApkPath(activity))
            // Offer installing directly when the downloaded package matches the expected checksum
            if (apk.exists() && name == FileUtils.getMd5(apk)) {
                AlertDialog.Builder(activity)
                    .setCancelable(false).setTitle(AppContext.getString(R.string.check_new_version_tips))
                    .setMessage(AppContext.getString(R.string.ps_install_new_apk))
                    .setPositiveButton(AppContext.getString(R.string.sure_install)) { _, _ ->
                        BaseActivity.installApk(activity, apk)
                    }
                    .setNegativeButton("", null).show()
            } else {
                // Same forced and optional handling as the type 0 prompt, but the positive action
                // downloads the package from url.
                val builder = AlertDialog.Builder(activity)
                    .setCancelable(false).setTitle(title).setMessage(desc)
                    .setPositiveButton(AppContext.getString(R.string.sure_upgrade)) { _, _ ->
                        WFCJavaScriptBridge.downloadAPK(activity as BaseActivity, url)
                    }
                if (isForce) {
                    builder.setNegativeButton("", null)
                } else {
                    builder.setNegativeButton(AppContext.getString(R.string.giveup_upgrade)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                builder.show()
            }
        }
    }

    override fun getKey(): String = callback.key
}
