/*
 * Shows one country calling-code row. The init block inflates the row layout into this
 * FrameLayout, and assigning bean fills the name and code TextViews and colours them. The two
 * TextViews are looked up lazily on their first use in the bean setter, after init has inflated
 * the layout.
 */
package com.selmetix.login.ui.country.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.login.res.IdRes
import app.login.res.LayoutRes
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.ui.country.data.SelectCountryCode

/**
 * 国家区号列表项
 */
class CountryItemView(ctx: Context, attributeSet: AttributeSet? = null) : FrameLayout(ctx, attributeSet) {

    init {
        View.inflate(context, LayoutRes.login_item_countrycode, this)
    }


    /**
     * Assigning null leaves the views and the stored value unchanged, so the row keeps showing the
     * previous item.
     */
    var bean: SelectCountryCode? = null
        set(value) {
            val selected = value?.isSelected ?: false
            if (value != null) {
                // 地区中英文名称
                tv_name.text = value.data.region + " " + value.data.regionEn

                //字体色值.
                tv_code.text = value.data.areaCode
                if (selected) {
                    tv_name.setTextColor(Color.parseColor("#e82318"))
                    tv_code.setTextColor(Color.parseColor("#e82318"))
                } else {
                    tv_code.setTextColor(ThemeConfig.getNormalTxtColor())
                    tv_name.setTextColor(ThemeConfig.getNormalTxtColor())
                }

                // This runs after the selection colours, so a disabled item's name is always grey.
                // For example, a selected but disabled item shows a red code and a grey name.
                if (!value.enableSelection) {
                    tv_name.setTextColor(Color.parseColor("#999999"))
                }
                field = value
            }
        }

    private val tv_name: TextView by lazy { findViewById(IdRes.tv_name) }
    private val tv_code: TextView by lazy { findViewById(IdRes.tv_code) }

}
