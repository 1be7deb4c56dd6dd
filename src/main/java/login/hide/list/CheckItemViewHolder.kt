/*
 * Binds a CheckItem to its checkbox row and routes check changes. Items that belong to a group go
 * through onGroupCheckChanged: in groups of view type 10, checking one child leaves only that
 * child checked and reports onItemChanged to the adapter helper, while other groups report
 * onItemToggled. Items without a group go through onItemCheckChanged, which only stores the new
 * state before notifying the listener. The helper is lateinit, so it must be set before a grouped
 * item's box is toggled.
 */
package login.hide.list

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import app.login.res.IdRes

/**
 * 入参 rootView 代表一个完整的布局
 */
class CheckItemViewHolder(rootView: View) :
    ItemViewHolder(rootView) {
    val contentView:View = rootView
    override fun bind(position:Int, item: ListItem) {
        if (item !is CheckItem) return
        contentView.findViewById<TextView>(IdRes.item_txt).text = item.title //获取到名称 并展示
        //给复选框进行直观展示
        val mCheckBox = contentView.findViewById<CheckBox>(IdRes.checkbox_item)
        // The listener is cleared first so that setting isChecked on a recycled row cannot fire
        // the listener left by the previous item.
        mCheckBox.setOnCheckedChangeListener(null) //防止添加监听时的回调误触
        mCheckBox.isChecked = item.isChecked //设置选中状态
        //根据属性，决定是绑定在子列表上面还是直接绑定在父列表上
        if (item.group != null) {
            // If the group has no click listener, or its provider yields null, bind returns with
            // the listener still cleared, so toggling changes only the box on screen.
            item.group?.clickListener?.let{
                //二级列表的勾选事件
                val listener = item.group?.clickListener!!.get() ?: return
                //为勾选设置监听器
                mCheckBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> onGroupCheckChanged(item, this@CheckItemViewHolder, position, listener, buttonView!!, isChecked) })
            }
        } else {
            //一级列表的勾选变更事件
            item.clickListener?.let{
                val listener = item.clickListener!!.get() ?: return
                //为一级列表勾选设置监听
                mCheckBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> onItemCheckChanged(item, listener, buttonView!!, isChecked) })
            }
        }
    }
    companion object{
        /**
         * 若勾选组件不是一级组件，而是二级组件
         * viewType 为 10 的组中子组件只能是单选
         */
        fun onGroupCheckChanged(
            data: ListItem,
            holder: CheckItemViewHolder,
            position: Int,
            listener: OnItemClickListener,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            val checkItem = data as CheckItem //转换为勾选项
            //单选组：勾选当前项时只保留当前项被选中
            if (checkItem.group!!.viewType == 10) {
                if (isChecked) {
                    checkItem.isChecked =
                        true //true表示被选中了
                    // Radio behaviour: each child ends up checked only if its key equals the
                    // checked item's key. For example, with children a, b and c, checking b leaves
                    // only b true; children that share that key all stay checked.
                    checkItem.group!!.children.map { item: SelectableItem ->
                        item.isChecked = item.key == data.key
                    }
                    holder.helper.onItemChanged(position, data) //该子项已经被勾选的话则改变项
                    listener.onItemClick(buttonView, data) //触发点击
                }
                else {
                    //当未勾选
                    holder.helper.onItemChanged(position, data)
                }
            } else {
                //非单选组
                holder.helper.onItemToggled(position, data)
                // Non-radio groups do not update isChecked here; the helper's onItemToggled
                // receives the row instead.
                listener.onItemClick(buttonView, data)
            }
        }

        /**
         * 一级列表项的勾选变更
         * @param data 一级列表项
         * @param isChecked 当前列表项是否被选中
         */
        private fun onItemCheckChanged(
            data: ListItem,
            listener: OnItemClickListener,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            //更新该项的选中状态
            (data as CheckItem).isChecked = isChecked
            listener.onItemClick(buttonView, data) //触发点击
        }
    }

}
