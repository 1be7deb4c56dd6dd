/*
 * Lets a web page's file input get images from the album or camera. showOptions stores the
 * WebView's pending callbacks, the save directory and the provider authority in shared fields,
 * then shows a two-item dialog. Each choice requests runtime permissions through PermissionUtils,
 * then launches a pick or capture intent through ActivityResultManager. The result handler passes
 * URIs to the array callback on API 21+ when it is set, otherwise to the single-URI callback, and
 * then clears both. Cancel, denial, a bad result or an exception sends null instead, and a second
 * showOptions call overwrites any callbacks still pending.
 */
package com.selmetix.shell.helper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.widget.Toast
import androidx.core.content.FileProvider
import app.activityresult.ActivityResultManager
import app.activityresult.ResultHandler
import app.util.AppContext
import app.util.ToastHelper
import app.webview.ids.WebviewStringIds
import com.blankj.utilcode.util.PermissionUtils
import com.selmetix.log.log1.Logger
import com.selmetix.util.WindFileUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object ChooseImageUtils {
    /**
     * Set by showOptions from WindFileUtil's default authority and passed to
     * FileProvider.getUriForFile on API 24+, so it must match a provider declared in the manifest.
     */
    var providerAuthority : String = ""

    const val TAG = "ChooseImageUtilLog"

    /**
     * Single-URI callback. When it is answered or cancelled it is set back to null, so it receives
     * at most one value per showOptions call.
     */
    var valueCallback: ValueCallback<Uri>? = null
    /**
     * Multi-URI callback. It takes precedence over valueCallback on API 21+ and is cleared the
     * same way.
     */
    var valueCallback2: ValueCallback<Array<Uri>>? = null // 5.0及以上

    /**
     * URI that the camera is told to write to. The camera result handler delivers this value, not
     * anything read from the result intent.
     */
    private var mCameraUri: Uri? = null
    /**
     * Directory path that must end in "/", because getCameraPhotoUri appends the file name to it
     * directly.
     */
    var PHOTO_SAVE_PATH: String? = null

    /**
     * Returns null if external storage is not mounted or no save path is set. Otherwise it creates
     * the directory and builds a timestamped .jpg name at one-second resolution, so two captures
     * in the same second share a file.
     */
    fun getCameraPhotoUri(mContext: Context): Uri? {
        // 如果sd卡不存在无法使用相机功能
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        if (TextUtils.isEmpty(PHOTO_SAVE_PATH)) {
            return null
        }
        val file = File(PHOTO_SAVE_PATH!!)
        if (!file.exists()) {
            file.mkdirs()
        }
        val new_filename = "wind_camera_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ".jpg"
        // Plain string concatenation, so this relies on the trailing slash that getFileSavePath
        // adds.
        val outFile = File(PHOTO_SAVE_PATH + new_filename)
        var outUri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 适配7.0以上
            // 获取uri
            outUri = FileProvider.getUriForFile(mContext, providerAuthority, outFile)
        } else {
            // 获取uri
            outUri = Uri.fromFile(outFile)
        }
        // Kept in a field so the camera result handler, which runs later, can deliver the same
        // URI.
        mCameraUri = outUri // 全局拍照路径
        return outUri
    }

    /**
     * Appends "/images/" to the app's base directory. The trailing slash is required by the
     * file-name concatenation in getCameraPhotoUri.
     */
    private fun getFileSavePath(): String? {
        val basePath: String? = WindFileUtil.getBaseDir().getPath()
        return "$basePath/images/"
    }

    /**
     * Copies each item's URI into an array of the same length, and returns an empty array when the
     * count is 0. An item without a URI throws at the !!, and the album handler catches that and
     * cancels with null.
     */
    fun handleClipData(clipData: ClipData): Array<Uri?> {
        val count: Int = clipData.getItemCount()
        val uriArrayList = ArrayList<Uri>()
        for (i in 0..count - 1) {
            val item: ClipData.Item = clipData.getItemAt(i)
            val uri: Uri? = item.getUri()
            uriArrayList.add(uri!!)
        }

        // 将集合转数组
        val uris = arrayOfNulls<Uri>(uriArrayList.size)
        var i = 0
        for (uri in uriArrayList) {
            uris[i++] = uri
        }
        return uris
    }

    /**
     * Asks for read-storage permission, then opens an image picker. Its result is routed to
     * whichever pending callback exists.
     */
    private fun openAlbum(mContext: Context, params: FileChooserParams?) {
        // 只允许选择图片
        val permissionUtils: PermissionUtils =
            PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionUtils.callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: List<String>) {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"

                // 允许多选 并且 web允许多选
                if (params != null && params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                Logger.getInstance().logInfo(TAG, "open album params:$intent")
                // 打开相册选择图片
                ActivityResultManager.initialize().launchFromContext(
                    mContext, intent,
                    object : ResultHandler() {
                        override fun handleResult(resultCode: Int, data: Intent?) {
                            // Both callbacks null means this request was already answered or
                            // cancelled, so there is nothing to deliver.
                            if (valueCallback == null && valueCallback2 == null) {
                                return
                            }
                            try {
                                if (resultCode == Activity.RESULT_OK && data != null) {
                                    Logger.getInstance().logInfo(TAG, "open album ok")
                                    // A multi-select result arrives as ClipData, while a single
                                    // pick arrives as the intent's data URI.
                                    if (data.clipData != null) { // 多选
                                        val uris: Array<Uri> =
                                            handleClipData(data.clipData!!).requireNoNulls()
                                        // For example, with three picked images the array callback
                                        // gets all three, while the single callback gets only the
                                        // first. An empty selection cancels with null.
                                        if (Build.VERSION.SDK_INT >= 21 && valueCallback2 != null && uris.isNotEmpty()) {
                                            valueCallback2!!.onReceiveValue(uris)
                                        } else if (valueCallback != null && uris.isNotEmpty()) {
                                            valueCallback!!.onReceiveValue(uris[0])
                                        } else {
                                            onReceiveValueNullAll()
                                        }
                                        Logger.getInstance()
                                            .logInfo(TAG, "open album multiple mode: $uris")
                                        // Cleared after delivery so that a later
                                        // onReceiveValueNullAll does not answer the same request a
                                        // second time.
                                        valueCallback = null
                                        valueCallback2 = null
                                    } else { // 单选
                                        val uri = data.data
                                        if (uri == null) {
                                            onReceiveValueNullAll()
                                        } else if (Build.VERSION.SDK_INT >= 21 && valueCallback2 != null) {
                                            valueCallback2!!.onReceiveValue(arrayOf(uri))
                                        } else if (valueCallback != null) {
                                            valueCallback!!.onReceiveValue(uri)
                                        } else {
                                            onReceiveValueNullAll()
                                        }
                                        Logger.getInstance()
                                            .logInfo(TAG, "open album single mode: $uri")
                                        valueCallback = null
                                        valueCallback2 = null
                                    }
                                } else {
                                    // Also covers RESULT_OK with null data. The page receives null
                                    // so its file input is released.
                                    Logger.getInstance().logInfo(TAG, "open album not ok")
                                    onReceiveValueNullAll()
                                }
                            } catch (e: Exception) {
                                Logger.getInstance().logInfo(TAG, "open album exception: $e")
                                onReceiveValueNullAll()
                            }
                        }
                    },
                )
            }

            // Cancels both pending callbacks before telling the user why, so the page is not left
            // waiting.
            override fun onDenied(
                deniedForever: List<String>,
                denied: List<String>
            ) {
                Logger.getInstance().logInfo(TAG, "open album permission denied")
                onReceiveValueNullAll()
                ToastHelper.show(
                    AppContext.getString(WebviewStringIds.webshell_permission_picture_storage_refuse),
                    Toast.LENGTH_LONG
                )
            }
        })
        // Starts the permission request. The callback registered above runs once the user has
        // answered.
        permissionUtils.request()
    }

    /**
     * Cancels both callbacks. Each one is answered with null only if it is still pending, and is
     * then cleared.
     */
    fun onReceiveValueNullAll(){
        onReceiveValueNull()
        onReceiveValue2Null()
    }

    /**
     * Asks for camera and storage permissions, then launches image capture into a fresh file URI.
     */
    private fun openCamera(mContext: Context) {
        // 相机和存储权限
        val permissionUtils: PermissionUtils = PermissionUtils.permission(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        permissionUtils.callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: List<String>) {
                // A second check: the capture is launched only when all three permissions are
                // reported as granted.
                if (!PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) return
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // EXTRA_OUTPUT makes the camera save the full image to this URI, which is why the
                // result handler does not read the photo from the returned intent.
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    getCameraPhotoUri(mContext)
                )
                // 增加对焦
                intent.putExtra("autofocus", true)
                // 授权可读写
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                Logger.getInstance().logInfo(TAG, "take photo params:$intent")
                // 打开相机拍照
                ActivityResultManager.initialize().launchFromContext(
                    mContext, intent,
                    object : ResultHandler() {
                        override fun handleResult(resultCode: Int, data: Intent?) {
                            if (valueCallback == null && valueCallback2 == null) {
                                return
                            }
                            try {
                                // Success is judged by the result code and the stored URI, because
                                // a capture with EXTRA_OUTPUT usually returns no data.
                                if (resultCode == Activity.RESULT_OK && mCameraUri != null && !TextUtils.isEmpty(
                                        mCameraUri!!.path
                                    )
                                ) {
                                    Logger.getInstance().logInfo(TAG, "take photo ok")
                                    if (Build.VERSION.SDK_INT >= 21 && valueCallback2 != null) {
                                        valueCallback2!!.onReceiveValue(arrayOf(mCameraUri!!))
                                    } else if (valueCallback != null) {
                                        valueCallback!!.onReceiveValue(mCameraUri)
                                    } else {
                                        onReceiveValueNullAll()
                                    }
                                    // Cleared so the request cannot be answered twice.
                                    valueCallback = null
                                    valueCallback2 = null
                                } else {
                                    Logger.getInstance()
                                        .logInfo(TAG, "take photo not ok:resultCode:$resultCode")
                                    onReceiveValueNullAll()
                                }
                            } catch (e: Exception) {
                                Logger.getInstance().logInfo(TAG, "take photo exception: $e")
                                onReceiveValueNullAll()
                            }
                        }
                    },
                )
            }

            // On denial, the page receives null and the user sees a toast about the camera and
            // storage rationale.
            override fun onDenied(
                deniedForever: List<String>,
                denied: List<String>
            ) {
                Logger.getInstance().logInfo(TAG, "take photo permission denied")
                onReceiveValueNullAll()
                ToastHelper.show(
                    AppContext.getString(WebviewStringIds.webshelL_permission_rationale_camera_storage),
                    Toast.LENGTH_LONG
                )
            }
        })
        permissionUtils.request()
    }

    /**
     * Answers the array callback with null, which the WebView treats as a cancelled choice, and
     * then drops it.
     */
    fun onReceiveValue2Null(){
        if(valueCallback2 != null) {
            valueCallback2!!.onReceiveValue(null)
            valueCallback2 = null
        }
    }

    /**
     * Does the same for the single-URI callback.
     */
    fun onReceiveValueNull(){
        if(valueCallback != null) {
            valueCallback!!.onReceiveValue(null)
            valueCallback = null
        }
    }

    /**
     * Entry point for a file chooser request. It does nothing beyond logging when the context is
     * null or the authority is empty, and in that case the incoming callbacks are neither stored
     * nor answered.
     */
    fun showOptions(
        mContext: Context?,
        fileChooserParams: FileChooserParams,
        valueCallback: ValueCallback<Uri>?,
        valueFileCallback2: ValueCallback<Array<Uri>>?
    ){

        val authority:String = WindFileUtil.getDefaultProviderAuthority()
        // Assigned before the check, so providerAuthority also picks up an empty value.
        providerAuthority = authority
        if(mContext != null && !TextUtils.isEmpty(authority)){
            ChooseImageUtils.valueCallback = valueCallback
            ChooseImageUtils.valueCallback2 = valueFileCallback2

            // 保存路径
            PHOTO_SAVE_PATH = getFileSavePath()

            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            // Back press or a tap outside the dialog cancels it, so the page receives null.
            // Picking an item dismisses the dialog without cancelling, and the launched flow then
            // answers the callbacks.
            builder.setOnCancelListener(DialogInterface.OnCancelListener {
                onReceiveValueNullAll()
            })
            builder.setTitle(
                AppContext.getString(
                    WebviewStringIds.webshell_choose_image
                )
            )
            builder.setItems(
                arrayOf(
                    AppContext.getString(
                        WebviewStringIds.webshell_choose_album
                    ),
                    AppContext.getString(
                        WebviewStringIds.webshell_take_photo
                    )
                ),
                DialogInterface.OnClickListener(function = { dialog: DialogInterface?, which: Int ->
                    if (which == 0) {
                        // Index 0 is the album item and any other index is the camera, following
                        // the order of the items array.
                        openAlbum(mContext, fileChooserParams)
                    } else {
                        openCamera(mContext)
                    }
                })
            )
            builder.show()
        }else {
            Logger.getInstance().logInfo(TAG, "providerAuthority is null or empty")
        }
    }
}
