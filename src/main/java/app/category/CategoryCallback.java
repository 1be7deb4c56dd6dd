/*
 * Adapts category loading to a CategoryHandler: onCategoriesLoaded hands the map to
 * CategoryDispatcher, whose onCategoryType callback passes the chosen type, possibly -99, to
 * handleSuccess.
 */
package app.category;

import category.dispatch.CategoryDispatcher;
import category.dispatch.CategoryListener;

import java.util.Map;

public final class CategoryCallback implements CategoryListener {
    public final CategoryHandler handler;

    public CategoryCallback(CategoryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCategoriesLoaded(Map map) {
        CategoryDispatcher.dispatch(this, map);
    }
    @Override
    public final void onCategoryType(int categoryType) {
        handler.handleSuccess(categoryType);
    }
}
