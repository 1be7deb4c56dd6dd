/*
 * Runs a login flow inside a FragmentActivity: initialize installs the layout, observes the
 * activity lifecycle, binds a LoginViewModel to a LoginHost adapter and opens the first page.
 * Pages are fragments chosen by number in createPageFragment and placed by showPage, either in an
 * overlay container or in the main container with a back stack entry. The adapter routes host
 * requests from fragments to showPage and to the subclass hooks onPageDone and onExitRequested.
 * initialize must run before the other members, because they read the lateinit hostActivity.
 */
package com.selmetix.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import login.page.LoginHost
import login.page.LoginParams
import app.login.ui.phone.LoginErrorHandler
import app.login.fragment.BaseLoginFragment
import app.login.fragment.CheckDeviceFragment
import app.login.fragment.OneKeyLoginFragment
import app.login.fragment.WeChatLoginFragment
import app.login.fragment.PasswordLoginFragment
import app.login.fragment.PhoneBindFragment
import app.login.fragment.PhoneLoginFragment
import app.login.fragment.ResetPwdStep1Fragment
import app.login.fragment.ResetPwdStep2Fragment
import app.login.onekey.OneKeyLogin
import app.login.click.LoginLogger
import app.login.click.StatusBarUtils
import app.login.viewmodel.LoginViewModel
import app.login.viewmodel.LoginViewModelFactory
import com.selmetix.init.component.ActivityLifecycle
import com.selmetix.login.constant.model.ThemeConfig

abstract class BaseLoginProxy : LifecycleEventObserver {
    private lateinit var hostActivity: FragmentActivity  //登录界面所在的activity
    private lateinit var mLoginViewModel: LoginViewModel
    private var loginMode = LoginApi.loginSupportConfig.loginMode
    /**
     * The page last placed in the main container; showPage and back stack changes update it, while
     * overlay pages never set it.
     */
    private var fragment: Fragment? = null

    companion object {
        // the proxy keeps no state of its own between login hosts
        fun reset() {
        }

        private fun checkPendingLogin() {
            // 2: one-key login page
            if (LoginApi.loginSupportConfig.isSupported(2)) {
                OneKeyLogin.getInstance().registerAppId()
            }
        }
    }

    /**
     * Adapter given to the view model and to every page fragment; it reads hostActivity and
     * fragment when called, so it always reflects the current values.
     */
    private val listener = object : LoginHost {
        override val activity: FragmentActivity
            get() = hostActivity

        override fun showProgress() {
            onPageDone()
        }

        override fun hideProgress() {
            hostActivity.onBackPressed()
        }

        override fun finishHost() {
            onExitRequested()
        }

        override val fragment: Fragment?
            get() = this@BaseLoginProxy.fragment

        override fun switchPage(mode: Int, removeLoginPage: Boolean, params: LoginParams?) {
            showPage(mode, removeLoginPage, params)
        }

        override val jumpListener: LoginViewModel
            get() = mLoginViewModel

    }

    fun initialize(activity: FragmentActivity, bundle: Bundle?) {
        this.hostActivity = activity
        hostActivity.setContentView(LayoutRes.login_activity_base)
        activity.lifecycle.addObserver(this) // listen for resume/pause/destroy
        val loginViewModelFactory = LoginViewModelFactory()
        mLoginViewModel =
            ViewModelProvider(this.hostActivity, loginViewModelFactory).get(LoginViewModel::class.java)
        mLoginViewModel.bindHost(listener)
        checkPendingLogin()
        val settingMode = LoginApi.loginSupportConfig.loginMode
        // Launch extras become the page parameters; the configured mode is passed as the default,
        // and enterPage may replace it.
        val params = LoginParams.fromBundle(activity.intent?.extras)
        enterPage(settingMode, params)
    }


    fun applyTheme(
        activity: FragmentActivity
    ) {
        val theme = activity.theme
        // Passing true forces the style over existing attributes. Views that are already inflated
        // keep their old look, so the call only affects views inflated afterwards.
        theme.applyStyle(ThemeConfig.getThemeResId(), true)
        StatusBarUtils.setStatusBarColor(
            activity, ThemeConfig.getBgColor()
        )
        StatusBarUtils.setStatusBarDarkIcon(
            activity, ThemeConfig.isWhiteTheme()
        )
        StatusBarUtils.setMarshmallowStatusBarIcon(
            activity, ThemeConfig.isWhiteTheme()
        )
    }


    open fun createPageFragment(page: Int): BaseLoginFragment {
        // Any number not listed, like 5, opens PasswordLoginFragment, so requests for different
        // unknown numbers yield the same fragment class.
        val baseLoginFragment: BaseLoginFragment = when (page) {
            2 -> OneKeyLoginFragment.create()
            20 -> WeChatLoginFragment.createInstance()
            1 -> PhoneLoginFragment.create()
            5 -> PasswordLoginFragment.create()
            100 -> CheckDeviceFragment.create()//设备验证
            101 -> PhoneBindFragment.create()
            103 -> ResetPwdStep1Fragment.create()//找回密码第一步
            104 -> ResetPwdStep2Fragment.createInstance()//找回密码第二步
            else -> PasswordLoginFragment.create()
        }
        // Every created page gets the shared adapter before it is shown.
        baseLoginFragment.loginHost = listener
        return baseLoginFragment
    }

    fun handleActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ): Boolean {
        val lifecycle = ActivityLifecycle.instance
        return lifecycle.onActivityResult(
            hostActivity, requestCode, resultCode, data
        )
    }


    fun isLoginPageShown(): Boolean {
        val fragment =
            hostActivity.supportFragmentManager.findFragmentById(IdRes.login_frag_container)
        if (fragment is BaseLoginFragment) {
            return LoginApi.loginSupportConfig.isSupported(fragment.getLayoutId())
        }
        return false
    }

    fun onResumed() {
    }

    fun onPaused() {
    }

    fun handleBackPressed(): Boolean {
        // A single back stack entry means the first page is showing, so back leaves the activity
        // with a cancel result. The isFinishing check stops a repeated setResult and finish.
        // Returning false lets the caller fall back to the default back handling.
        if (hostActivity.supportFragmentManager.backStackEntryCount == 1 || isLoginPageShown()) {
            if (!hostActivity.isFinishing) {
                hostActivity.setResult(Activity.RESULT_CANCELED)
                hostActivity.finish()
            }
            return true
        }
        return false
    }

    fun startLibActivity(
        intent: Intent, flags: Int, bundle: Bundle?
    ): Boolean {
        val lifecycle = ActivityLifecycle.instance
        return lifecycle.startActivityForResult(
            hostActivity, intent, flags, bundle
        )
    }

    /**
     * 恢复当前显示的Fragment
     */
    private fun restoreFragment() {
        // Re-reads the main container after a pop so that fragment matches the page now on screen.
        fragment = hostActivity.supportFragmentManager.findFragmentById(IdRes.login_frag_container)
    }

    fun enterPage(loginPage: Int, params: LoginParams) {
        LoginErrorHandler.showLoginError(hostActivity, params)
        // The params may override the requested page number; the result becomes the current
        // loginMode.
        this.loginMode = params.getFragmentType(loginPage)
        val loginSupportConfig = LoginApi.loginSupportConfig
        if (loginSupportConfig.isOneKeyFirst) {
            if (loginMode == 2) {
                if (!OneKeyLogin.getInstance().isReady) {
                    LoginLogger.logInfo("一键登录为第一启动界面，然后sdk未初始化成功，先唤起备份界面")
                    // With one-key first and its SDK not ready, the backup page is requested
                    // first, and the chosen mode is then passed to showPage as well.
                    showPage(loginSupportConfig.backupPage, false, params)
                }
            }
        }
        showPage(loginMode, false, params)
        fragment?.javaClass
        // keep the tracked fragment in sync with the back stack
        hostActivity.supportFragmentManager.addOnBackStackChangedListener {
            restoreFragment()
        }
    }

    /**
     * 触发切换界面
     */
    fun showPage(loginPage: Int, removeLoginPage: Boolean, loginParams: LoginParams?) {
        val loginFragment = createPageFragment(loginPage)
        // The new fragment is built before this check, so asking for the page already tracked
        // discards it and changes nothing. Overlay pages are never tracked, so asking for one
        // again replaces it each time.
        if (loginFragment.javaClass == fragment?.javaClass) {
            return
        }
        val bundle = loginParams?.getBundle()
        loginFragment.arguments = bundle
        val transaction = hostActivity.supportFragmentManager.beginTransaction()
        if (removeLoginPage) {
            // When asked to, the tracked page is removed in the same transaction as the new one is
            // added.
            fragment?.let {
                transaction.remove(it)
            }
        }

        if (isOverlayPage(loginPage)) {
            hostActivity.findViewById<View>(IdRes.login_frag_container_overlay).visibility =
                View.VISIBLE
            // Overlay pages are not added to the back stack, so back does not pop them, and
            // fragment keeps pointing at the page underneath.
            transaction.replace(IdRes.login_frag_container_overlay, loginFragment)
            transaction.commit()
        } else {
            hostActivity.findViewById<View>(IdRes.login_frag_container_overlay).visibility =
                View.GONE
            hostActivity.supportFragmentManager.findFragmentByTag(loginPage.toString())
            transaction.replace(IdRes.login_frag_container, loginFragment, loginPage.toString())
            // The page number string tags the fragment, and each main page adds one back stack
            // entry, which handleBackPressed counts.
            transaction.addToBackStack("login")
            transaction.commit()
            // The assignment happens at once, while commit only schedules the transaction, so
            // fragment can name a page before it is attached.
            fragment = loginFragment
        }
    }


    private fun isOverlayPage(loginPage: Int): Boolean {
        return loginPage == 2 ||
                loginPage == 20
    }

    fun handleNewIntent(intent: Intent) {
        val lifecycle = ActivityLifecycle.instance
        lifecycle.onActivityNewIntent(hostActivity, intent)
    }

    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fragment =
                hostActivity.supportFragmentManager.findFragmentById(IdRes.login_frag_container)
            // With no page in the main container, back is passed to the activity. A page that is
            // not keyboard aware gets the default back as well, while a keyboard-aware page gets
            // no action here.
            when (fragment) {
                null -> {
                    hostActivity.onBackPressed()
                    return true
                }

                is BaseLoginFragment -> {
                    if (!(fragment as BaseLoginFragment).isKeyboardAware) {
                        hostActivity.onBackPressed()
                    }
                }
            }
        }
        // Every back key press reports as handled, whichever branch ran; all other keys report
        // false.
        return keyCode == KeyEvent.KEYCODE_BACK
    }


    fun saveState(outState: Bundle) {
    }

    abstract fun onPageDone()

    abstract fun onExitRequested()


    /**
     * Registered as an observer in initialize; only resume, pause and destroy reach hooks, and all
     * other events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResumed()
            Lifecycle.Event.ON_PAUSE -> {
                onPaused()
            }

            Lifecycle.Event.ON_DESTROY -> {
                onDestroyed()
            }

            else -> {}
        }
    }


    fun onDestroyed() {
    }


}
