package login.hide.list

import android.view.View
import app.callback.Mapper
import app.login.res.LayoutRes

/**
 * 文本选项需要折叠和展示
 */
open class GroupItem @JvmOverloads constructor(
	viewType:Int = 10):ListItem() {
	/**
	 * viewType defaults to 10, which CheckItemViewHolder treats as a single-select group.
	 */
	init {
		// 只接受 10 和 11，其余取值保持默认的 viewType
		if (viewType == 10 || viewType == 11) {
			this.viewType = viewType
		}
		this.layoutId = LayoutRes.login_layout_hide_item_txt_group
		this.viewHolderProvider = Mapper { view: View -> createGroupViewHolder(view)}
	}
	val children: MutableList<SelectableItem> = ArrayList()
	/**
	 * Helper method to add an item only if it currently doesn't exist in the children
	 * @param childItem the item to be added
	 */
	fun addChild(childItem: SelectableItem) {
		// A child already in the list is skipped, and its group link is left as is.
		if (!children.contains(childItem)) {
			// Setting group routes the child's check events through this group's listener instead
			// of its own.
			childItem.group = this
			children.add(childItem)
		}
	}
	companion object{
		@JvmStatic
		fun createGroupViewHolder(view: View): ItemViewHolder {
			return GroupItemViewHolder(view)
		}
	}
}
