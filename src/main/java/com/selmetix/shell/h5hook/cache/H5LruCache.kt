/*
 * Caches request results in an in-memory map backed by MMKV storage, keyed by strings that get a
 * language suffix when multilingual. Reads check memory first, then load a stored JSON entry if it
 * is younger than the allowed age, copying it into memory. put writes to both stores, putToMemory
 * only to memory, and remove clears both. Memory access is synchronized on the map, and once the
 * map reaches maxSize it is cleared entirely before the next insert.
 */
package com.selmetix.shell.h5hook.cache

import app.util.JsonUtil
import app.util.ThreadHelper
import com.tencent.mmkv.MMKV
import app.pinyin.LanguageUtils

class H5LruCache constructor(val maxSize: Int, val isMultilingual: Boolean) {
    /**
     * Seven days in milliseconds, the age limit used when loading stored entries in initData.
     */
    private val MAX_LOCAL_SAVE_TIME: Long = 7 * 24 * 60 * 60 * 1000
    /**
     * Default age limit of 30 minutes used by get(key).
     */
    val PRE_TIME = 30 * 60 * 1000L
    val mCacheMap = LinkedHashMap<String, RequestCacheObject>()
    private var isInitialized = false

    var mmkv: MMKV? = null

    init {
        try {
            mmkv = MMKV.mmkvWithID("news-db")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    operator fun contains(key: String): Boolean {
        return transformKey(key).let {
            // No age check here, so this can be true while get returns null for an expired stored
            // entry.
            mCacheMap.containsKey(it) || mmkv?.containsKey(it) == true
        }
    }

    private fun queryFromDbCache(
        key: String,
        currentTimeMillis: Long,
        preTime: Long
    ): RequestCacheObject? {
        val json = mmkv?.getString(key, null) ?: return null
        val dbValue = JsonUtil.fromJson(json, RequestCacheObject::class.java)

        // Keeps an entry only if it has bytes and its timestamp lies within preTime of now; with
        // PRE_TIME, an entry stored 31 minutes ago is rejected.
        if (dbValue?.bytes != null
            && dbValue.timestamp > currentTimeMillis - preTime
        ) {
            return dbValue
        }
        // Expired or unreadable entries are dropped from storage
        mmkv?.removeValueForKey(key)
        return null
    }

    operator fun get(key: String): RequestCacheObject? {
        return get(key, PRE_TIME)
    }

    fun initData() {
        if (isInitialized)
            return
        // isInitialized is set only inside this block, after the scan finishes.
        ThreadHelper.runOnLoop {
            val currentTimeMillis = System.currentTimeMillis()
            val keys = mmkv?.allKeys()
            synchronized(mCacheMap) {
                keys?.forEach {
                    // The scan also deletes from storage every entry older than seven days or
                    // unreadable.
                    queryFromDbCache(it, currentTimeMillis, MAX_LOCAL_SAVE_TIME)?.let { cache ->
                        if (mCacheMap.size <= maxSize / 2) {
                            mCacheMap[it] = cache
                        }
                    }
                }
            }
            isInitialized = true
        }
    }

    /**
     * before is used as a maximum age in milliseconds; an entry already in memory counts whatever
     * its age.
     */
    fun isActiveAtTime(key: String, before: Long): Boolean {
        transformKey(key).let {
            synchronized(mCacheMap) {
                var value = mCacheMap[it]
                if (value == null) {
                    value = queryFromDbCache(it, System.currentTimeMillis(), before)?.also { cache ->
                        mCacheMap[it] = cache
                    }
                }
                return value != null
            }
        }
    }

    operator fun get(key: String, timeout: Long): RequestCacheObject? {
        return transformKey(key).let {
            synchronized(mCacheMap) {
                var value = mCacheMap[it]
                if (value == null) {
                    // Only stored entries are age-checked; a value already in memory is returned
                    // however old it is.
                    value = queryFromDbCache(it, System.currentTimeMillis(), timeout)?.also { cache ->
                        mCacheMap[it] = cache
                    }
                }
                return@get value
            }
        }
    }

    fun put(key: String, value: RequestCacheObject) {
        // Runs before inserting, so reaching maxSize empties memory first while stored entries
        // stay in MMKV.
        trimToSize()
        transformKey(key).let {
            synchronized(mCacheMap) {
                mCacheMap[it] = value
                saveToCacheDb(it, value)
            }
        }
    }

    fun putToMemory(key: String, value: RequestCacheObject) {
        trimToSize()
        transformKey(key).let {
            synchronized(mCacheMap) {
                mCacheMap[it] = value
            }
        }
    }

    fun remove(key: String) {
        transformKey(key).let {
            synchronized(mCacheMap) {
                mCacheMap.remove(it)
                removeCacheDb(it)
            }
        }
    }

    private fun removeCacheDb(key: String) {
        mmkv?.removeValueForKey(key)
    }

    private fun saveToCacheDb(key: String, value: RequestCacheObject) {
        mmkv?.putString(key, JsonUtil.toJson(value))?.commit()
    }

    private fun trimToSize() {
        if (mCacheMap.size >= maxSize) {
            synchronized(mCacheMap) {
                mCacheMap.clear()
            }
        }
    }

    fun transformKey(key: String): String {
        // Appends &lan=cn or &lan=en from the current language unless the key already has it;
        // "a?x=1" becomes "a?x=1&lan=en" outside simplified Chinese.
        return if (isMultilingual && !key.contains("&lan=")) {
            "${key}&lan=${if (LanguageUtils.isSimplifiedChinese()) "cn" else "en"}"
        } else key
    }
}
