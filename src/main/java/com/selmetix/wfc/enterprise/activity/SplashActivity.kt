package com.selmetix.wfc.enterprise.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selmetix.wfc.enterprise.WFCPublicApplication
import login.agreement.AgreementDialogListener
import login.agreement.AgreementManager
import org.json.JSONObject

/**
 * The launcher: asks for the privacy agreement, then opens the home tabs.
 */
class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
