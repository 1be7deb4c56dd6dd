/*
 * Handles the result of a category request. On success, categoryApi processes the response for the
 * requested windCodes; if no items come back, existCategory is filled from CategoryCache,
 * otherwise two type queries run in parallel on the IO dispatcher and updateTypes applies their
 * results. If the update fails, an error is thrown or the request fails, the code falls back to
 * the creditCategory entries. Each of these outcomes ends by handing existCategory to the optional
 * listener.
 */
package com.selmetix.category

import app.category.cache.CategoryCache
import app.core.category.listener.callback.CategoryListener
import app.util.JsonUtil
import com.selmetix.log.log1.Logger
import com.selmetix.sky.api.BaseHandle
import com.selmetix.sky.business.category.CategoryResponse
import com.selmetix.sky.business.model.CategoryData
import com.selmetix.sky.protocol.impl.BaseRequestObjectListener
import com.selmetix.sky.protocol.model.Error
import com.selmetix.sky.protocol.model.Token
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class CategoryResponseListener(
    private val  categoryApi: CategoryApi,
    private val windCodes:HashSet<String>,
    private val listener: CategoryListener?,
    private val existCategory: MutableMap<String, CategoryData>,
    private val creditCategory: Map<String, CategoryData>
) : BaseRequestObjectListener<CategoryResponse>() {

    /**
     * Fallback path: copies creditCategory entries into existCategory under their windCode,
     * skipping any item with a null windCode.
     */
    private fun deliverLocalCategories() {
        for (item in creditCategory.values) {
            val code = item.windCode
            if (code == null) {
                continue
            }
            existCategory[code] = item
        }
        listener?.onCategoriesLoaded(existCategory)
    }

    private fun getDebtType(debtList: List<CategoryData>) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // coroutineScope waits for both queries. If either one throws, the other is
                // cancelled and the exception reaches the catch below.
                val (debtRet, creditRet) = coroutineScope {
                    val debtDeferred = async(block = DebtTypeQuery(categoryApi, debtList))
                    val creditDeferred = async(block = CreditTypeQuery(categoryApi, debtList))
                    debtDeferred.await() to creditDeferred.await()
                }
                // Refreshed entries are read back from CategoryCache only when updateTypes reports
                // success. Codes missing from the cache keep whatever existCategory already held.
                val ret = categoryApi.updateTypes(debtList, debtRet, creditRet)
                if (ret) {
                    for (code in windCodes) {
                        val item = CategoryCache.getCategory(code)
                        if (item == null) {
                            continue
                        }
                        existCategory[code] = item
                    }
                    listener?.onCategoriesLoaded(existCategory)
                } else {
                    deliverLocalCategories()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                Logger.getInstance().logInfo("CategoryHandler", "[error] $t")
                Logger.getInstance().logThrowable(t)
                deliverLocalCategories()
            }
        }
    }

    override fun render(response: CategoryResponse) {
        Logger.getInstance().logInfo("CategoryHandler", "[info] render:${JsonUtil.toJson(response)}")
        val list = categoryApi.processResponse(windCodes, response)
        // An empty processed list skips the type queries and delivers cached categories directly
        // on the calling thread.
        if (list.size == 0) {
            for (code in windCodes) {
                val item = CategoryCache.getCategory(code)
                if (item == null) {
                    continue
                }
                existCategory[code] = item
            }
            listener?.onCategoriesLoaded(existCategory)
            return
        }
        getDebtType(list)
    }

    /**
     * The error details are ignored here. A failed request always ends with the local fallback
     * categories.
     */
    override fun onError(e: Error?, mToken: Token<*>?, mActivity: BaseHandle?, errorData: Any?) {
        Logger.getInstance().logInfo("CategoryHandler", "[error] onError:")
        deliverLocalCategories()
    }
}
