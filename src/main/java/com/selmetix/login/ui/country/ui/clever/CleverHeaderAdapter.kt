package com.selmetix.login.ui.country.ui.clever

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.login.holder.ItemClickListener
import app.login.holder.SimpleHolder

/**
 * 列表适配器：保存数据，创建的每个 holder 接上条目点击监听
 */
abstract class CleverHeaderAdapter<T>(protected val mContext: Context) : RecyclerView.Adapter<SimpleHolder<*>>() {

    private val items = ArrayList<T>()
    private var itemClickListener: ItemClickListener? = null

    fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleHolder<*> {
        val holder = onCreateItemViewHolder(parent, viewType)
        holder.setItemListener(itemClickListener, false)
        return holder
    }

    override fun onBindViewHolder(holder: SimpleHolder<*>, position: Int) {
        onBindItemViewHolder(holder, position)
    }

    abstract fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SimpleHolder<*>

    abstract fun onBindItemViewHolder(holder: SimpleHolder<*>?, position: Int)
}
