package com.selmetix.sky.protocol.model.util;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型参数的类型
 */
public class GenericUtil {

    /** 类的父类的第一个泛型参数，没有时为 Object.class */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperClassGenricType(Class<?> clazz) {
        return (Class<T>) firstArgument(clazz.getGenericSuperclass());
    }

    /** 字段（如 List<X>）的第一个泛型参数，没有时为 Object.class */
    public static Class<?> getFieldGenericType(Field field) {
        return firstArgument(field.getGenericType());
    }

    private static Class<?> firstArgument(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length > 0) {
                Type arg = args[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return Object.class;
    }
}
