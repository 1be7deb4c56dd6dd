/*
 * Checkbox row item whose init sets view type 2, the checkbox layout and a mapper that builds a
 * CheckItemViewHolder from the inflated view.
 */
package login.hide.list

import android.view.View
import app.callback.Mapper
import app.login.res.LayoutRes

/**
 * 勾选选项
 */
open class CheckItem : SelectableItem() {
	init {
		viewType = 2
		layoutId = LayoutRes.login_layout_hide_item_checbox
		viewHolderProvider  = Mapper{createCheckViewHolder(it)}
	}
	companion object{
		@JvmStatic
		fun createCheckViewHolder(view: View):ItemViewHolder{
			return CheckItemViewHolder(view)
		}
	}
}
