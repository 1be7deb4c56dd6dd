/*
 * Shows the privacy policy or the user agreement in a WebView, chosen by the PROTOCOL_TYPE extra:
 * 0 for privacy, 1 for the user agreement. When NetworkUtil reports type 0 it loads the copy
 * bundled in assets. Otherwise it loads KEY_PROTOCOL_URL, and loads nothing if that extra is
 * absent.
 */
package com.selmetix.wfc.enterprise.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.login.res.ResIds
import app.pinyin.NetworkUtil
import com.selmetix.wfc.enterprise.widgets.WFCWebView

/**
 * 用户协议/隐私协议详情
 *
 */
class ProtocolActivity : BaseActivity() {

    override fun getLayoutId(): Int = com.selmetix.enterprise.R.layout.protocol_activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra gives type 0, the privacy page.
        val protocolType = intent?.getIntExtra("PROTOCOL_TYPE", 0) ?: 0
        val webUrl = intent?.getStringExtra("KEY_PROTOCOL_URL")
        findViewById<Toolbar>(ResIds.tool_bar).setNavigationOnClickListener {
            finish()
        }
        // Zoom works by gesture with the on-screen buttons hidden; wide viewport plus overview
        // mode fits the page to the screen width.
        findViewById<WFCWebView>(ResIds.webView).settings.run {
            defaultTextEncodingName = "UTF-8"
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        val networkType = NetworkUtil.getNetworkType(this)
        // Any other type leaves the title unchanged and loads no page.
        when (protocolType) {
            0 -> {
                findViewById<TextView>(ResIds.tool_bar_title).text = getString(com.selmetix.enterprise.R.string.user_privacy_title_s)
                if (networkType == 0) {
                    findViewById<WFCWebView>(ResIds.webView).loadUrl("file:///android_asset/protocol/privacy/privacy_protocol.html")
                } else {
                    if (webUrl != null) {
                        findViewById<WFCWebView>(ResIds.webView).loadUrl(webUrl)
                    }
                }
            }
            1 -> {
                findViewById<TextView>(ResIds.tool_bar_title).text = getString(com.selmetix.enterprise.R.string.user_protocol_title_s)
                if (networkType == 0) {
                    findViewById<WFCWebView>(ResIds.webView).loadUrl("file:///android_asset/protocol/user_protocol/user_protocol.html")
                } else {
                    if (webUrl != null) {
                        findViewById<WFCWebView>(ResIds.webView).loadUrl(webUrl)
                    }
                }
            }
            else -> {

            }
        }
    }

}
