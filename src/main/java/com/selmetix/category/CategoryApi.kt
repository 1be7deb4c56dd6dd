/*
 * Resolves instrument category records by code from an in-memory cache. The first lookup fills
 * that cache from the local database, and later misses are fetched remotely. lookupCategory and
 * getCategoryType read the cache and, on a miss, queue a task on the shared handler.
 * fetchCategories sends a batch request whose response listener receives this instance with the
 * code set and maps; processResponse then caches and persists ordinary records and returns special
 * ones. queryDebtTypes and queryCreditTypes suspend on a report request and each returns a success
 * flag plus a code-to-record map, which updateTypes merges into the records only when both
 * succeeded.
 */
package com.selmetix.category

import android.text.TextUtils
import app.category.CategoryHandler
import app.category.CategoryTask
import app.category.cache.CategoryCache
import app.core.category.listener.callback.CategoryListener
import sky.codec.CallbackData
import app.sky.listener.SkyResultListener
import app.quote.util.ContractCodes
import app.util.JsonUtil
import app.util.ThreadHelper
import com.selmetix.db.CommDao
import com.selmetix.log.log1.Logger
import com.selmetix.sky.business.SkyFund
import com.selmetix.sky.business.category.CategoryBo
import com.selmetix.sky.business.category.CategoryResponse
import com.selmetix.sky.business.category.ICategory
import com.selmetix.sky.business.model.CategoryData
import com.selmetix.sky.protocol.processor.InterfaceFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Reached through getInstance, so the initialized flag, the handler's task queue and the cache it
 * writes to are shared by every caller using it.
 */
class CategoryApi {

    /**
     * Set before the database load is scheduled, so only the first lookup triggers initMap; later
     * lookups read the cache directly even while that load is still running.
     */
    private var initialized = false;

    companion object {

        /**
         * The holder object is initialized on first access, so the single instance is created
         * lazily when getInstance is first called.
         */
        fun getInstance(): CategoryApi {
            return InstanceHolder.instance
        }

        private object InstanceHolder {
            val instance = CategoryApi()
        }
    }

    /**
     * Owns the pendingTasks queue that lookupCategory appends to and the requestNext call that
     * works through it.
     */
    private val handler: CategoryHandler

    init {
        handler = CategoryHandler()
    }

    /**
     * Suspends until DebtTypeCallback resumes it. The first element is false on a request error
     * and true on data, and the map holds only records whose debt type was resolved, keyed by
     * code.
     */
    internal suspend fun queryDebtTypes(debtList: List<CategoryData>): Pair<Boolean, HashMap<String, CategoryData>> {
        return suspendCoroutine { continuation ->
            val sb = StringBuffer()
            // Joins codes with commas and no trailing separator, e.g. codes A and B give
            // WSS('A,B','b_info_inwardtype'); an empty list yields an empty code string.
            debtList.forEachIndexed { index, data ->
                sb.append(data.windCode)
                if (index != debtList.size - 1) {
                    sb.append(",")
                }
            }
            val sql =
                String.format("WSS('%s','b_info_inwardtype')", sb.toString())
            // The continuation goes only to the callback, so this coroutine stays suspended until
            // one of the callback's two methods runs.
            SkyFund.sendLongReport(
                sql,
                "",
                false,
                null,
                DebtTypeCallback(continuation, debtList)
            )
        }
    }


    /**
     * Same request shape as queryDebtTypes but for the other field; records are matched in
     * CreditTypeCallback, and only those given a non-empty credit type appear in the map.
     */
    internal suspend fun queryCreditTypes(debtList: List<CategoryData>): Pair<Boolean, HashMap<String, CategoryData>> {
        return suspendCoroutine { continuation ->
            val sb = StringBuffer()
            debtList.forEachIndexed { index, data ->
                sb.append(data.windCode)
                if (index != debtList.size - 1) {
                    sb.append(",")
                }
            }
            val sql = String.format("WSS('%s','b_info_windl1type')", sb.toString())//历史信用类型
            SkyFund.sendLongReport(
                sql,
                "",
                false,
                null,
                CreditTypeCallback(continuation, debtList)
            )
        }
    }

    /**
     * Returns a cached record or null. A miss is not answered synchronously: the code is queued
     * for a remote fetch, and a later call may find it once the handler has filled the cache. A
     * null code returns null without queuing but still triggers initialization.
     */
    fun lookupCategory(windCode: String?): CategoryData? {
        ensureInitialized(windCode)
        if (null != windCode) {
            // Uppercased so the key matches the uppercase codes that sortCategories writes to the
            // cache.
            val code = windCode.uppercase();
            val data = CategoryCache.getCategory(code)
            if (null != data) {
                return data;
            }
            // 未缓存的品种排队请求
            handler.pendingTasks.add(CategoryTask(mutableListOf(code), HashMap(), HashMap(), null, null))
            handler.requestNext()
        }
        return null;
    }

    /**
     * Returns -99 for a null code and for any cache miss, including the first lookup of a code,
     * which also queues its fetch.
     */
    fun getCategoryType(windCode: String?): Int {
        var categoryType = -99;
        if (null != windCode) {
            val code = windCode.uppercase();
            val data = lookupCategory(code)
            if (null != data) {
                categoryType = data.type;
            }
        }
        return categoryType;
    }

    /**
     * The parameter is not read; the check-and-set runs once per instance, and the load itself
     * runs off the calling thread.
     */
    private fun ensureInitialized(windCode: String?) {
        if (!initialized) {
            initialized = true
            ThreadHelper.runAsync { initMap() }
        }
    }

    /**
     * When 299 or fewer rows exist, every row is loaded in pages of 100 plus a remainder, e.g. 250
     * rows give offsets 0 and 100 with 100 each and offset 200 with 50. From 300 rows on,
     * batchCount exceeds 2 and only offsets 0 and 100 are cached.
     */
    private fun initMap() {
        Logger.getInstance().logInfo("CategoryHandler", "[info] initMap");
        val totalCount: Long =
            CommDao.getInstance().queryCount(null, CategoryData::class.java);
        Logger.getInstance().logInfo("CategoryHandler", "[info] totalCount:$totalCount");
        val maxSize = 100L
        var batchCount = totalCount / maxSize
        val lastCacheSize = totalCount % maxSize
        if (batchCount > 2) {
            for (i in 0 until 2) {
                cacheBatch(maxSize, (i * maxSize).toLong())
            }
        } else {
            if (batchCount > 0) {
                for (i in 0 until batchCount) {
                    cacheBatch(maxSize, (i * maxSize).toLong())
                }
            }
            if (lastCacheSize > 0L) {
                cacheBatch(lastCacheSize, (batchCount * maxSize))
            }
        }
    }

    /**
     * Returns false and changes nothing unless both lookups succeeded; otherwise returns true,
     * even for an empty list.
     */
    internal fun updateTypes(
        originalDataList: List<CategoryData>,
        debtTypes: Pair<Boolean, HashMap<String, CategoryData>>,
        creditTypes: Pair<Boolean, HashMap<String, CategoryData>>
    ): Boolean {
        if (debtTypes.first && creditTypes.first) {
            if (originalDataList.isNotEmpty()) {
                for (category in originalDataList) {
                    // modifyTime is stamped before the null-code check, so records without a code
                    // are not cached but are still persisted below with the new time.
                    category.modifyTime = System.currentTimeMillis();
                    var windCode =
                        category.windCode ?: continue

                    // A missing entry leaves that field untouched, so a record absent from one map
                    // keeps its previous value for that type.
                    val debtCategory = debtTypes.second[windCode]
                    val creditCategory = creditTypes.second[windCode]

                    if (null != debtCategory) {
                        category.debtType = debtCategory.debtType;
                    }
                    if (null != creditCategory) {
                        category.creditDebtType = creditCategory.creditDebtType;
                    }
                    CategoryCache.putCategory(windCode, category);
                }
                // All records are written in one call, after the cache has been updated.
                CommDao.getInstance()
                    .createOrUpdateAll(originalDataList.toList(), CategoryData::class.java);
            }
            return true;
        }
        return false;
    }

    /**
     * Placeholder with empty text fields and zero status and modify time. processResponse caches
     * it for requested codes that the response did not return, but does not persist it.
     */
    fun defaultCategory(windCode: String): CategoryData {
        val data = CategoryData()
        data.windCode = windCode;
        data.cName = "";
        data.sectorType = "";
        data.eName = "";//英文全名
        data.listStatus = 0;
        data.tradeTime = "";
        data.catalog = "0|0|0|0|0|-99"
        data.tradeCurrency = ""//交易货币
        data.MPM = "";//最小报价单位
        data.modifyTime = 0;
        data.debtType = -99;
        return data;
    }

    // 特殊资产类型，不直接缓存
    private fun isSpecialType(type: Int): Boolean {
        // A type is special if ContractCodes flags it or it equals either listed value; such
        // records bypass the cache and database in sortCategories.
        return ContractCodes.isFlagType(type) || -7 == type || 26 == type;
    }

    /**
     * Uppercases each code in place and records it in windCodeSet whatever its type, so special
     * records still count as returned. Only ordinary records are timestamped, cached and added to
     * assetList, and a null source list adds nothing.
     */
    private fun sortCategories(
        assetList: MutableList<CategoryData>,
        specialAssetList: MutableList<CategoryData>,
        windCodeSet: HashSet<String>,
        sourceList: List<CategoryData>?
    ) {
        sourceList?.forEach { data ->
            data.windCode = data.windCode?.uppercase()
            data.windCode?.let { windCodeSet.add(it) }
            if (isSpecialType(data.type)) {
                specialAssetList.add(data)
            } else {
                data.modifyTime = System.currentTimeMillis()
                data.windCode?.let { CategoryCache.putCategory(it, data) }
                assetList.add(data)
            }
        }
    }

    // 处理成功请求
    internal fun processResponse(
        windCodeSet: HashSet<String>,
        success: CategoryResponse?
    ): List<CategoryData> {
        // 存储需要缓存的普通资产
        val assetList = ArrayList<CategoryData>()
        // 存储需要缓存的科创、北交、港股资产
        val specialAssetList = ArrayList<CategoryData>()

        // Collects the uppercase codes found in any of the three lists, to compare with the
        // requested set below.
        val hashSet = hashSetOf<String>()

        // 分类问题处理
        success?.let {
            // Add, modify and remove entries are handled identically, so ordinary entries from the
            // remove list are also cached and persisted.
            sortCategories(assetList, specialAssetList, hashSet, it.addList_WindcodeData)
            sortCategories(assetList, specialAssetList, hashSet, it.modifyList_WindcodeData)
            sortCategories(assetList, specialAssetList, hashSet, it.removeList_WindcodeData)
        }

        // 确保没有循环都存在内存中
        windCodeSet.forEach { code ->
            if (!hashSet.contains(code)) {
                Logger.getInstance().logInfo("CategoryHandler", "[error] getDefaultCategory:$code")
                // A requested code that is missing from the response, or differs only in case,
                // gets a placeholder, so later lookups hit the cache instead of queuing another
                // fetch.
                val defaultCategory = defaultCategory(code)
                CategoryCache.putCategory(code, defaultCategory)
            }
        }

        // 消息持久化存储
        CommDao.getInstance().createOrUpdateAll(assetList.toList(), CategoryData::class.java)
        // 返回特殊资产
        return specialAssetList
    }

    /**
     * Reads one page at the given count and offset, passing modifyTime and false as the DAO's
     * ordering arguments, and caches each row under its stored code. Null rows and rows without a
     * code are skipped.
     */
    private fun cacheBatch(queryCount: Long, queryOffset: Long) {
        val dataList = CommDao.getInstance()
            .queryByLimit(CategoryData::class.java, queryCount, queryOffset, "modifyTime", false)
        if (null != dataList) {
            Logger.getInstance().logInfo("CategoryHandler", "[info] queryByLimit:" + dataList.size);
            for (categoryData in dataList) {
                if (null == categoryData) continue
                var windCode = categoryData.windCode ?: continue
                CategoryCache.putCategory(windCode, categoryData);
            }
        }
    }

    /**
     * The response listener receives this instance, the code set, the caller's listener and both
     * maps, so completion handling happens there rather than here.
     */
    private fun requestCategory(
        windCodeSet: HashSet<String>,
        existCategory: MutableMap<String, CategoryData>,
        expiredCategory: Map<String, CategoryData>,
        listener: CategoryListener?
    ) {
        Logger.getInstance().logInfo(
            "CategoryHandler",
            "[info] requestCategory:" + JsonUtil.toJson(windCodeSet)
        );
        val response =
            InterfaceFactory.getInterface(
                ICategory::class.java,
                CategoryBo::class.java,
                null
            )
        // The array follows the HashSet's iteration order, not the order in which codes were
        // added.
        var symbolList = windCodeSet.toTypedArray()
        response.queryCategory(
            symbolList,
            CategoryResponseListener(
                this,
                windCodeSet,
                listener,
                existCategory,
                expiredCategory
            )
        )
    }

    /**
     * 下载品种信息
     */
    fun fetchCategories(
        windCodeSet: HashSet<String>,
        existCategory: MutableMap<String, CategoryData>,
        expiredCategory: Map<String, CategoryData>,
        listener: CategoryListener?
    ) {
        // Public wrapper that only forwards to requestCategory.
        requestCategory(windCodeSet, existCategory, expiredCategory, listener)
    }

    /**
     * Resumes its continuation with false and an empty map on an error result, or with true and
     * the resolved records on data.
     */
    class DebtTypeCallback(
        private val continuation: Continuation<Pair<Boolean, HashMap<String, CategoryData>>>,
        private val debtList: List<CategoryData>
    ) : SkyResultListener {
        override fun onSkyResult(reqId: Int, errId: Int) {
            continuation.resume(Pair(false, HashMap()))
        }

        override fun onSkyData(data: CallbackData?) {
            //Pair（windCode,debtType）
            val debtMap = hashMapOf<String, CategoryData>()
            data?.data?.forEach {
                // Rows that are not lists or have fewer than two columns are skipped; column 0
                // holds the code and column 1 the type name.
                if (it is List<*> && it.size >= 2) {
                    val windCode = it[0] as? String?
                    val upperCode = windCode?.uppercase()
                    val fundType = it[1] as? String
                    // The type name is mapped to a code and narrowed to a byte before it is
                    // compared with -99.
                    var debtType = ContractCodes.getCategoryCode(fundType).toByte()
                    for (debt in debtList) {
                        // Compares the record's stored code, as is, with the uppercased response
                        // code, and stops at the first match.
                        if (debt.windCode == upperCode) {
                            // 无法识别的类型按默认规则推断
                            if (debtType == (-99).toByte()) {
                                debtType = ContractCodes.getBjCategoryCode(upperCode, debt)
                            }
                            // If both mappings give -99, the record is neither updated nor added
                            // to the map.
                            if (debtType != (-99).toByte()) {
                                debt.debtType = debtType.toInt()
                                debtMap[debt.windCode!!] = debt
                            }
                            break
                        }
                    }
                }
            }
            // Null data still counts as success and yields an empty map.
            continuation.resume(Pair(true, debtMap))
        }
    }

    /**
     * Same protocol as DebtTypeCallback, but the type string is stored as returned, without
     * mapping.
     */
    class CreditTypeCallback(
        private val continuation: Continuation<Pair<Boolean, HashMap<String, CategoryData>>>,
        private val creditList: List<CategoryData>
    ) : SkyResultListener {
        override fun onSkyResult(reqId: Int, errId: Int) {
            continuation.resume(Pair(false, HashMap()))
        }

        override fun onSkyData(data: CallbackData?) {
            //Pair（windCode,creditType）
            val creditMap = hashMapOf<String, CategoryData>()
            data?.data?.forEach {
                if (it is List<*> && it.size >= 2) {
                    val windCode = it[0] as? String?
                    val upperCode = windCode?.uppercase()
                    val creditType = it[1] as? String
                    // Null or empty types are skipped, so those records keep their previous credit
                    // type and are left out of the map.
                    if (!TextUtils.isEmpty(creditType)) {
                        for (debt in creditList) {
                            if (debt.windCode == upperCode) {
                                debt.creditDebtType = creditType
                                creditMap[debt.windCode!!] = debt
                                break
                            }
                        }
                    }
                }
            }
            continuation.resume(Pair(true, creditMap))
        }
    }
}
