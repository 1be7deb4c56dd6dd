/*
 * Shows an agreement page in a WebView, taking its title, URL and a revoke-button flag from Intent
 * extras whose keys the companion exposes. onCreate applies the theme and bar colors and sets the
 * layout, then setupViews wires the title bar, the optional revoke button and the WebView before
 * loading the URL. While the page loads, the chrome client drives the progress bar. When no name
 * was passed, it also fills the title from the page, cut to fit two thirds of the screen width.
 * The revoke button asks for confirmation, then resets consent and logs the user out.
 */
package com.selmetix.login.agreement.ui

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.login.res.ColorRes
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import login.agreement.AgreementManager
import app.login.status.LoginLanguage
import login.config.dialog.DialogCallback
import login.config.model.SliderOffsetHelper
import app.login.callback.ItemCallback
import app.login.click.LoginLogger
import app.login.click.StatusBarUtils
import app.jump.value.ScreenMetrics
import app.util.ThreadHelper
import app.base.common.util.AppInfo
import app.pinyin.DensityUtil
import com.blankj.utilcode.util.SizeUtils
import com.selmetix.log.log1.Logger
import com.selmetix.login.constant.dialog.DialogUtils
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.ui.widget.TitleBar
import java.net.URLDecoder

/**
 * 协议展示界面（统一）
 */
class AgreementWebViewActivity : AppCompatActivity() {

    /**
     * Assigned in setupViews; updateTitle relies on it, so it must not run before setupViews.
     */
    lateinit var titleBar: TitleBar

    /**
     * Extra keys for the launching Intent: display name, page URL and whether the revoke button
     * shows; the getters let other classes build that Intent.
     */
    companion object {
        private val KEY_NAME = "stock_commom_name"
        private val KEY_URL = "stock_commom_url"
        private val KEY_SHOW_CANCEL_AGREE = "isShowCancelAgree"

        fun getShowCancelAgreeKey(): String {
            return KEY_SHOW_CANCEL_AGREE
        }

        fun getNameKey(): String {
            return KEY_NAME
        }

        fun getUrlKey(): String {
            return KEY_URL
        }
    }

    /**
     * 截取标题以适应屏幕宽度
     * @param title 原始标题
     * @return 截取后的标题
     */
    private fun truncateTitle(title: String?): String {
        // Null and empty titles give an empty string, which the caller replaces with the app name.
        if (title == null || title == "") return ""

        var decoded: String = title
        try {
            // The page title may arrive URL-encoded; if decoding fails, the raw title is kept and
            // the error is only logged.
            decoded = URLDecoder.decode(decoded, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.getInstance().logThrowableWithMessage(AgreementWebViewActivity::class.java.name, e)
        }

        try {
            val textPxSize = 45f
            // The paint size starts from 45, is scaled against the screen density and then treated
            // as sp; it is used only to measure the text, never to draw it.
            var sp = DensityUtil.dpToPx(textPxSize) / (resources.displayMetrics.density * 2.3f)
            sp = SizeUtils.sp2px(sp).toFloat()
            val paint = Paint()
            paint.textSize = sp

            // Drops one trailing character at a time while the measured width exceeds two thirds
            // of the screen. On a 1080 px wide screen the text is cut until it measures at most
            // 720 px, but it never goes below two characters.
            while (paint.measureText(decoded) > ScreenMetrics.getScreenWidth(this) * 2 / 3 && decoded.length > 2) {
                decoded = decoded.substring(0, decoded.length - 1)
            }
            return decoded
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.getInstance().logThrowableWithMessage(AgreementWebViewActivity::class.java.name, e)
            // Any failure while measuring yields an empty title, which the caller then replaces
            // with the app name.
            return ""
        }
    }

    /**
     * 更新标题栏
     * @param title 标题
     */
    private fun updateTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.title = title!!
        }
    }

    /**
     * 初始化视图
     */
    private fun setupViews() {
        titleBar = findViewById(IdRes.titleBar)
        val loginApi = LoginApi
        if (loginApi.commonConfig.isShowLogoWithBackBtn) {
            titleBar.setLeftImage(loginApi.commonConfig.getAppLogoIconId(), null)
        }

        val agreeButton = findViewById<Button>(IdRes.login_cancel_agree_id)
        // Defaults to false, so the revoke button stays hidden unless the caller asks for it.
        val isShowCancelAgree = intent.getBooleanExtra(KEY_SHOW_CANCEL_AGREE, false)
        if (isShowCancelAgree) {
            agreeButton.text = LoginLanguage.pick("撤回同意并退出APP", "Revoke Privacy Agreement Consent and Exit App")
            agreeButton.setBackgroundResource(ThemeConfig.getTheme(0).loginBtnBgDrawableResId)
            agreeButton.setTextColor(
                ThemeConfig.getResColor(
                    ThemeConfig.getTheme(0).loginTxtColorResId,
                    ColorRes.login_white
                )
            )
            agreeButton.textSize = SliderOffsetHelper.adjust(16).toFloat()
            agreeButton.visibility = View.VISIBLE
            agreeButton.setOnClickListener { showRevokeDialog() }
        } else {
            agreeButton.visibility = View.GONE
        }

        val webView = findViewById<WebView>(IdRes.login_comm_web_view)
        val progressBar = findViewById<ProgressBar>(IdRes.login_comm_progressBar)
        val name = intent.getStringExtra(KEY_NAME)
        // Without a URL the method returns here, leaving the title, WebView settings and chrome
        // client unset and nothing loaded.
        val url = intent.getStringExtra(KEY_URL) ?: return

        if (name != null && name != "") {
            updateTitle(name)
        }

        configureWebView(webView)

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar hides; any lower value shows it again and updates its value, so a
                // later page load brings it back.
                if (newProgress == 100) {
                    //加载完毕进度条消失
                    progressBar.visibility = View.GONE
                } else {
                    //开始加载
                    if (progressBar.visibility == View.GONE) {
                        progressBar.visibility = View.VISIBLE
                    }
                    // 设置进度值
                    progressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A name from the Intent wins; the page title is used only when none was given.
                if (name == null || name == "") {
                    var displayTitle = if (title == null) "" else truncateTitle(title)
                    // An empty result, or a title containing the browser's page-not-found text,
                    // falls back to the app name.
                    if (TextUtils.isEmpty(displayTitle) || displayTitle.contains(
                            "找不到网页"
                        )
                    ) {
                        displayTitle = LoginApi.commonConfig.getAppName()
                    }
                    updateTitle(displayTitle)
                }
            }
        }

        webView.loadUrl(url)
    }

    /**
     * 配置WebView设置
     * @param webView WebView实例
     */
    private fun configureWebView(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        val settings: WebSettings = webView.settings
        settings.defaultTextEncodingName = "UTF-8"
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.databaseEnabled = true

        settings.blockNetworkImage = false
        settings.blockNetworkLoads = false
        settings.allowFileAccess = true

        // Pages are always fetched fresh, and text zoom is pinned at 100 so system font scaling
        // does not resize the page.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.textZoom = 100
        settings.savePassword = false

        // File URLs may be opened, but their scripts cannot read other files or reach other
        // origins.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
    }

    /**
     * 显示撤回协议弹窗
     */
    private fun showRevokeDialog() {
        DialogUtils.showDialog(
            this, true,
            LoginLanguage.pick("温馨提示", "Tips"),
            LoginLanguage.pick("撤回同意将退出APP，我们无法再为您提供服务。", "We can no longer provide services to you by withdrawing our agreement to exit the APP."),
            LoginLanguage.pick("撤回并退出", "Back step"),
            LoginLanguage.pick("继续使用", "Continue to use"),
            object : DialogCallback {
                override fun onReject(dialog: DialogInterface) {
                    // Reports the revocation; both the result and the error code are only logged.
                    AgreementManager.checkSdkUpdate(object : ItemCallback<Boolean> {
                        override fun onDataBound(o: Boolean) {
                            reportResult(o)
                        }

                        override fun onItemStateChanged(i: Int) {
                            LoginLogger.logInfo("隐私协议撤回上报结果error:$i")
                        }

                        private fun reportResult(b: Boolean) {
                            LoginLogger.logInfo("隐私协议撤回上报结果:$b")
                        }

                    })
                    // Consent is reset at once, while logout and the revoked flag follow 2000 ms
                    // later on the UI thread.
                    AgreementManager.resetAgreement(this@AgreementWebViewActivity)
                    ThreadHelper.runOnUiDelayed({
                        LoginApi.logout()
                        AppInfo.setPrivacyRevoked(true)
                    }, 2000)
                }

                override fun onAgree(dialog: DialogInterface) {
                    // 继续使用，无需处理
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is applied before super.onCreate and setContentView so the inflated layout
        // picks up its attributes.
        theme.applyStyle(ThemeConfig.getThemeResId(), true)
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ThemeConfig.getBgColor())
        StatusBarUtils.setStatusBarDarkIcon(this, ThemeConfig.isWhiteTheme())
        StatusBarUtils.setMarshmallowStatusBarIcon(this, ThemeConfig.isWhiteTheme())
        window.navigationBarColor = ThemeConfig.getResColor(
            ThemeConfig.getTheme(0).bgColorResId, ColorRes.login_color_f8
        )
        setContentView(LayoutRes.login_agreement_web_view)
        // Runs after setContentView, since every findViewById in setupViews needs the inflated
        // layout.
        setupViews()
    }
}
