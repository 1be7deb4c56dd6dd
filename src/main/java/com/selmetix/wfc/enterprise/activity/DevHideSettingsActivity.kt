/*
 * Adds a developer settings screen with one group that switches the shotFlag value held in
 * ShotFlagStore. buildItems lists two check items keyed "1" and "0". The group's click listener
 * writes the tapped item's key back into the store and shows a toast.
 */
package com.selmetix.wfc.enterprise.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.selmetix.login.hidesettings.HideSettingsActivity
import app.contacts.ShotFlagStore
import app.jump.value.Provider
import login.hide.list.CheckItem
import login.hide.list.GroupItem
import login.hide.list.ListItem
import login.hide.list.OnItemClickListener

class DevHideSettingsActivity : HideSettingsActivity() {
    companion object {
        @JvmStatic
        fun createClickListener(): OnItemClickListener =
            object : OnItemClickListener {
                override fun onItemClick(view: View, item: ListItem?) {
                    // The key is parsed as an Int, so a non-numeric key throws. Any key other than
                    // "1" shows the second toast, while its raw value is still stored.
                    ShotFlagStore.shotFlag = item!!.key.toInt()
                    if (item.key.toInt() == 1) {
                        ToastUtils.showShort("已启用防截屏")
                    } else {
                        ToastUtils.showShort("已禁用防截屏")
                    }
                }
            }
    }
    override fun buildItems(): MutableList<ListItem> {
        val groupItem = GroupItem()
        groupItem.title = "防截屏"
        groupItem.clickListener = Provider { createClickListener() }
        val enableCheck = CheckItem()
        enableCheck.title = "启用"
        enableCheck.key = "1"
        // If shotFlag holds a value other than 0 or 1, neither item starts checked.
        enableCheck.isChecked = ShotFlagStore.shotFlag == 1
        groupItem.addChild(enableCheck)
        val unableCheck = CheckItem()
        unableCheck.title = "禁用"
        unableCheck.key = "0"
        unableCheck.isChecked = ShotFlagStore.shotFlag == 0
        groupItem.addChild(unableCheck)
        return arrayListOf<ListItem>(groupItem)
    }

}
