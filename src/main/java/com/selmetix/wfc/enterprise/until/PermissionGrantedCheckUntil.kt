/*
 * Gathers the signed-in user's profile and device details into a CSV exporter, then writes them to
 * a folder under the public Downloads directory once storage access is settled. It also reports
 * notification, photo and location permission states as 0/1 values in a small JSON string, and
 * opens the app's system settings page. The export runs in a fixed order: the view model's
 * downloadInfo is filled, storage permission is requested, the CSV is written on the IO
 * dispatcher, and a toast is shown on the main thread. The only shared state is the lazily built
 * directory path, used both for writing the file and for the success message.
 */
package com.selmetix.wfc.enterprise.until

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.NetworkUtils
import com.selmetix.enterprise.R
import com.selmetix.sky.SkyProcessor
import com.selmetix.wfc.enterprise.activity.BaseActivity
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import app.pinyin.FileUtils
import app.log.LogHelper
import app.quote.util.FormatUtils
import app.util.AppContext
import com.blankj.utilcode.util.ScreenUtils
import app.util.ToastHelper
import app.base.util.permission.PermissionHelper
import app.userinfo.UserInfoCsvExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class PermissionGrantedCheckUntil {

    /**
     * Every helper sits in the companion and is called without an instance.
     */
    companion object{

        /**
         * Built once, on first use. It ends with a slash, so a file name can be appended to it
         * directly.
         */
        private val txtPath =
            lazy {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/" + "AcmeUserInfo" + "/"
            }

        /**
         * onResultGranted runs only when access is granted, or straight away on Android 13 and
         * later. A denial, including "never ask again", only shows a toast and never calls it.
         */
        fun requestStoragePermission(context: Context, onResultGranted: () -> Unit) {
            // From Android 13 on no storage permission is requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                onResultGranted()
                return
            }
            // The last argument is the rationale text handed to the helper, the same string the
            // denial toasts show.
            PermissionHelper.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object :
                PermissionHelper.PermissionCallback {
                override fun onPermissionDeniedAndNeverAskAgain() {
                    ToastHelper.show(AppContext.getString(R.string.need_storage_perssion))
                }

                override fun onPermissionDenied(s: String) {
                    ToastHelper.show(AppContext.getString(R.string.need_storage_perssion))
                }

                override fun onPermissionGot() {
                    onResultGranted()
                }
            }, AppContext.getString(R.string.need_storage_perssion))
        }

        fun downUserPrivacyFile(activity: BaseActivity) {
            // The viewModels delegate is scoped to the activity, so repeated exports from one
            // activity reuse the same exporter and its downloadInfo.
            val downloadViewModel by activity.viewModels<UserInfoCsvExporter>()
            // These fields are filled before the permission request. The exported data therefore
            // reflects the moment of the call, not the moment of the grant.
            downloadViewModel.downloadInfo.apply {
                nickName = SkyProcessor.getInstance().displayName
                phoneNumber = SkyProcessor.getInstance().mobile2
                email = SkyProcessor.getInstance().email2
                realName = SkyProcessor.getInstance().userName
                landlineNumber = SkyProcessor.getInstance().mobile2
                deviceName = Settings.Global.getString(activity.contentResolver, Settings.Global.DEVICE_NAME)
                deviceModel = DeviceUtils.getModel()
                deviceId = app.pinyin.DeviceUtils.getDeviceId(activity)
                manufacturer = DeviceUtils.getManufacturer()
                os = Build.VERSION.RELEASE
                ip = NetworkUtils.getIPAddress(true)
                // For example, a 1080 by 2340 screen gives "1080x2340".
                resolution =
                    "${ScreenUtils.getScreenWidth()}x${ScreenUtils.getScreenHeight()}"
                mobileCarrier = PhoneUtils.getSimOperatorName()
            }
            requestStoragePermission(activity) {
                // File writing runs on Dispatchers.IO in the activity's lifecycleScope, so it is
                // cancelled if the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        writeCsv(downloadViewModel)
                    } catch (e: Exception) {
                        // If writing throws, the coroutine ends here and no success toast is
                        // shown.
                        return@launch
                    }
                    val tempFiles = arrayOf<String>()
                    MediaScannerConnection.scanFile(activity, tempFiles, null) { _, _ ->
                    }
                    // Toasts must be shown on the main thread. The message is the success string
                    // followed by the export directory path.
                    withContext(Dispatchers.Main) {
                        ToastHelper.show(
                            AppContext.getString(R.string.user_info_download_success) + getTxtDirectory(), Toast.LENGTH_LONG
                        )
                    }
                }
            }

        }

        /**
         * The file name is a fixed prefix, the string FormatUtils returns for the timestamp
         * pattern, and the .csv extension. The file is placed in the shared export directory.
         */
        private fun writeCsv(csvFile: UserInfoCsvExporter) {
            val fileTime = FormatUtils.resolveName("yyyyMMddHHmmss")
            val fileName = "Acme Personal Information-$fileTime.csv"
            val createFile = File(getTxtDirectory() + fileName)
            var outputStream: FileOutputStream? = null
            try {
                // The target file is prepared through FileUtils.ensureExists before the output
                // stream opens it.
                FileUtils.ensureExists(createFile)
                outputStream = FileOutputStream(createFile)
                outputStream.write(csvFile.csvBytes)
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                outputStream?.close()
            }
        }

        /**
         * The first call here evaluates the lazy path.
         */
        private fun getTxtDirectory() = txtPath.value

        /**
         * Opens this app's details screen in system settings. The result comes back through
         * settingsLauncher's registered callback, and aCallback travels along as the "PARAM_TYPE"
         * extra.
         */
        fun openAppSettings(
            context: Context,
            settingsLauncher: ActivityResultLauncher<Intent>,
            aCallback: String
        ){
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // This produces a "package:" URI with the app's package name, which the
            // details-settings action uses to pick the app.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            intent.putExtra("PARAM_TYPE", aCallback)
            settingsLauncher.launch(intent)
        }

        /**
         * The JSON is built by string concatenation, with each value an unquoted 0 or 1. For
         * example, notifications on, photos denied and location granted give push 1, photo 0, gps
         * 1. The result is logged at debug level before it is returned.
         */
        fun buildPermissionJson(context: Context): String {
            val signNotificationPermission = getNotificationPermission(context)
            val signStorePermission = getPhotoPermission(context)
            val signGpsPermission = getLocationPermission(context)
            val permissionJson =
                "{\n" +
                "    \"push\": $signNotificationPermission,\n" +
                "    \"photo\": $signStorePermission,\n" +
                "    \"gps\": $signGpsPermission\n" +
                "}"
            LogHelper.debug("jdoe_json",permissionJson)
            return permissionJson
        }


        // 1 when either fine or coarse location is granted, 0 otherwise.
        fun getLocationPermission(context: Context): Int {
            val accessFineLocation = ContextCompat.checkSelfPermission(context , Manifest.permission.ACCESS_FINE_LOCATION)
            val accessCoarseLocation = ContextCompat.checkSelfPermission( context , Manifest.permission.ACCESS_COARSE_LOCATION)
            if (accessFineLocation != PackageManager.PERMISSION_GRANTED && accessCoarseLocation != PackageManager.PERMISSION_GRANTED) {
              return 0
            } else {
                return 1
            }
        }

        /**
         * On Android 13 and later this checks READ_MEDIA_IMAGES; on earlier versions it checks
         * READ_EXTERNAL_STORAGE. It returns 1 when the checked permission is granted and 0
         * otherwise.
         */
        fun getPhotoPermission(context: Context): Int {
            var targetSDKVersion = Build.VERSION.SDK_INT
            if (targetSDKVersion >= Build.VERSION_CODES.TIRAMISU) {
                val signCheckLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                if (signCheckLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    return 1
                } else {
                    return 0
                }
            } else {
                val signCheckLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                if (signCheckLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    return 1
                } else {
                    return 0
                }
            }
        }

        /**
         * On Android 13 and later, notifications require the POST_NOTIFICATIONS runtime
         * permission. Earlier versions have no such permission, so this checks whether
         * notifications are enabled for the app instead.
         */
        fun getNotificationPermission(context: Context): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val signCheckLocationPermission =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                if (signCheckLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    return 1
                } else {
                    return 0
                }
            } else {
                return if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    1
                } else {
                    0
                }
            }
        }
    }
}
