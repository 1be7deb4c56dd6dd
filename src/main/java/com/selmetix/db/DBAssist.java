/*
 * Maps Java field types to SQL column type names and moves objects between reflection fields and
 * plain values for storage. getAttrValue turns a field into a string or byte array for writing.
 * setAttrValue builds a new instance from a row of values, placing each value into the field at
 * the same index of the name-sorted list from sortProperty(Class). serialize and unSerialize pack
 * a list into bytes as a count followed by each element, then read it back. Every method is static
 * synchronized, so all calls share one class lock, which also guards the static fieldList.
 */
package com.selmetix.db;

import com.selmetix.db.adapter.CustomObjectInputStream;

import app.util.ParseUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工具类
 *
 */
public class DBAssist {
    /**
     * Scratch list filled by sortProperty(Class) while it recurses up the superclass chain; it is
     * set back to null once the fields are sorted, so each top-level call starts empty.
     */
    private static ArrayList<Field> fieldList = null;

    /**
     * Picks the column type by exact class match; short maps to INT, and anything unmatched, such
     * as boolean, byte or any object type, falls through to TEXT.
     */
    public synchronized static String checkType(Class type) {
        if (String.class == type)
            return "TEXT";
        else if (int.class == type || Integer.class == type)
            return "INTEGER";
        else if (long.class == type || Long.class == type)
            return "BIGINT";
        else if (float.class == type || Float.class == type)
            return "FLOAT";
        else if (short.class == type || Short.class == type)
            return "INT";
        else if (double.class == type || Double.class == type)
            return "DOUBLE";
        else if (byte[].class == type)
            return "BLOB";
        return "TEXT";
    }

    /**
     * Returns the value as a String for text, numeric, boolean and char types, or the array itself
     * for byte[]; an int field holding 5 yields "5". A null String becomes "", while a null in the
     * other types stays null. Unlisted types give null, and so do access errors, which are only
     * printed.
     */
    public synchronized static Object getAttrValue(Field field, Object obj) {
        field.setAccessible(true);
        Object attrValue = null;
        try {
            if (field.getType().getName().equals(String.class.getName())) {
                attrValue = field.get(obj) == null ? "" : field.get(obj).toString();
            } else if (field.getType().getName().equals(Integer.class.getName()) || field.getType().getName().equals("int")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Boolean.class.getName()) || field.getType().getName().equals("boolean")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Long.class.getName()) || field.getType().getName().equals("long")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Float.class.getName()) || field.getType().getName().equals("float")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Short.class.getName()) || field.getType().getName().equals("short")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Double.class.getName()) || field.getType().getName().equals("double")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Byte.class.getName()) || field.getType().getName().equals("byte")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(Character.class.getName()) || field.getType().getName().equals("char")) {
                attrValue = field.get(obj) == null ? null : field.get(obj) + "";
            } else if (field.getType().getName().equals(byte[].class.getName())) {
                attrValue = field.get(obj) != null ? (byte[]) field.get(obj) : null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return attrValue;
    }

    /**
     * Writes the element count as an int, then each element with writeObject, so unSerialize must
     * read in that same order. Null input returns null, and so does any IOException, such as one
     * from a non-serializable element.
     */
    public synchronized static byte[] serialize(final List list) {
        if (list == null)
            return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            int size = list.size();
            oos.writeInt(size);
            for (Object obj : list)
                oos.writeObject(obj);
            // 写出缓冲区中剩余的数据
            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates an instance through the no-argument constructor and copies objs[i] into the i-th
     * field of the sorted field list, so objs must follow that name order and be no longer than
     * the field array. Numeric and boolean values are parsed from their string form through
     * ParseUtils, with 0 or false passed as the default. Reflection errors are printed, and the
     * partly filled object is returned, or null if creation failed.
     */
    public synchronized static Object setAttrValue(Object[] objs, Class type) {
        if (objs == null)
            return null;
        Object obj = null;
        try {
            obj = type.newInstance();
            Field[] fields = sortProperty(type);
            for (int i = 0; i < objs.length; i++) {
                fields[i].setAccessible(true);
                // Null is written as is; on a primitive field Field.set throws
                // IllegalArgumentException, which exits the loop through the catch below and
                // leaves later fields unset.
                if (objs[i] == null) {
                    fields[i].set(obj, objs[i]);
                } else if (fields[i].getType().getName().equals(String.class.getName())) {
                    fields[i].set(obj, objs[i]);
                } else if (fields[i].getType().getName().equals(Integer.class.getName()) || fields[i].getType().getName().equals("int")) {
                    int value = ParseUtils.parseIntOrDefault(objs[i].toString(), 0);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Boolean.class.getName()) || fields[i].getType().getName().equals("boolean")) {
                    boolean value = ParseUtils.parseBooleanOrDefault(objs[i].toString(), false);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Long.class.getName()) || fields[i].getType().getName().equals("long")) {
                    long value = ParseUtils.parseLongOrDefault(objs[i].toString(), 0L);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Float.class.getName()) || fields[i].getType().getName().equals("float")) {
                    float value = ParseUtils.parseFloatOrDefault(objs[i].toString(), 0F);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Short.class.getName()) || fields[i].getType().getName().equals("short")) {
                    short value = ParseUtils.parseShortOrDefault(objs[i].toString(), (short) 0);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Double.class.getName()) || fields[i].getType().getName().equals("double")) {
                    double value = ParseUtils.parseDoubleOrDefault(objs[i].toString(), 0D);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Byte.class.getName()) || fields[i].getType().getName().equals("byte")) {
                    byte value = ParseUtils.parseByteOrDefault(objs[i].toString(), (byte) 0);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(Character.class.getName()) || fields[i].getType().getName().equals("char")) {
                    // Only the first character of the value's string form is kept, so "xyz" stores
                    // 'x' and the value must not be empty.
                    char value = objs[i].toString().charAt(0);
                    fields[i].set(obj, value);
                } else if (fields[i].getType().getName().equals(byte[].class.getName())) {
                    fields[i].set(obj, (byte[]) objs[i]);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sorts the names with the default-locale Collator, then for each sorted name scans every
     * field for a match. Given fields name, id and age in any order, the result is age, id, name.
     * When two fields share a name, each slot for that name ends up holding the last matching
     * field.
     */
    public synchronized static Field[] sortProperty(Field[] fields) {
        String[] names = new String[fields.length];
        int i = 0;
        int j = 0;
        for (Field field : fields)
            names[j++] = field.getName();
        Arrays.sort(names, Collator.getInstance());

        Field[] newTables = new Field[fields.length];
        for (i = 0; i < newTables.length; i++) {
            for (j = 0; j < fields.length; j++) {
                if (names[i].equals(fields[j].getName())) {
                    // 更换顺序
                    newTables[i] = fields[j];
                }
            }
        }
        return newTables;
    }

    /**
     * Reads the int count written by serialize, then that many objects through
     * CustomObjectInputStream. Null elements are dropped, so the list can be shorter than the
     * count. Corrupt or unresolvable data is printed and returns null; other IOExceptions return
     * null silently.
     */
    public synchronized static List unSerialize(final byte[] bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new CustomObjectInputStream(bis);
            int size = ois.readInt();
            List objList = new ArrayList();
            for (int i = 0; i < size; i++) {
                Object obj = ois.readObject();
                if (obj != null)
                    objList.add(obj);
            }
            return objList;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the declared fields of type, recurses into its superclass with the shared fieldList,
     * and sorts everything by name when the walk ends. The walk stops at null, at Object, or at
     * the first class declaring no fields, so ancestors above such a class are skipped.
     * getDeclaredFields also returns static fields, which take part in the order setAttrValue
     * uses.
     */
    public synchronized static Field[] sortProperty(Class type) {
        Field[] fs = type != null ? type.getDeclaredFields() : new Field[0];
        if (type != null && "java.lang.Object".equals(type.getName()))
            fs = new Field[0];
        if (fieldList == null)
            fieldList = new ArrayList<>();
        if (fs.length > 0) {
            for (int i = 0; i < fs.length; i++)
                fieldList.add(fs[i]);
            return sortProperty(type.getSuperclass());
        }
        fs = new Field[fieldList.size()];
        for (int i = 0; i < fs.length; i++)
            fs[i] = fieldList.get(i);
        fieldList = null;
        return sortProperty(fs);
    }
}
