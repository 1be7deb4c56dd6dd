/*
 * Wraps queryDebtTypes for a fixed record list as a suspend function of CoroutineScope; invoking
 * it ignores the scope and returns that query's result.
 */
package com.selmetix.category

import com.selmetix.sky.business.model.CategoryData
import kotlinx.coroutines.CoroutineScope

class DebtTypeQuery(
    private val api: CategoryApi,
    private val debtList: List<CategoryData>
) : suspend (CoroutineScope) -> Pair<Boolean, HashMap<String, CategoryData>> {
    override suspend operator fun invoke(scope: CoroutineScope): Pair<Boolean, HashMap<String, CategoryData>> {
        return api.queryDebtTypes(debtList)
    }
}
