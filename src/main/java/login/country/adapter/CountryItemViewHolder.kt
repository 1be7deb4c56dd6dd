/*
 * Holds a CountryItemView for one country row. bindData hands the SelectCountryCode to the view's
 * bean and does nothing when the root view is another type.
 */
package login.country.adapter

import app.login.holder.SimpleHolder
import com.selmetix.login.ui.country.data.SelectCountryCode
import com.selmetix.login.ui.country.ui.CountryItemView

/* 国家选择列表项的 ViewHolder，委托给 [CountryItemView] 渲染 */
class CountryItemViewHolder(v: CountryItemView) :
    SimpleHolder<SelectCountryCode>(v) {
    /**
     * @param data [SelectCountryCode] 国家数据
     */
    fun bindData(data: SelectCountryCode) {
        if (rootView is CountryItemView) {
            (rootView as CountryItemView).bean = data
        }
    }
}
