package com.selmetix.wfc.enterprise.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.contacts.AppPaths
import app.pinyin.FileUtils
import app.pinyin.ZipUtils
import com.blankj.utilcode.util.FileIOUtils
import com.selmetix.wfc.enterprise.Constants
import com.selmetix.wfc.enterprise.WFCPublicApplication
import login.agreement.AgreementDialogListener
import login.agreement.AgreementManager
import org.json.JSONObject
import java.io.File

/**
 * The launcher: installs the H5 package, asks for the privacy agreement, then opens the home tabs.
 */
class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installWebPackage()
        AgreementManager.checkAgreement(this, object : AgreementDialogListener {
            override fun onAgree() {
                // the start-up the Application defers until the terms are agreed
                WFCPublicApplication.getInstance().initX5Environment(false)
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

            override fun onDisagree() {
                finish()
            }
        })
    }

    /** The tabs' H5 package (files/telescope): a downloaded one where the download left it, else the bundled one on a fresh install. */
    private fun installWebPackage() {
        val telescope = File(AppPaths.telescopeDir)
        val online = File(AppPaths.telescopeOnlineTelescopeDir)
        if (online.exists()) {
            FileUtils.deleteRecursively(telescope)
            online.renameTo(telescope)
        } else if (!telescope.exists()) {
            val zip = File(cacheDir, Constants.WEB_PLUGIN_NAME)
            FileIOUtils.writeFileFromIS(zip, assets.open(Constants.WEB_PLUGIN_NAME))
            ZipUtils.unzip(zip, AppPaths.filesDir.path)
        }
    }

    companion object {
        /**
         * Shows a protocol page.
         * @param info the protocol's config, its address under "url"
         * @param type 1: privacy policy, 2: user agreement
         */
        @JvmStatic
        fun showAgreement(activity: Activity?, info: JSONObject, type: Int) {
            if (activity == null) return
            val intent = Intent(activity, ProtocolActivity::class.java)
            intent.putExtra("PROTOCOL_TYPE", if (type == 1) 0 else 1)
            intent.putExtra("KEY_PROTOCOL_URL", info.optString("url"))
            activity.startActivity(intent)
        }
    }
}
