package app.feature.login.page.country.adapter.sticky

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 吸顶 Header 的数据源：同一 headerId 的条目共用一个 Header，-1 表示没有 Header
 */
interface StickyHeaderAdapter<T : RecyclerView.ViewHolder> {
    fun getHeaderId(position: Int): Long

    fun onCreateHeaderViewHolder(parent: ViewGroup, position: Int): T

    fun onBindHeaderViewHolder(headerViewHolder: T, position: Int)
}
