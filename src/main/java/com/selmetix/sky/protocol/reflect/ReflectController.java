/*
 * Builds a protocol entity from a PacketStream by creating a new instance of a named class and
 * filling its fields in collator-sorted name order through public setters. Values with a direct
 * codec come from `PropertyModel.setModel`. Arrays are read as a little-endian short count
 * followed by that many recursively copied elements, and other objects are read by a recursive
 * `copy`. A direct SizeModel or CustomClassModel superclass first reads a guard value from the
 * stream and can end the read with null. All reads share the one stream held by the PropertyModel,
 * so the field order must match the writer's.
 */
package com.selmetix.sky.protocol.reflect;

import app.log.LogHelper;
import sky.protocol.codec.PacketStream;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *   根据数据流反射创建协议的实体类对象
 * */
public class ReflectController {
    /**
     * Holds the stream and the per-type codecs; every recursive `copy` reads through this same
     * instance.
     */
    private PropertyModel modelReflect;

    public ReflectController(PacketStream stream, int otherInt, int width) {
        modelReflect = new PropertyModel(stream, otherInt, width);
    }

    /***
     * 创建实体类对象，并按字段名顺序从数据流读取字段值
     *  @param model 实体对象或类名
     *
     * */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object copy(Object model) throws Exception {
        // A passed instance only supplies its class, and a new instance is always created, so the
        // object passed in is never filled.
        Class<?> nameClass = model.getClass();
        if (model instanceof java.lang.String) {
            String spl = model.toString();

            // 反射
            nameClass = Class.forName(model.toString().startsWith("class") ? model.toString().substring(6, model.toString().length()) : spl);

        }
        // 实例化
        Object m = nameClass.getConstructor().newInstance();

        // Only the direct superclass is checked, by simple name, so a deeper subclass of SizeModel
        // or CustomClassModel reads no guard value.
        if (m.getClass().getSuperclass().getSimpleName().equals("SizeModel")) {
            // 过滤 判断
            if (!modelReflect.getParticularClass(nameClass.getSuperclass().getSimpleName()))
                return null;// 跳出
        }

        // Reads one flag byte straight from the stream; 0 means no object was written, so nothing
        // further is read for it.
        if (m.getClass().getSuperclass().getSimpleName().equals("CustomClassModel")) {
            // 读取存在标志，0 表示不存在
            int order = modelReflect.getPacketStream().readByte();
            if (order == 0) {
                return null;// 跳出
            }
        }
        // Must give the same order as `PropertyModel.sortProperty` and the writer, or every value
        // after the first mismatch is read into the wrong field.
        Field[] fields = sortProperty(nameClass.getDeclaredFields());

        // 枚举出方法名
        Method[] methods = nameClass.getDeclaredMethods();
        Object[] field = new Object[fields.length];

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            // 过滤掉Synthetic字段
            if (f.isSynthetic())
                continue;
            String fname = f.getName();// name
            field[i] = f.getType();// 字段类型
            // 把首字母转为大写
            String firstLetter = fname.substring(0, 1).toUpperCase();
            // 获得和属性对应的getXXXX()方法的名称
            String getMethodName = "get" + firstLetter + fname.substring(1);
            // 获得和属性对应的setXXXX()方法的名称
            String setMethodName = "set" + firstLetter + fname.substring(1);

            Method getMethod = null;// 取值方法
            Method setMethod = null;// 赋值方法

            // Unlike `PropertyModel.copy`, a field without a matching public getter and setter is
            // skipped silently, and nothing is read for it.
            try {
                getMethod = nameClass.getMethod(getMethodName);
                setMethod = nameClass.getMethod(setMethodName, f.getType());
            } catch (Exception e1) {
                continue;
            }
            // The current value is passed on because the int[] and String[] readers in `setModel`
            // receive it as an argument.
            Object v = getMethod.invoke(m);

            Object va = modelReflect.setModel(f, v);

            if (va == null) {
                if (modelReflect.getProertyName(field[i].toString()) != null
                    && modelReflect.getProertyName(field[i].toString()).equals(ArrayList.class.getName())) {
                    // 判定 ArrayList泛型
                    String strTypea = modelReflect.getType(f);
                    Object v1 = modelReflect.setModel(f, model);

                    ArrayList<Object> al = new ArrayList<Object>();// 暂时存放List的值

                    al.add(v1);

                    if (strTypea != null) {
                        setMethod.invoke(m, (ArrayList) al);

                    } else {
                        setMethod.invoke(m, copy(field[i].toString()));
                    }

                } else {
                    // 数组字段：先读取长度，再逐个复制元素
                    if (f.getType().isArray()) {
                        String ind = f.getType().getName();

                        // 读取数组长度
                        short offset = modelReflect.getPacketStream().readShortLittleEndian();
                        if (offset == 0) {
                            setMethod.invoke(m, Array.newInstance(f.getType().getComponentType(), 0));
                            continue;
                        }
                        // 元素类名
                        String sc = ind.substring(2, ind.indexOf(";"));
                        Object ary = Array.newInstance(f.getType().getComponentType(), offset);
                        for (int j = 0; j < offset; j++) {
                            // Each element is copied recursively and reads its own guard value, so
                            // a null return is stored as a null element.
                            Object o = copy(sc);
                            Array.set(ary, j, o);
                        }
                        setMethod.invoke(m, ary);
                    } else if (f.getType().isEnum()) {
                        // A null here means the enum name read from the stream was missing or
                        // unknown, so the field is set to null instead of being copied as a nested
                        // object.
                        setMethod.invoke(m, va);

                    } else {
                        // The field type's `toString()`, such as "class com.x.Foo", is reduced by
                        // `copy` to a class name for a new nested read.
                        setMethod.invoke(m, copy(field[i].toString()));

                        LogHelper.logWithLogger("OK");
                    }
                }
            } else {
                setMethod.invoke(m, va);
            }
        }
        // A nested `copy` overwrites this field first, so after the outer call returns it holds
        // the outermost class's field types.
        modelReflect.propertys = field;


        return m;
    }

    /***
     * 按字段名排序
     * */
    public Field[] sortProperty(Field[] propertyType) {
        // 数组a
        String[] aStr = new String[propertyType.length];
        int s = 0;
        for (int i = 0; i < propertyType.length; i++) {
            aStr[s] = propertyType[i].getName();
            s++;
        }
        Arrays.sort(aStr, Collator.getInstance());

        // 数组b
        Field[] bStr = new Field[propertyType.length];
        for (int k = 0; k < propertyType.length; k++) {
            for (int j = 0; j < propertyType.length; j++) {
                if (aStr[k].equals(propertyType[j].getName()))
                    bStr[k] = propertyType[j];
            }
        }
        return bStr;
    }
}
