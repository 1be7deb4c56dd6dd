package login.hide.list

import android.view.View
import app.callback.Mapper
import app.jump.value.Provider

/**
 * 账户可能会对应一级列表
 * 选择隐藏的账户号码是二级列表
 * 可能有二级账户
 * This class is used for building specific elements for a single row item in [RecyclerView]
 * The data items must extend this list and have an associated [ItemViewHolder] subclass
 * that knows how to bind(see [ItemViewHolder.bind]) the data
 */
open class ListItem {
	/**
	 * Row kind: 2 is a check row and 10 or 11 a group. Subclasses set it in init, and 0 stays for
	 * plain items.
	 */
	var viewType = 0
	var clickListener:Provider<OnItemClickListener>? = null
	var layoutId = 0
	/**
	 * Must be assigned before the holder is created. Subclasses do this in init.
	 */
	lateinit var viewHolderProvider: Mapper<View, ItemViewHolder>
	var key =""
	var title:CharSequence? = null
}
