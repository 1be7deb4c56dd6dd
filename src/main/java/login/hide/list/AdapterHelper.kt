package login.hide.list

/**
 * Relays row events from view holders back to the owning adapter.
 */
interface AdapterHelper {
	/**
	 * 选择组列表中显示隐藏
	 * @param: position
	 * @param: item the item being toggled
	 */
	fun onItemToggled(position: Int,item:ListItem)

	/**
	 * 在某个组列表中选择不同的项
	 *
	 * @param: position
	 * @sets: the new data item that is selected among a [GroupItem] in the list
	 */
	fun onItemChanged(position: Int,item: ListItem)
}
