/*
 * Fills the header logo and app name from LoginApi.commonConfig and turns the logo into a hidden
 * tap trigger: ten taps within ten seconds call the jump router's onLoginInit.
 */
package app.login.ui.phone

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import login.config.model.SliderOffsetHelper
import app.login.res.IdRes
import app.login.res.LoginApi
import com.selmetix.login.constant.model.ThemeConfig

internal class LogoView(topView: ViewGroup) {

    init {
        val logoView = topView.findViewById<ImageView>(IdRes.login_logo_icon)
        val loginApi = LoginApi
        logoView.setImageResource(loginApi.commonConfig.getAppLogoIconId())
        logoView.setOnClickListener{ onLogoClick(logoView, topView, it) }

        val appNameView = topView.findViewById<TextView>(IdRes.login_logo_appname)
        appNameView.textSize = SliderOffsetHelper.adjust(16).toFloat()
        appNameView.text = loginApi.commonConfig.getAppName()
        appNameView.setTextColor(ThemeConfig.getNormalTxtColor())
    }

    companion object {
        fun create(topView: ViewGroup): LogoView {
            return LogoView(topView)
        }

        private fun onLogoClick(logoView: ImageView, topView: ViewGroup, view: View) {
            val key = System.currentTimeMillis()
            // Tap timestamps live in the ImageView's tag under the logo's id, so the history stays
            // with the view between taps rather than in this object.
            var array = logoView.getTag(IdRes.login_logo_icon) as MutableList<Long>?
            if (array == null) {
                array = ArrayList<Long>()
            }
            array.add(key)
            //10次，10秒
            if (array.size >= 10 && key.minus(array.get(array.size - 10)) < 10000) {
                array.clear()
                val jumpRouter = LoginApi.getJumpRouter()
                if (jumpRouter != null) {
                    jumpRouter.onLoginInit(topView.getContext(), null)
                }
            }
            logoView.setTag(IdRes.login_logo_icon, array)
        }


    }
}
