/*
 * Builds the row of alternative login entries under the current page and routes a tap on one to
 * its page. The constructor picks items from LoginApi.loginSupportConfig and inflates one view per
 * item into container. Each click runs checkAgreement and then login, which switches the host page
 * with a short delay. For entry types 20 and 23, an unchecked AgreementChecker holds the listener
 * instead, so the switch waits until the user agrees.
 */
package app.login.ui.phone

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import login.agreement.AgreementDialogListener
import app.login.click.LoginLogger
import login.config.model.LoginTypeItem
import login.config.model.SliderOffsetHelper
import app.login.onekey.OneKeyLogin
import login.page.LoginHost
import login.page.LoginParams
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import com.selmetix.login.constant.model.ThemeConfig
import com.blankj.utilcode.util.SizeUtils

/**
 * 第三方登录布局
 */
internal class OtherLoginLayout(private val loginHost: LoginHost, private val type: Int, private val container: LinearLayout, private val checkAgreementItemHelper: AgreementChecker?) {

    init {
        val list = ArrayList<LoginTypeItem>()
        for ((key, value) in LoginApi.loginSupportConfig.loginTypeItems) {
            // Once four items are collected the rest of the map is skipped. The four kept
            // therefore follow the map's iteration order and are only then sorted by index.
            if (list.size >= 4) {//only top 4
                continue
            }
            if (key == type) {//if current type ignore
                continue
            }
            // On page type 2, entry 20 is left out as well.
            if (type == 2 && key == 20) {
                continue
            }
            list.add(value)
        }
        if (list.size > 1) {
            list.sortWith(OtherLoginItemComparator())
        }
        // Fewer entries get wider padding: four give 80 dp each, three give 100 dp, and one or two
        // give 120 dp.
        val width = if (list.size > 3) 80 else if (list.size > 2) 100 else 120
        for (loginTypeItem in list) {
            val view = LayoutInflater.from(container.context).inflate(LayoutRes.login_other_item, null)
            val name = view.findViewById<View>(IdRes.login_other_name) as TextView
            val icon = view.findViewById<View>(IdRes.login_other_icon) as ImageView
            icon.setImageResource(loginTypeItem.iconId)
            view.setOnClickListener { onItemClick(loginTypeItem, this, it) }
            name.setTextColor(ThemeConfig.getHintPlusTxtColor())
            name.textSize = SliderOffsetHelper.adjust(12).toFloat()
            name.text = loginTypeItem.name
            view.findViewById<View>(IdRes.login_other_padding).layoutParams.width = SizeUtils.dp2px(width.toFloat())
            container.addView(view)
        }
    }

    private fun onItemClick(item: LoginTypeItem, layout: OtherLoginLayout, view: View) {
        LoginLogger.logWithTag("otherLogin", "点击其他登录 item.type = ${item.type}")
        layout.checkAgreement(item.type, object : AgreementDialogListener {
            override fun onAgree() {
                layout.login(layout.type, item)
            }

            override fun onDisagree() {
            }
        })
    }

    fun checkAgreement(itemType: Int, listener: AgreementDialogListener) {
        // Only types 20 and 23 need the agreement. With no checker, or with the box already
        // ticked, the listener runs at once.
        if (itemType == 20 || itemType == 23) {
            if (checkAgreementItemHelper != null) {
                if (!checkAgreementItemHelper.isChecked()) {//协议没有勾选
                    checkAgreementItemHelper.setListener(listener)
                    return
                }
            }
        }
        listener.onAgree()
    }

    private fun login(from: Int, loginTypeItem: LoginTypeItem) {
        val loginJumpParam = LoginParams()
        loginJumpParam.setLastPage(from)
        // Decided by the current page type, not the tapped entry. From page 2 the page switches at
        // once and OneKeyLogin's auth activity is dismissed 200 ms later; elsewhere the switch
        // itself is posted 100 ms later.
        if (from == 2) {
            loginHost.switchPage(loginTypeItem.type, false, loginJumpParam)
            container.postDelayed({
                refreshLoginStatus()
            }, 200)
        } else {
            container.postDelayed({
                loginWithItem(this, loginTypeItem, loginJumpParam)
            }, 100)
        }
    }

    internal class OtherLoginItemComparator : Comparator<LoginTypeItem> {
        override fun compare(t1: LoginTypeItem, t2: LoginTypeItem): Int {
            // Ascending by index, so a lower index appears first.
            return compareValues(t1.index, t2.index)
        }
    }

    companion object {
        fun create(loginHost: LoginHost, type: Int, container: LinearLayout, checkAgreementItemHelper: AgreementChecker): OtherLoginLayout {
            return OtherLoginLayout(loginHost, type, container, checkAgreementItemHelper)
        }

        private fun refreshLoginStatus() {
            OneKeyLogin.getInstance().dismissAuthActivity()
        }

        private fun loginWithItem(layout: OtherLoginLayout, nextLoginItem: LoginTypeItem, loginJumpParam: LoginParams) {
            layout.loginHost.switchPage(nextLoginItem.type, false, loginJumpParam)
        }
    }

}
