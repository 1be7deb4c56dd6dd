/*
 * Feeds SelectCountryCode items to the CleverHeaderAdapter list. Each row is a CountryItemView
 * wrapped in a CountryItemViewHolder, and binding hands the item at that position to the holder.
 */
package com.selmetix.login.ui.country.ui

import android.content.Context
import android.view.ViewGroup
import login.country.adapter.CountryItemViewHolder
import app.login.holder.SimpleHolder
import app.login.click.setSize
import com.selmetix.login.ui.country.data.SelectCountryCode
import com.selmetix.login.ui.country.ui.clever.CleverHeaderAdapter

// 国家区号选择适配器
class CountryAdapter(ctx: Context) : CleverHeaderAdapter<SelectCountryCode>(ctx) {

    /**
     * The row id is the country data's id widened to Long, so two items with the same id share an
     * id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).data.id.toLong()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SimpleHolder<*> {
        // Passes -1 and -2 to setSize, which are Android's MATCH_PARENT and WRAP_CONTENT values.
        return CountryItemViewHolder(CountryItemView(mContext).apply { setSize(-1, -2) })
    }

    /**
     * The safe cast skips holders of any other type without binding them.
     */
    override fun onBindItemViewHolder(holder: SimpleHolder<*>?, position: Int) {
        (holder as? CountryItemViewHolder)?.bindData(getItem(position))
    }


}
