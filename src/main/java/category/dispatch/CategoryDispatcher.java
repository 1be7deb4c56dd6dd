/*
 * Reports to the listener the type of the first entry in the map's key iteration, or -99 when the
 * map is empty or that entry's value is null. Other entries are never looked at.
 */
package category.dispatch;

import com.selmetix.sky.business.model.CategoryData;

import java.util.Iterator;
import java.util.Map;

public final class CategoryDispatcher {
    public static void dispatch(CategoryListener listener, Map dataMap) {
        Iterator iterator = dataMap.keySet().iterator();
        if (iterator.hasNext()) {
            Object key = iterator.next();
            CategoryData data = (CategoryData) dataMap.get((String) key);
            if (data != null) {
                listener.onCategoryType(data.getType());
                return;
            }
        }
        listener.onCategoryType(-99);
    }
}
