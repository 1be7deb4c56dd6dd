/*
 * Thread-safe in-memory map from code to CategoryData. Both get and put uppercase the code, so
 * "abc" and "ABC" share one entry.
 */
package app.category.cache

import com.selmetix.sky.business.model.CategoryData
import java.util.concurrent.ConcurrentHashMap

/**
 * 品种类型缓存
 */
object CategoryCache {

    private val cache = ConcurrentHashMap<String, CategoryData>()

    /**
     * 品种类型获取
     */
    fun getCategory(code: String): CategoryData? {
        val key = code.uppercase()
        return cache[key]
    }

    /**
     * 品种类型缓存
     */
    fun putCategory(code: String, categoryData: CategoryData) {
        val key = code.uppercase()
        cache[key] = categoryData
    }

}
