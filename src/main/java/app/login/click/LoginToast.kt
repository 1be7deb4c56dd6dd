/*
 * Shows login toasts through a pluggable listener, or through ToastUtils styled from the current
 * theme when no listener is set. Both methods check the listener first, so setting one reroutes
 * every toast from this object.
 */
package app.login.click

import android.text.TextUtils
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils
import app.login.res.ColorRes
import com.selmetix.login.constant.model.ThemeConfig

/**
 * 纯 Kotlin 的 toast 控制器，不依赖 Android Context
 */
object LoginToast {

    /**
     * When non-null, receives every toast instead of the built-in display; set it back to null to
     * restore ToastUtils.
     */
    var listener: ToastListener? = null

    @JvmStatic
    fun showResIdToast(strId: Int) {
        if (listener != null) {
            listener?.showResId(strId)
            return
        }

        val toastUtils = ToastUtils.make().apply {
            setBgResource(ThemeConfig.getTheme().toastBgDrawableResId)
            setTextColor(ThemeConfig.getResColor(ColorRes.login_white, ColorRes.login_white))
            // Centers the toast and moves it 500 pixels along the y axis from the center.
            setGravity(Gravity.CENTER, 0, 500)
        }

        toastUtils.show(strId)
    }

    @JvmStatic
    fun showToast(text: String) {
        // Empty text is dropped before the listener is consulted; showResIdToast has no such
        // check.
        if (TextUtils.isEmpty(text)) {
            return
        }

        if (listener != null) {
            listener?.showText(text)
            return
        }

        val toastUtils = ToastUtils.make().apply {
            setBgResource(ThemeConfig.getTheme().toastBgDrawableResId)
            setTextColor(ThemeConfig.getResColor(ColorRes.login_white, ColorRes.login_white))
            setGravity(Gravity.CENTER, 0, 500)
        }

        toastUtils.show(text)
    }
}
