package app.util;

import java.util.Collection;
import java.util.List;

public final class ListUtil {
    public static <T> void clearList(List<T> list) {
        if (list != null) {
            list.clear();
        }
    }

    public static <T> T getListItem(List<T> list, int index) {
        if (list != null && list.size() > index && index >= 0) {
            return list.get(index);
        }
        return null;
    }

    public static <T> T getArrayItem(T[] array, int index) {
        if (array == null || array.length <= index || index < 0) {
            return null;
        }
        return array[index];
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isArrayNotEmpty(Object[] array) {
        return !isArrayEmpty(array);
    }

    public static <T> T[] toArray(List<T> list, T[] array) {
        return list != null ? list.toArray(array) : array;
    }
}
