/*
 * Per-account map of string values stamped with the day it was saved, stored as JSON in LiteCache
 * under "AccountDataCache-" plus the account id, so account 42 uses "AccountDataCache-42".
 * saveCache stamps the date before serializing, and after a load isOutDate compares that stamp
 * with today's.
 */
package com.selmetix.sky.login.plug

import app.util.StringUtils
import app.util.DateUtil
import app.util.JsonUtil
import com.alibaba.fastjson.annotation.JSONField
import com.selmetix.init.iface.IData
import com.selmetix.util.LiteCache

class AccountDataCache : IData{

    companion object {
        const val OVERSEALOGINLIMIT = "OVERSEALOGINLIMIT"

        const val ISBUY = "IsBuy"

        const val ACCOUNT_STAGE = "AccountStage"

        private val ACCOUNT_KEYS = arrayOf(OVERSEALOGINLIMIT, ISBUY, ACCOUNT_STAGE)

        /**
         * Returns the shared array itself, not a copy.
         */
        fun getAccountKeys(): Array<String> {
            return ACCOUNT_KEYS
        }

        /**
         * The result is nullable, so callers must handle a missing or unparsed entry.
         */
        fun loadCache(accountId: Int): AccountDataCache? {
            val cacheString = LiteCache.getCache("AccountDataCache-$accountId")
            return JsonUtil.fromJson(cacheString, AccountDataCache::class.java)
        }

        fun saveCache(accountId: Int, cache: AccountDataCache) {
            cache.updateDate()
            val string = JsonUtil.toJson(cache)
            LiteCache.saveCache("AccountDataCache-$accountId", string)
        }
    }

    @JSONField(name = "saveDate")
    var saveDate: String = ""

    @JSONField(name = "accountDateMap")
    var accountDateMap: MutableMap<String, String> = mutableMapOf()


    /**
     * Subset check: it is true only when every key of newCache exists here with an equal value, so
     * extra keys here are ignored and an empty newCache gives true.
     */
    fun equalsValue(newCache: AccountDataCache): Boolean {
        val rawOutDataMap = newCache.accountDateMap
        val accountValueMap = mutableMapOf<String, String>()
        for (en in rawOutDataMap) {
            if (!accountDateMap.containsKey(en.key)) {
                return false
            }
            val origin = accountDateMap[en.key]
            if (!StringUtils.isEqual(origin, en.value)) {
                return false
            }
            accountValueMap[en.key] = en.value
        }
        return true
    }

    fun getValue(key: String): String? {
        return accountDateMap[key]
    }

    /**
     * True whenever the current date stamp differs from saveDate, for example for a cache saved on
     * an earlier day.
     */
    fun isOutDate(): Boolean {
        return !StringUtils.isEqual(DateUtil.getDateStamp(), saveDate)
    }

    fun updateDate() {
        saveDate = DateUtil.getDateStamp()
    }

    override fun toString(): String {
        return accountDateMap.toString()
    }

}
