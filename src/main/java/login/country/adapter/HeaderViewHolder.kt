package login.country.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/* 国家选择列表吸顶 Header 的 ViewHolder */
class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v)
