package com.selmetix.sky.protocol.model.util;

import com.selmetix.sky.protocol.impl.BaseRequestListListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 把云端报表的行（每行为各列的文本）按 @SerialUnits 的序号（列号）填入监听的泛型类型的对象。
 */
public class CloudUtil {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void cloudSerial(BaseRequestListListener results, ArrayList rows, int serialCode) throws Exception {
        if (results == null) {
            return;
        }
        Class<?> clazz = GenericUtil.getSuperClassGenricType(results.getClass());
        List list = new ArrayList();
        for (Object row : rows) {
            List<?> values = (List<?>) row;
            Object obj = SkySerialUtil.newInstance(clazz);
            for (SkySerialUtil.OrderUnit unit : SkySerialUtil.findUnits(obj, serialCode, false)) {
                if (unit.value < values.size()) {
                    setText(obj, unit.field, (String) values.get(unit.value));
                }
            }
            list.add(obj);
        }
        results.render(list);
    }

    private static void setText(Object obj, Field field, String text) throws Exception {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(obj, text);
        } else if (text == null || text.length() == 0) {
            return;
        } else if (type == int.class || type == Integer.class) {
            field.set(obj, Integer.valueOf(text));
        } else if (type == long.class || type == Long.class) {
            field.set(obj, Long.valueOf(text));
        } else if (type == short.class || type == Short.class) {
            field.set(obj, Short.valueOf(text));
        } else if (type == double.class || type == Double.class) {
            field.set(obj, Double.valueOf(text));
        } else if (type == float.class || type == Float.class) {
            field.set(obj, Float.valueOf(text));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(obj, Boolean.valueOf(text));
        }
    }
}
