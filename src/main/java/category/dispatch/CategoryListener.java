package category.dispatch;

import app.core.category.dispatch.listener.CategoryLoadListener;

public interface CategoryListener extends CategoryLoadListener {
    void onCategoryType(int type);
}
