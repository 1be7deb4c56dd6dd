/*
 * Inflates the top layout into this RelativeLayout and passes it to TopBar.create with the host
 * and 2. Because inflate with a root returns that root, view is this view itself.
 */
package com.selmetix.login.ui.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.login.res.LayoutRes
import login.page.LoginHost
import app.login.ui.phone.TopBar

/**
 * @describe 一键登录top布局
 */
class OneKeyTopView(host: LoginHost) : RelativeLayout(host.activity) {

    init {
        val view = LayoutInflater.from(host.activity).inflate(LayoutRes.login_view_top, this)
        TopBar.create(host, 2, view as ViewGroup)
    }
}
