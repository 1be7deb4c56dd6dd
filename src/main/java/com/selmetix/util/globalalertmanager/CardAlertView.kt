/*
 * Builds a card-shaped alert that gives its own placement for the AlertView contract and fills in
 * a message and a close button. getLayoutConfig pins the card near the top of a FrameLayout
 * parent. setupMessage finds the message and close views by resource name and keeps them in the
 * two nullable fields, so later calls skip the lookup.
 */
package com.selmetix.util.globalalertmanager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.alert.AlertView
import app.alert.GlobalAlertManager
import app.assets.AssetUtils
import app.pinyin.DensityUtil

class CardAlertView(context: Context, attrs: AttributeSet) : CardView(context, attrs), AlertView {
    private var messageView: TextView? = null
    private var closeView: ImageView? = null
    override fun getLayoutConfig(): FrameLayout.LayoutParams {
            // Full width and 48dp tall, with 12dp side margins and a 40dp top margin. The
            // setPadding call below changes this view itself, not the returned params.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(48.0f)
            )
            params.setMargins(
                DensityUtil.dpToPx(12.0f),
                DensityUtil.dpToPx(40.0f),
                DensityUtil.dpToPx(12.0f),
                0
            )
            val horizontal: Int = DensityUtil.dpToPx(16.0f)
            val vertical: Int = DensityUtil.dpToPx(32.0f)
            setPadding(horizontal, vertical, horizontal, vertical)
            params.gravity = Gravity.CENTER_HORIZONTAL
            return params
        }

    fun setupMessage(message: String) {
        // The inflated layout must contain both named views; if either is missing, a
        // RuntimeException is thrown.
        if (messageView == null) {
            messageView = findViewById<View>(AssetUtils.getResId("alert_tv_message")) as TextView?
        }
        if (messageView != null) {
            messageView!!.setText(message)
        } else {
            throw RuntimeException("布局中应预设id为alert_tv_message的对应控件")
        }
        if (closeView == null) {
            closeView = findViewById<View>(AssetUtils.getResId("iv_future_close_msg")) as ImageView?
        }
        if (closeView != null) {
            // Dismissal is handed to GlobalAlertManager.clearMessage() rather than removing this
            // view directly.
            closeView!!.setOnClickListener { v: View ->
                GlobalAlertManager.clearMessage()
            }
        } else {
            throw RuntimeException("布局中应预设id为iv_future_close_msg的对应控件")
        }
    }
}
