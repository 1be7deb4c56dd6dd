/*
 * Callback that receives the clicked view and its list item, which may be null.
 */
package login.hide.list

import android.view.View

/**
 * 监听列表项单击状态的监听器接口
 */
interface OnItemClickListener {
	fun onItemClick(v: View, item: ListItem?)
}
