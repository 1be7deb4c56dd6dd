/*
 * Exposes one shared multilingual request cache of 300 entries; init loads stored entries.
 */
package com.selmetix.shell.h5hook.cache

object H5Cache {
    @JvmField
    val REQUEST_CACHE = H5LruCache(300, true)

    fun init() {
        REQUEST_CACHE.initData()
    }
}
