/*
 * Builds a settings screen as a vertical stack of inflated item views, keeping each item and its
 * view holder in two parallel lists whose index is the position given to bind. A subclass supplies
 * the items through buildItems, and a group is followed directly by its children. Change callbacks
 * from holders use locateItem to find the owning group and rebind all of its children.
 */
package com.selmetix.login.hidesettings

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.login.res.IdRes
import app.login.res.LayoutRes
import login.hide.list.AdapterHelper
import login.hide.list.GroupItem
import login.hide.list.ItemViewHolder
import login.hide.list.ListItem
import login.hide.list.SelectableItem

abstract class HideSettingsActivity : FragmentActivity(), AdapterHelper {

    /**
     * Kept index-aligned with items, so holders[position] is the holder that was bound at that
     * position.
     */
    private val holders = mutableListOf<ItemViewHolder>()
    private val items = mutableListOf<ListItem>()
    lateinit var content_view: LinearLayout

    open fun onGroupViewAdded(parentView: LinearLayout) {}
    open fun onSectionEnd(parentView: LinearLayout) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.logo_activity_hide_settings)
        content_view = findViewById(IdRes.content_view)

        val itemList = buildItems()
        for (item in itemList) {
            addItem(item)

            // Children are added right after their group, which locateItem and onItemChanged rely
            // on; onGroupViewAdded fires once per child and onSectionEnd once per top-level item.
            if (item is GroupItem) {
                for (child in item.children) {
                    addItem(child)
                    onGroupViewAdded(content_view)
                }
            }

            onSectionEnd(content_view)
        }
    }

    override fun onItemChanged(position: Int, item: ListItem) {
        val pair = locateItem(position, item)
        val changedItem = pair.second
        if (changedItem is GroupItem) {
            for ((i, child) in changedItem.children.withIndex()) {
                // Children sit at group index + 1 + i: a group at 3 with two children rebinds
                // holders 4 and 5, and the group row itself is not rebound.
                val index = i + pair.first + 1
                val holder = holders[index]
                holder.bind(index, child)
            }
        } else {
            val holder = holders[position]
            holder.bind(position, item)
        }
    }

    override fun onItemToggled(position: Int, item: ListItem) {
        val holder = holders[position]
        holder.bind(position, item)
    }

    open fun locateItem(position: Int, item: ListItem): Pair<Int, ListItem> {
        if (item is SelectableItem) {
            val group = item.group
            for ((index, parent) in items.withIndex()) {
                // Matches when the group's child span covers the position: a group at 3 with 2
                // children matches positions 4 and 5 but not 3 or 6.
                if (parent.key == group?.key && parent is GroupItem
                    && index < position && index + parent.children.size >= position
                ) {
                    return index to parent
                }
            }
        }
        return position to item
    }

    fun addItem(item: ListItem) {
        val view = LayoutInflater.from(this).inflate(item.layoutId, null) ?: return
        content_view.addView(view)
        val holder = item.viewHolderProvider.apply(view) as ItemViewHolder
        items.add(item)
        holders.add(holder)
        val itemPosition = items.size - 1
        // The helper is set before bind so that the holder can already call back into this
        // activity while binding.
        holder.helper = this
        holder.bind(itemPosition, item)
    }

    abstract fun buildItems(): MutableList<ListItem>
}
