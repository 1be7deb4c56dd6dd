/*
 * Builds the other-login-methods bar for the one-key login page. A full-width horizontal
 * LinearLayout with centred children is added to this RelativeLayout. OtherLoginLayout.create then
 * fills it, receiving the host, 2, the row and the agreement checker.
 */
package com.selmetix.login.ui.widget

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import login.page.LoginHost
import app.login.ui.phone.AgreementChecker
import app.login.ui.phone.OtherLoginLayout

/**
 * @describe 其他登录方式view
 */
class OneKeyOtherLoginView(host: LoginHost, agreementItemHelper: AgreementChecker) : RelativeLayout(host.activity) {

    init {
        val otherLoginView = LinearLayout(host.activity)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        otherLoginView.layoutParams = params
        otherLoginView.orientation = LinearLayout.HORIZONTAL
        otherLoginView.gravity = Gravity.CENTER
        addView(otherLoginView)
        // The row is added first, so it is already attached under this view when create fills it.
        OtherLoginLayout.create(host, 2, otherLoginView, agreementItemHelper)
    }
}
