/*
 * Gives the keys for LiveDataBus's EnumMap; since no constants are declared, that map can hold no
 * entries.
 */
package com.selmetix.base.livedatabus

@Deprecated(message = "不完整")
enum class LiveDataKey {

}
