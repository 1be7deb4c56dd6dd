/*
 * Describes one content tab: its key, its name, a fragment factory, an icon per type and an
 * intercept check.
 */
package com.selmetix.init.config

import androidx.fragment.app.Fragment
import com.selmetix.init.iface.IData

interface ContentFragmentProxy : IData {
    val tabKey: String
    val tabName: String
    fun createContentFragment(): Fragment

    fun getDrawableId(type: Int): Int

    fun intercept(): Boolean
}
