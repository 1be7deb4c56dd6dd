/*
 * Base for checkable rows: holds the checked state and the owning group, which GroupItem.addChild
 * sets.
 */
package login.hide.list

/**
 * 所有可勾选的子选项都继承该列表
 */
abstract class SelectableItem : ListItem() {
	var isChecked = false
	var group: GroupItem? = null
}
