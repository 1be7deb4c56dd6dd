/*
 * Lets a module supply its initializer class, theme ids per style, database helper and content
 * tabs, each of which may be null.
 */
package com.selmetix.init.config

import com.selmetix.init.iface.IData
import com.selmetix.init.iface.Initializer

interface IModuleProvider : IData {
    val initializerClass: Class<out Initializer>?
    fun getThemeId(themeType: CommonValue.StyleType): Int?
    val moduleDbHelper: IModuleDbHelper?
    val contentProxyGroup: List<ContentFragmentProxy>?
}
