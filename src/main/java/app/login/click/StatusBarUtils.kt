package app.login.click

import android.app.Activity
import android.view.View

/**
 * 状态栏颜色与图标深浅
 */
object StatusBarUtils {
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    /** 浅色背景（白色主题）时使用深色图标 */
    @JvmStatic
    fun setStatusBarDarkIcon(activity: Activity, dark: Boolean) {
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @JvmStatic
    fun setMarshmallowStatusBarIcon(activity: Activity, dark: Boolean) {
        setStatusBarDarkIcon(activity, dark)
    }
}
