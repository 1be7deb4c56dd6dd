/*
 * Supplies sticky section headers for the country list. Positions below headerCount get id -1 and
 * an empty View. Other items are grouped by the character code of the first letter of regionEn,
 * under a TextView header styled from ThemeConfig.
 */
package login.country.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.feature.login.page.country.adapter.sticky.StickyHeaderAdapter
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.ui.country.data.SelectCountryCode
import com.blankj.utilcode.util.SizeUtils

/**
 * 国家列表吸顶 Header 适配器，按英文名首字母分组
 *
 * 位置小于 [headerCount] 的 item 没有 Header
 */
class CountryHeaderAdapter(
    private val datas: List<SelectCountryCode>,
    private val headerCount: Int,
) : StickyHeaderAdapter<HeaderViewHolder> {
    override fun getHeaderId(position: Int): Long {
        return if (position < headerCount) {
            -1
        } else {
            try {
                // Example: a regionEn starting with 'C' gives id 67, so neighbouring 'C' entries
                // share one header. An empty name or an out-of-range position falls back to -1.
                datas[position].data.regionEn[0].toLong()
            } catch (e: Exception) {
                -1
            }
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, position: Int): HeaderViewHolder {
        if (position < headerCount) {
            return HeaderViewHolder(View(parent.context))
        }

        val textView = TextView(parent.context)
        when {
            // The white theme uses fixed colours; other themes read their text and background
            // colours from ThemeConfig.
            ThemeConfig.isWhiteTheme() -> {
                textView.setTextColor(Color.parseColor("#333333"))
                textView.setBackgroundColor(Color.parseColor("#F2F2F2"))
            }

            else -> {
                textView.setTextColor(ThemeConfig.getNormalTxtColor())
                textView.setBackgroundColor(ThemeConfig.getBgColor())
            }
        }
        textView.gravity = Gravity.CENTER_VERTICAL

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        textView.setPadding(
            SizeUtils.dp2px(15f),
            SizeUtils.dp2px(5f),
            0,
            SizeUtils.dp2px(5f)
        )

        return HeaderViewHolder(textView)
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        var text = ""
        try {
            // The shown text comes from letter, while the grouping id comes from regionEn; any
            // exception leaves the text empty.
            text = datas[position].data.letter.uppercaseChar().toString()
        } catch (_: Exception) {
        }
        (headerViewHolder.itemView as? TextView)?.text = text
    }
}
