package login.hide.list

import android.view.View
import android.widget.TextView
import app.login.res.IdRes

/**
 * Displays a given [ListItem] as part of the list
 * In this case [GroupItem], which is actually a plain text message row
 * GroupItem is a 1 level non-elgibile item with no action to display
 */
class GroupItemViewHolder(rootView: View) :
	ItemViewHolder(rootView) {
	val contentView:View = rootView
	override fun bind(position: Int, item: ListItem) {
		// Only the title is bound, so any ListItem can be shown here without a type check.
		contentView.findViewById<TextView>(IdRes.item_txt).text = item.title
	}
}
