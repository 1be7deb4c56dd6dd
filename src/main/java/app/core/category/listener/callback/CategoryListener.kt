package app.core.category.listener.callback

import com.selmetix.sky.business.model.CategoryData

/**
 * 品种类型回调监听器
 */
interface CategoryListener {

    /**
     * 品种类型请求响应
     *
     * @param categoryMap 回调品种类型
     */
    fun onCategoriesLoaded(categoryMap: Map<String, CategoryData>)
}
