/*
 * Holds one batch of codes together with their known and expired category data and the listeners
 * to notify. query uppercases the codes and asks CategoryApi to fetch them. When the data loads,
 * it hands the result to the listeners and then signals typeListener with 0.
 */
package app.category

import app.bridge.AppContext
import app.category.CategoryHandler.Companion.TAG
import category.dispatch.CategoryListener as CategoryTypeListener
import app.core.category.listener.callback.CategoryListener
import app.log.LogHelper
import com.selmetix.category.CategoryApi
import com.selmetix.sky.business.model.CategoryData

class CategoryTask(
    val windCodes: MutableList<String>,
    val existCategory: MutableMap<String, CategoryData>,
    val expiredCategory: MutableMap<String, CategoryData>,
    val listener: CategoryListener?,
    val listeners: MutableList<CategoryListener>?
) {
    /**
     * 品种类型查询
     */
    fun query(typeListener: CategoryTypeListener) {
        // 实际请求品种
        val requestWindCodes = HashSet<String>()
        if (AppContext.isEnabled()) {
            // When the feature is on, only indices 0 to 99 are requested, and one error is logged
            // for each extra code; 120 codes send 100 and log 20 times.
            windCodes.forEachIndexed { index, windCode ->
                // 每次最多请求 100 条数据
                if (index < 100) {
                    // The codes go into a HashSet, so codes that differ only in case collapse into
                    // one request entry.
                    requestWindCodes.add(windCode.uppercase())
                } else {
                    LogHelper.error(TAG, "windCode数量超出上限，禁止请求品种类型！")
                }
            }
        } else {
            windCodes.forEach {
                requestWindCodes.add(it.uppercase())
            }
        }
        // 品种类型查询
        CategoryApi.getInstance().fetchCategories(
            requestWindCodes,
            existCategory,
            expiredCategory,
            object : CategoryListener {
                override fun onCategoriesLoaded(categoryMap: Map<String, CategoryData>) {
                    // 数据回调
                    if (listeners != null) {
                        listeners?.forEach { it.onCategoriesLoaded(categoryMap) }
                    } else {
                        listener?.onCategoriesLoaded(categoryMap)
                    }
                    // 通知类型监听
                    typeListener.onCategoryType(0)
                }
            }
        )
    }
}
