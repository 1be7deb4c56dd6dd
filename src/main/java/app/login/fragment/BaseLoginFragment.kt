/*
 * Base for login screens. onViewCreated fetches the activity-scoped LoginViewModel and takes its
 * host. It then starts a keyboard height watcher that feeds the overridable keyboard hooks,
 * applies tablet padding and finally calls the subclass's initViews. Tablet padding is recomputed
 * on every configuration change.
 */
package app.login.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.login.res.ColorRes
import login.page.LoginHost
import app.login.click.KeyboardHeightWatcher
import app.login.click.LoginLogger
import app.login.viewmodel.LoginViewModel
import com.selmetix.init.component.FragmentLifecycle
import com.selmetix.login.constant.model.ThemeConfig
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.SizeUtils

/**
 * 登录模块基类 Fragment，所有登录页面的公共基类
 *
 * 封装了 LoginViewModel 获取、LoginHost 初始化、键盘监听、
 * 平板适配、主题背景色应用等通用逻辑。
 *
 * @see [BaseLoginFragment.applyThemeBackground]
 * @see [BaseLoginFragment.onKeyboardShown]
 * @see [BaseLoginFragment.onKeyboardHidden]
 */
abstract class BaseLoginFragment : Fragment() {

    // 共享 LoginViewModel，键盘监听器，LoginHost 实例
    protected lateinit var mLoginViewModel: LoginViewModel
    private var keyboardHelper: KeyboardHeightWatcher? = null
    protected var rootParentView: View? = null
        private set
    /**
     * Assigned only when the view model's host is non-null; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginHost: LoginHost

    protected val viewModel: LoginViewModel
        get() = mLoginViewModel

    abstract fun getLayoutId(): Int

    /**
     * 子类可重写此属性，默认 false
     */
    open val isKeyboardAware: Boolean get() = false

    /**
     * 键盘弹出回调
     * @param height 键盘高度
     */
    protected open fun onKeyboardShown(height: Int) {}

    /**
     * 键盘隐藏时的回调
     */
    protected open fun onKeyboardHidden() {}

    /**
     * Bridges the watcher's callbacks to the fragment's hooks. The this@BaseLoginFragment
     * qualifier is needed because this object's own methods have the same names.
     */
    private val keyboardListener = object : KeyboardHeightWatcher.KeyboardListener {
        override fun onKeyboardShown(heightPixels: Int) {
            this@BaseLoginFragment.onKeyboardShown(heightPixels)
        }

        override fun onKeyboardHidden() {
            this@BaseLoginFragment.onKeyboardHidden()
        }
    }

    /**
     * 应用主题背景色，从 [ThemeConfig.getTheme()] 读取背景色 ID
     */
    protected fun applyThemeBackground() {
        val theme = ThemeConfig.getTheme()
        // A resource id of 0 means the theme sets no background. Before onViewCreated,
        // rootParentView is null. In either case nothing is applied.
        if (theme.bgColorResId != 0 && rootParentView != null) {
            ThemeConfig.setBackgroundColor(
                rootParentView!!,
                theme.bgColorResId,
                ColorRes.login_color_f8
            )
        }
    }

    /**
     * 初始化 ViewModel 和 LoginHost，注册键盘监听，然后调用 [initViews]
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        rootParentView = rootView

        LoginLogger.logWithTag("Fragment", "name=${javaClass.simpleName}")

        // Without an activity the method returns before the keyboard watcher and initViews are set
        // up, so subclass setup is skipped entirely.
        if (activity != null) {
            mLoginViewModel =
                ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
            mLoginViewModel.host?.let {
                loginHost = it
            }
        } else {
            LoginLogger.logWithTag("Fragment", "activity 为空")
            return
        }

        keyboardHelper = KeyboardHeightWatcher(activity)
        keyboardHelper?.addListener(keyboardListener)

        val configuration: Configuration = resources.configuration
        // Calls the configuration handler once by hand, so tablet padding is applied on first
        // display and not only after a rotation or resize.
        onConfigurationChanged(configuration)

        initViews(rootView)
    }

    abstract fun initViews(view: View)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val densityWidth = newConfig.screenWidthDp
        val densityHeight = newConfig.screenHeightDp
        LoginLogger.logInfo(
            "onConfigurationChanged " + "newConfig.screenWidthDp=${densityWidth} newConfig.screenHeightDp=${densityHeight}" +
                    "rootParentView.width${rootParentView?.width}"
        )
        rootParentView?.apply {
            // Posted because width and height are 0 until the view is laid out, and the padding is
            // computed from those sizes.
            post {
                applyTabletPadding(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // FragmentLifecycle gets the result first; the base implementation runs only when it
        // reports the result as not dispatched.
        val isDispatch = FragmentLifecycle.instance.onFragmentActivityResult(
            fragmentManager,
            this,
            requestCode,
            resultCode,
            data
        )
        if (!isDispatch) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * 平板适配：根布局宽度 dp > 500 且宽大于高时，内容区域左右各留等量边距以居中显示
         * @param rootView 页面根布局
         */
        fun applyTabletPadding(rootView: View) {
            val widthDps = SizeUtils.px2dp(rootView.width.toFloat())
            // Example: a 1000 dp wide landscape root has 1000 - 500 = 500 dp extra, so dp2px(500)
            // / 2 gives 250 dp on each side and 500 dp of centred content. Portrait or narrower
            // roots get their padding reset to 0.
            if (widthDps > 500 && rootView.width > rootView.height) {
                val padding = (SizeUtils.dp2px((widthDps - 500).toFloat())) / 2
                rootView.setPadding(padding, 0, padding, 0)
            } else {
                rootView.setPadding(0, 0, 0, 0)
            }
        }
    }
}
