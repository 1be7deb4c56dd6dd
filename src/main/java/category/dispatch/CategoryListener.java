/*
 * Adds an int category-type callback to the core category listener interface.
 */
package category.dispatch;


public interface CategoryListener extends app.core.category.listener.callback.CategoryListener {
    void onCategoryType(int type);
}
