/*
 * Plain data record pairing an id and description with a mutable record count.
 */
package com.selmetix.eagle.useraction

import com.selmetix.init.iface.IData

open class UserActionItem(val id: String, val description: String, var recordSum: Int) : IData
