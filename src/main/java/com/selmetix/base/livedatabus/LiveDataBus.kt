/*
 * Declares a singleton whose single instance is built lazily under a lock and holds a map keyed by
 * LiveDataKey.
 */
package com.selmetix.base.livedatabus

import java.util.EnumMap

@Deprecated(message = "不完整")
class LiveDataBus private constructor() {


    companion object {
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiveDataBus()
        }
    }

    private val dataMap = EnumMap<LiveDataKey, Any>(LiveDataKey::class.java)


}
