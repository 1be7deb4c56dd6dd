/*
 * Looks up one code's category type by delegating directly to CategoryApi.
 */
package app.category

import com.selmetix.category.CategoryApi

/**
 * 品种类型查询类
 */
object CategoryQuery {

    /**
     * 获取品种分类
     */
    fun getCategoryType(code: String?): Int {
        return CategoryApi.getInstance().getCategoryType(code)
    }
}
