/*
 * Hosts the enterprise home screen. A bottom navigation bar switches among four cached
 * WebFragment2 tabs, and each switch hides the old tab, shows or creates the new one, recolors the
 * status bar and tells the page's JavaScript which tab was tapped. EventBus IntHolder events and
 * onNewIntent's PAGE_INDEX_KEY both go through selectBottomTab, so every tab change passes through
 * the same navigation listener. On creation it also queues an upgrade check and a protocol version
 * fetch that updates AgreementStore. The upgrade check's HTTP result comes back as a Message to
 * handleMessage, which shows a native upgrade dialog or starts a web package download.
 */
package com.selmetix.wfc.enterprise.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.SparseArray
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selmetix.wfc.enterprise.dialog.UpgradeDialog
import com.selmetix.wfc.enterprise.jsinterface.WFCJavaScriptBridge
import com.selmetix.wfc.enterprise.models.AndroidBean
import com.selmetix.wfc.enterprise.models.EnterpriseUpdateResp
import com.selmetix.wfc.enterprise.models.TelescopeConfig
import com.selmetix.wfc.enterprise.protocal.data.ProtocolResp
import com.selmetix.wfc.enterprise.services.UpgradeDownloadService
import app.contacts.AgreementStore
import app.contacts.AppPaths
import app.contacts.UrlConfig
import app.login.res.ResIds
import app.web.WebFragment2
import app.model.IntHolder
import app.http.HttpClient
import app.privacy.protocol.ProtocolCallback
import app.privacy.protocol.ProtocolChecker
import app.privacy.protocol.ProtocolDataSource
import app.base.common.util.AppInfo
import app.log.LogHelper
import app.pinyin.FileUtils
import app.util.JsonUtil
import app.pinyin.LanguageUtils
import app.pinyin.MessageDispatcher
import app.util.SpUtil
import app.core.util.ServiceLauncher
import com.blankj.utilcode.util.BarUtils
import app.util.ToastHelper
import com.selmetix.log.log1.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException
import java.net.URLDecoder

/**
 * 企业版首页
 */
class MainActivity : WebBaseActivity(), MessageDispatcher.MessageCallback {

    override fun getLayoutId(): Int = com.selmetix.enterprise.R.layout.activity_main

    /**
     * Time in ms of the last back press that showed the exit toast; 0 means no press is pending,
     * so the first press never exits.
     */
    private var lastBackPressTime = 0L
    /**
     * Maps each tab index to its fragment; a fragment is created once on first visit and
     * afterwards only hidden or shown, so each tab keeps its web page state.
     */
    private val fragments by lazy { SparseArray<WebFragment2>() }
    /**
     * The visible tab fragment; back handling, the JS tab callbacks and the delayed password
     * prompt all act on its webView.
     */
    private var currentFragment: WebFragment2? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // EventBus rejects a second registration of the same subscriber, so registration only
        // happens when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Maps each menu item id to tab index 0–3; the listener returns true for every id, so the
        // bar always marks the tapped item as selected.
        findViewById<BottomNavigationView>(ResIds.bottom_navigation)
            .setOnNavigationItemSelectedListener { item: MenuItem ->
                when (item.itemId) {
                    com.selmetix.enterprise.R.id.home_tab0 -> showTabFragment(0)
                    com.selmetix.enterprise.R.id.home_tab1 -> showTabFragment(1)
                    com.selmetix.enterprise.R.id.home_tab2 -> showTabFragment(2)
                    com.selmetix.enterprise.R.id.home_tab3 -> showTabFragment(3)
                    else -> {

                    }
                }
                true
            }
        //显示首页
        showTabFragment(0)
        //检测安装包是否需要升级
        checkUpgrade()
        //获取协议信息
        fetchProtocol()
    }

    //收到事件后切换到对应的底部 Tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(argEvent: IntHolder) {
        // Goes through the navigation bar rather than calling showTabFragment directly, so the
        // highlighted item and the visible tab stay in step.
        selectBottomTab(argEvent.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun selectBottomTab(index: Int) {
        // Indexes at or past the menu size are ignored; setting selectedItemId fires the item
        // listener, which then calls showTabFragment.
        if (index < findViewById<BottomNavigationView>(ResIds.bottom_navigation).menu.size()) {
            findViewById<BottomNavigationView>(ResIds.bottom_navigation).selectedItemId =
                findViewById<BottomNavigationView>(ResIds.bottom_navigation).menu.getItem(index).itemId
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // A relaunch without PAGE_INDEX_KEY falls back to the first tab.
            selectBottomTab(intent.getIntExtra("PAGE_INDEX_KEY", 0))
        }
    }

    /**
     * Back first walks the current tab's web history; the double-press exit logic runs only when
     * there is no history left or reading the webView throws. With no current fragment the press
     * has no effect.
     */
    override fun onBackPressed() {
        try {
            val fragment = currentFragment
            if (fragment != null && !fragment.isDetached) {
                val webView = fragment.webView
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    handleBackExit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handleBackExit()
        }
    }

    private fun handleBackExit() {
        // Exits only when the previous press was within 3000 ms; e.g. presses at 1000 and 3500 ms
        // exit, while presses at 1000 and 4500 ms show the toast again and restart the window from
        // 4500.
        if (lastBackPressTime != 0L && System.currentTimeMillis() - lastBackPressTime <= 3000L) {
            val delta = System.currentTimeMillis() - lastBackPressTime
            if (delta < 3000L) {
                // Cancels the pending hint toast so it does not stay on screen after the activity
                // closes.
                ToastHelper.cancel()
                super.onBackPressed()
            }
            return
        } else {
            ToastHelper.show("再按一次，退出程序", 0)
        }
        lastBackPressTime = System.currentTimeMillis()
    }

    /**
     * 重新修改密码后回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val isModifyPwd = data.getBooleanExtra("Unsafe_Password", false)
            if (isModifyPwd) {
                //延迟2.5s 执行修改密码
                ThreadUtils.runOnUiThreadDelayed({
                    // The delayed block can run after the activity is gone, so it is skipped once
                    // the activity is finishing or destroyed.
                    if (!this@MainActivity.isFinishing && !this@MainActivity.isDestroyed) {
                        //如果界面没销毁了
                        val currentFragment = currentFragment
                        if (currentFragment != null) {
                            // Asks the current tab's page to open its change-password dialog
                            // through the shell object's JS function.
                            WFCJavaScriptBridge.launchJSCallBack(
                                currentFragment.webView,
                                "javascript:window.__shellObj__.showChangePwdModal()"
                            )
                        }
                    }
                }, 2500)
            }
        }
    }

    /**
     * 处理Message
     */
    override fun handleMessage(msg: Message?) {
        // 11 is the what code checkUpgrade sets on its posted Message, so only upgrade responses
        // reach this cast.
        if (msg != null && msg.what == 11) {
            val response = msg.obj as EnterpriseUpdateResp
            response.data?.let {
                val upgradeInfo: AndroidBean? = it.android
                upgradeInfo?.apply {
                    // Native and web upgrades are exclusive: when isNative is 1, isWeb is never
                    // checked.
                    if (this.isNative == 1) {
                        //执行原生升级
                        val upgradeDialog = UpgradeDialog(this@MainActivity)
                        upgradeDialog.bindUpgradeInfo(upgradeInfo)
                        // When the upgrade is forced, dismissing the dialog by any means finishes
                        // the activity.
                        upgradeDialog.setOnDismissListener { onUpgradeDialogDismissed(upgradeInfo, this@MainActivity, it) }
                        upgradeDialog.setAgreeCallback {
                            // Agreeing hands the APK link to whichever app handles ACTION_VIEW
                            // instead of downloading inside this app.
                            val intent = Intent(Intent.ACTION_VIEW)
                            val apkUrl: String = if (upgradeInfo.apkUrl.isNullOrEmpty()) {
                                //如果升级apk为空，我们使用一个默认地址下载
                                ("https://gel.vendor.example/download/package/apk/app-gel.apk")
                            } else {
                                upgradeInfo.apkUrl
                            }
                            // The link is URL-decoded before parsing; if decoding yields null, the
                            // raw link is used.
                            val decodeApkUrl = URLDecoder.decode(apkUrl)
                            intent.data = Uri.parse(decodeApkUrl ?: apkUrl)
                            startActivity(intent)
                        }
                        upgradeDialog.show()

                    } else if (this.isWeb == 1) {//执行 Web 升级
                        // A web upgrade starts only when a zip URL is present; the URL goes to
                        // UpgradeDownloadService under download_url_key.
                        if (upgradeInfo.zipUrl.isNullOrEmpty().not()) {
                            val intent = Intent(this@MainActivity, UpgradeDownloadService::class.java)
                            intent.putExtra("download_url_key", upgradeInfo.zipUrl)
                            ServiceLauncher.startService(this@MainActivity, intent, false)
                        }
                    }
                }
            }
        }
    }

    private fun onUpgradeDialogDismissed(upgradeInfo: AndroidBean, activity: MainActivity, it: DialogInterface) {
        // Only force == 1 closes the activity; any other value just dismisses the dialog.
        if (upgradeInfo.force == 1) {
            activity.finish()
        }
    }

    //获取相应的协议，更新Version
    class ProtocolRequestCallback : ProtocolCallback {
        override fun onSuccess(response: ProtocolResp) {
            // Only the string errorCode "0" counts as success; missing data or files pass null
            // versions to AgreementStore.
            if (response.errorCode == "0") {
                AgreementStore.updateAgreement(response.data?.agreementFile?.version, response.data?.privacyFile?.version)
            }
        }

        override fun error(msg: String, errorCode: Int) {
            // Both error codes are only logged under the Protocol tag.
            if (errorCode == 1) {
                LogHelper.debug("Protocol", "服务器链接不上,稍后再试,$msg")
            } else {
                LogHelper.debug("Protocol", "服务器链接不上,稍后再试,$msg")
            }
        }

    }

    /**
     * 获取协议更新信息，更新 version
     */
    private fun fetchProtocol() {
        // The callback is a nested, non-inner class, so the pending request holds no reference to
        // this activity; its result is used only to update AgreementStore.
        val protocolChecker = ProtocolChecker(ProtocolDataSource())
        protocolChecker.check(ProtocolRequestCallback())
    }

    /**
     * 检测升级
     */
    private fun checkUpgrade() {
        //获取web 版本
        val configText = FileUtils.readTextFile(AppPaths.telescopeDir + "config.json")
        // A missing config.json gives null and skips the whole upgrade check.
        val config = if (configText == null) null else JsonUtil.fromJson<TelescopeConfig>(configText, TelescopeConfig::class.java)
        var localNativeVersion = AppInfo.getVersionName()
        // Stored test flag sent as wtest, defaulting to 0.
        val wTest = SpUtil.getInstance().getInt("upgrade_test_key", 0)
        //如果 config 不为空才去检测 升级
        if (config != null) {
            if (localNativeVersion.split(".").size > 3) {
                localNativeVersion = localNativeVersion.substringBeforeLast(".")
            }
            //web 版本号
            val webVer = config.version
            val url = String.format("%s/update/info/app?localNativeVer=%s&localWebVer=%s&terminalType=gel&wtest=%d",
                UrlConfig.upgradeAddress,
                localNativeVersion,
                webVer,
                wTest)
            val request = Request.Builder().get().url(url).build()
            // Runs asynchronously; on failure nothing happens and no prompt appears.
            HttpClient.getInstance().enqueue(request, object : Callback {
                override fun onFailure(call: Call, e: IOException) {

                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200) {
                        val resultString = response.body?.string()
                        // In English the body is still read, but no upgrade Message is posted.
                        if (LanguageUtils.isEnglish()) {
                            return
                        }
                        val updateResponse = if (resultString == null) null else JsonUtil.fromJson<EnterpriseUpdateResp>(resultString, EnterpriseUpdateResp::class.java)
                        updateResponse?.let {
                            // OkHttp delivers this callback on a background thread, so the
                            // response is passed through MessageDispatcher to handleMessage
                            // instead of showing a dialog here.
                            Message.obtain().apply {
                                this.what = 11
                                this.obj = updateResponse
                                MessageDispatcher.attach(this@MainActivity).send(this)
                            }
                        }
                    }
                }
            })
        }
    }

    //切换显示 Fragment
    private fun showTabFragment(index: Int) {
        //拿到fragment
        val willShowFragment = fragments[index]
        // Re-selecting the visible tab returns early, so its page is neither reshown nor sent the
        // JS tab callback again.
        if (currentFragment != null && currentFragment == willShowFragment) {
            return
        }
        printHtmlIndexMessage(index, currentFragment)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            // The old tab is hidden, not removed, so its WebView and page survive.
            fragmentTransaction.hide(currentFragment!!)
        }
        // First visit creates the tab's fragment with its start URL and a title; only indexes 0–3
        // create one.
        if (willShowFragment == null) {
            val fragment: WebFragment2? = when (index) {
                0 -> {
                    //这里 首页
                    WebFragment2.newInstance(WebFragment2.INDEX_URL, "Home")
                }

                1 -> {
                    WebFragment2.newInstance(WebFragment2.FAVOR_URL, "Customer")
                }

                2 -> {
                    WebFragment2.newInstance(WebFragment2.FOUND_URL, "Biz")
                }

                3 -> {
                    WebFragment2.newInstance(WebFragment2.MINE_URL, "My")//我的
                }

                else -> {
                    null
                }
            }
            if (fragment != null) {
                // The fragment is tagged with its class simple name and cached so later visits
                // only show it.
                fragmentTransaction.add(com.selmetix.enterprise.R.id.frag_container, fragment, fragment::class.java.simpleName)
                currentFragment = fragment
                fragments.put(index, fragment)
            }
        } else {
            fragmentTransaction.show(willShowFragment)
            currentFragment = willShowFragment
        }

        // On a destroyed activity the transaction is dropped and the status bar and JS steps are
        // skipped.
        if (!this@MainActivity.isDestroyed) {
            fragmentTransaction.commit()
        } else {
            Logger.getInstance().logInfo("devlog", "showTabFragment isDestroyed")
            return
        }

        // Per-tab status bar color and light mode, which gives dark status icons, are applied only
        // on API 23 and up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            when (index) {
                0 -> BarUtils.setStatusBarColor(this, ResourcesCompat.getColor(resources, com.selmetix.enterprise.R.color.home_status_bar_color, null))
                1 -> BarUtils.setStatusBarColor(this, ResourcesCompat.getColor(resources, com.selmetix.enterprise.R.color.colorPrimary, null))
                2 -> BarUtils.setStatusBarColor(this, ResourcesCompat.getColor(resources, com.selmetix.enterprise.R.color.home_status_bar_color, null))
                3 -> BarUtils.setStatusBarColor(this, ResourcesCompat.getColor(resources, com.selmetix.enterprise.R.color.colorPrimary, null))
            }
            BarUtils.setStatusBarLightMode(this, true)
        }

        //通知 H5 当前切换到的 Tab
        if (currentFragment != null) {
            // Tabs 0–3 map to the tapOne through tapFour callbacks on the page's eventCenter; the
            // initial value matches tab 0.
            var script = "javascript:eventCenter.tapOneCallBack()"
            when (index) {
                0 -> {
                    script = "javascript:eventCenter.tapOneCallBack()"
                }

                1 -> {
                    script = "javascript:eventCenter.tapTwoCallBack()"
                }

                2 -> {
                    script = "javascript:eventCenter.tapThreeCallBack()"
                }

                3 -> {
                    script = "javascript:eventCenter.tapFourCallBack()"
                }
            }
            WFCJavaScriptBridge.launchJSCallBack(currentFragment!!.webView, script)
        }
    }

    /**
     * 打印初始页面的index 相关Html Url
     */
    private fun printHtmlIndexMessage(tabIndex: Int, currentFragment: WebFragment2?) {
        // Diagnostic only: logs the tab change and whether the home page file exists, and catches
        // any exception so tab switching continues.
        Logger.getInstance().logInfo("devlog", "printHtmlIndexMessage tabIndex = $tabIndex currentFragment=$currentFragment")
        try {
            val url = WebFragment2.INDEX_URL
            var path = url.replace("file:///", "", false)
            val file = File(path)
            Logger.getInstance().logInfo("devlog", "sprintHtmlIndexMessage file = ${file.absolutePath}, isExists =${file.exists()}")
        } catch (e: Exception) {
            Logger.getInstance().logInfo("devlog", "printHtmlIndexMessage error ${e.localizedMessage}")
        }
    }
}
