/*
 * Reads and writes the binary bodies of protocol objects by reflection, and fills objects from
 * JSON. findUnits collects the @SerialUnits fields of an object's class and its superclasses and
 * orders them for one serial code. It caches the ordered list in CLASS_LIST_MAP, keyed by class
 * name and code, which all threads share. Reading goes serialClass → readFieldValue →
 * readClassValue for each field and recurses for nested objects and list items. Writing goes
 * serialWriteClass → writeFieldValue for each field, and uses writeStreamData for list items and
 * request parameters. The two directions must use the same serial code and field order so that the
 * bytes line up.
 */
package com.selmetix.sky.protocol.model.util;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkyResponseConverter;
import com.selmetix.sky.protocol.interf.SkySerialList;
import com.selmetix.sky.protocol.model.Char8Date;
import com.selmetix.sky.protocol.model.CommondString;
import com.selmetix.sky.protocol.model.DateTicks;
import com.selmetix.sky.protocol.model.HugeGB2312String;
import com.selmetix.sky.protocol.model.HugeGBKString;
import com.selmetix.sky.protocol.model.HugeString;
import com.selmetix.sky.protocol.model.HugeZipString;
import com.selmetix.sky.protocol.model.Skip;

import app.log.LogHelper;
import sky.protocol.codec.PacketStream;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 解析工具
 * <p>
 * Wire format of a serialized unit, as this class and PacketStream implement it (integers and doubles little-endian):
 * <ul>
 * <li>A SkySerialList: its @SerialUnits fields (this class and its superclasses) in ascending
 *     {@code @SerialUnit.value} for the given serialCode (0 by default). When it is not a SelfDefineStruct
 *     a presence byte comes first: 0 = null (nothing follows); written as 0xFF by writeStreamData (a list
 *     element or request parameter) and as 1 by writeFieldValue (a nested field).</li>
 * <li>String: u16 byte length + UTF-8 (null is written as length 0). String[] (write only) / int[] / short[] / long[] /
 *     double[]: i16 count + items. byte[]: i32 length + bytes.</li>
 * <li>byte, boolean (1 byte, 1 = true), short (2), int (4), long (8), float (4, IEEE; read big-endian, written little-endian
 *     as a request parameter by writeStreamData), double (8, IEEE),
 *     DateTicks (8).</li>
 * <li>HugeString: i32 length + UTF-8; HugeGBKString / HugeGB2312String: i32 length + GBK / GB2312;
 *     HugeZipString: i32 length + zlib-compressed GB2312 (read only). CommondString: UTF-8 with no length;
 *     Char8Date: the date's first 8 bytes with no length (write only).</li>
 * <li>ArrayList / List field: i16 count (i32 when the items are Byte) + items, each as above.</li>
 * </ul>
 * A request body (BaseBo / RequestBundle) is its parameter list written in order by writeStreamData; a
 * response body is read as the listener's type: one object, or for list listeners an i16 count + items.
 */
public class SkySerialUtil {
    public static class OrderUnit implements Comparable<OrderUnit> {
        /**
         * The reflected field, already made accessible by findUnits, so it can be read and set
         * directly.
         */
        public Field field;
        /**
         * Position of the field in the stream for the chosen serial code; findUnits only builds
         * units with a value of 0 or more.
         */
        public int value;
        /**
         * Passed on unchanged to the converter in convert; this class reads it nowhere else.
         */
        public Class<?> originalClazz;
        /**
         * Converter type; readClassValue only uses it when isConverter finds a type other than
         * SkyResponseConverter itself.
         */
        public Class<? extends SkyResponseConverter> parseClazz;

        /**
         * 大于0时覆盖从数据流中读取的列表长度
         */
        public int testListSize = -1;

        /**
         * Takes the position already resolved for one serial code; the converter settings and
         * testListSize are the same for every code of the field.
         */
        public OrderUnit(Field field, int value,SerialUnits serialUnits) {
            this.field = field;
            this.value = value;
            this.originalClazz = serialUnits.original();
            this.parseClazz = serialUnits.parseClazz();
            this.testListSize = serialUnits.testListSize();
        }

        public Field getField() {
            return field;
        }

        /**
         * Ascending by stream position, for example 0, 2, 5. Collections.sort is stable, so units
         * with the same position keep the order in which findUnits gathered them. The subtraction
         * cannot overflow because every position is non-negative.
         */
        @Override
        public int compareTo(OrderUnit o) {
            return this.value - o.value;
        }
    }

    private static final Map<String, List<OrderUnit>> CLASS_LIST_MAP = new ConcurrentHashMap<String, List<OrderUnit>>();


    private static int findFieldBySerialCode(SerialUnits serialUnits, int serialCode) {
        SerialUnit[] atrs = serialUnits.value();
        for (SerialUnit atr : atrs) {
            if (atr.serialCode() == serialCode) {
                return atr.value();
            }

        }
        return -1;
    }

    /**
     * Every boxed type passed in gets the String-argument constructor, which newInstance then
     * calls with "0".
     */
    private static Class<?> findPrimitiveClass(Class<?> clazz) {
        return String.class;
    }

    /**
     * A null object yields a new empty list. A cached list is returned as the same instance every
     * time, so callers must not change it.
     */
    public static List<OrderUnit> findUnits(Object obj, int serialCode, boolean toCacheClazz) {
        if (obj == null) {
            return new ArrayList<OrderUnit>();
        }

        Class<?> clazz = obj.getClass();
        // The serial code is part of the key because the same class has a different field set and
        // order for each code; for example "a.B#0" and "a.B#2" are separate entries.
        String clsName = clazz.getName() + "#" + serialCode;
        List<OrderUnit> unitList = CLASS_LIST_MAP.get(clsName);
        if (unitList != null) {
            return unitList;
        }

        List<Field> fieldList = new ArrayList<Field>();
        // Walks from the runtime class up through each superclass, stopping before Object, so
        // inherited annotated fields are included; subclass fields are gathered first.
        do {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(SerialUnits.class)) {
                    // Opened once here, so the cached Field objects can be read and set later
                    // without another setAccessible call.
                    field.setAccessible(true);
                    fieldList.add(field);
                }
            }
            clazz = clazz.getSuperclass();
        } while (!Objects.equals(clazz, Object.class));

        // A class with no annotated fields is not cached, so it is scanned again on each call.
        if (fieldList.size() == 0) {
            return new ArrayList<OrderUnit>();
        }

        unitList = new ArrayList<OrderUnit>(fieldList.size());
        for (Field field : fieldList) {
            SerialUnits serialUnits = field.getAnnotation(SerialUnits.class);
            if (serialUnits == null) {
                break;
            }

            int order = findFieldBySerialCode(serialUnits, serialCode);
            // Fields with no entry for this serial code are left out and take no bytes in the
            // stream.
            if (order >= 0) {
                unitList.add(new OrderUnit(field, order,serialUnits));
            }
        }
        Collections.sort(unitList);

        // When toCacheClazz is false, the class is scanned again on every call and nothing is
        // stored.
        if (toCacheClazz) {
            CLASS_LIST_MAP.put(clsName, unitList);
        }

        return unitList;
    }

    /**
     * Always uses serial code 0.
     */
    public static List<OrderUnit> getFieldList(SkySerialList skySerialList) {
        return findUnits(skySerialList, 0, skySerialList.toCacheClazz());
    }


    /**
     * The class must directly extend a parameterized type whose first argument is a plain class.
     * For example, Foo extends Listener<Bar> gives Bar. Any other superclass makes the cast throw
     * ClassCastException.
     */
    public static Class<?> getGenericClassByClass(Class<?> mCls) {
        LogHelper.debug("SkySerialUtil", "mCls.getGenericSuperclass() impl ParameterizedType == " + (mCls.getGenericSuperclass() instanceof ParameterizedType));
        ParameterizedType parameterizedType = (ParameterizedType) mCls.getGenericSuperclass();
        return (Class<?>) parameterizedType.getActualTypeArguments()[0];
    }

    /**
     * 获取对象所属类的父类的第一个泛型参数类型
     *
     */
    public static Class<?> getGenericClassByObj(Object mObj) {
        // Uses the object's runtime class, so an anonymous subclass such as new Listener<Bar>(){}
        // gives Bar.
        return getGenericClassByClass(mObj.getClass());
    }


    /**
     * 判断是否需要通过转换类，反向生成对应的实体对象
     *
     * @param orderUnit 注解+属性
     * @param clazz     对应属性的原始类
     * @param field     属性
     */
    private static boolean isConverter(OrderUnit orderUnit, Class<?> clazz, Field field) {
        // Holds only when the annotation names an implementation, since parseClazz can only be
        // assigned from SkyResponseConverter when it is that interface itself.
        boolean isConverter = false;
        if (orderUnit != null && clazz != null && field != null) {
            Class<? extends SkyResponseConverter> parseClazz = orderUnit.parseClazz;
            if (parseClazz != null && !parseClazz.isAssignableFrom(SkyResponseConverter.class)) {
                isConverter = true;
            }
        }
        return isConverter;
    }

    /**
     * Boxed number and boolean types have no no-argument constructor, so they are built from the
     * string "0"; for example Integer gives 0. These instances only carry the type for
     * serialClass, which reads the real value. Any other class needs an accessible no-argument
     * constructor for Class.newInstance.
     */
    public static Object newInstance(Class<?> clazz) throws Exception {
        //如果clazz是基本类型，必须通过构建传递参数
        if (clazz.isPrimitive() || clazz.isAssignableFrom(Byte.class) || clazz.isAssignableFrom(Short.class)
                || clazz.isAssignableFrom(Integer.class) || clazz.isAssignableFrom(Long.class)
                || clazz.isAssignableFrom(Float.class) || clazz.isAssignableFrom(Double.class)
                || clazz.isAssignableFrom(Boolean.class)) {
            return clazz.getConstructor(findPrimitiveClass(clazz)).newInstance("0");
        }

        return clazz.newInstance();
    }



    @SuppressWarnings("unchecked")
    private static Object convert(Object obj, OrderUnit orderUnit, Class<?> clazz, Field field2, PacketStream packetStream) throws Exception {
        if (orderUnit != null && clazz != null) {
            // A new converter instance is made for each value. The converter has to consume that
            // value's bytes from the stream itself, because the caller reads the next field
            // straight after.
            return orderUnit.parseClazz.newInstance().convert(packetStream, obj, orderUnit.originalClazz, field2, clazz);
        }
        return null;
    }


    /**
     * 顺序读取数据
     *
     * @param obj            当前类
     * @param orderUnit      注解+属性
     * @param clazz          要读取的Field的class
     * @param field          要读取的Field as field = obj.getClass().getDeclaredField("Field1");
     */
    @SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
    public static Object readClassValue(Object obj, OrderUnit orderUnit, Class<?> clazz, Field field, PacketStream packetStream, Class<?> gCls, int serialCode) throws Exception {

        // 判断是否需要通过转换类，反向生成对应的实体对象
        if (isConverter(orderUnit, clazz, field)) {
            // A converter takes priority over every type branch below, so it decides the bytes
            // even for String or list fields.
            return convert(obj, orderUnit, clazz, field, packetStream);
        }

        // Each test below is clazz.isAssignableFrom(X), so a type is handled by the first branch
        // whose class equals it or that it is a supertype of; reordering the branches changes
        // which reader a type gets.
        if (clazz.isAssignableFrom(Skip.class)) {
            if (field == null) {
                // Without a field there is no preset count to read, so nothing is consumed.
                return new Skip(0);
            }
            // The skip length comes from the value already stored in the field on obj, not from
            // the stream, so it must be set before reading.
            Skip skip = (Skip) field.get(obj);
            if (skip != null) {
                //======跳过未知字段=======
                packetStream.skipBytes(skip.getSkip());
            }
            return skip;
        } else if (clazz.isAssignableFrom(String.class)) {
            return packetStream.readUtf8String(packetStream.readShortLittleEndian());
        } else if (clazz.isAssignableFrom(HugeString.class)) {
            return new HugeString(packetStream.readUtf8String(packetStream.readIntLittleEndian()));
        } else if (clazz.isAssignableFrom(HugeGBKString.class)) {
            return new HugeGBKString(packetStream.readGbkString(packetStream.readIntLittleEndian()));
        } else if (clazz.isAssignableFrom(HugeGB2312String.class)) {
            return new HugeGB2312String(packetStream.readGb2312String(packetStream.readIntLittleEndian()));
        } else if (clazz.isAssignableFrom(HugeZipString.class)) {
            return new HugeZipString(packetStream.readEncodedString(packetStream.readIntLittleEndian()));
        } else if (clazz.isAssignableFrom(DateTicks.class)) {
            long ticks = packetStream.readLong();
            return new DateTicks(ticks);
        } else if (clazz.isAssignableFrom(int.class) || clazz.isAssignableFrom(Integer.class)) {
            return packetStream.readIntLittleEndian();
        } else if (clazz.isAssignableFrom(short.class) || clazz.isAssignableFrom(Short.class)) {
            return packetStream.readShortLittleEndian();
        } else if (clazz.isAssignableFrom(long.class) || clazz.isAssignableFrom(Long.class)) {
            return packetStream.readLong();
        } else if (clazz.isAssignableFrom(float.class) || clazz.isAssignableFrom(Float.class)) {
            return packetStream.readFloat();
        } else if (clazz.isAssignableFrom(double.class) || clazz.isAssignableFrom(Double.class)) {
            return packetStream.readDouble();
        } else if (clazz.isAssignableFrom(byte.class) || clazz.isAssignableFrom(Byte.class)) {
            return packetStream.readByte();
        } else if (clazz.isAssignableFrom(boolean.class) || clazz.isAssignableFrom(Boolean.class)) {
            return (packetStream.readByte() == 1);
        } else if (clazz.isAssignableFrom(ArrayList.class)) {
            // Items are read one at a time with the element type found below; for Integer items
            // each one is built as 0 and then filled with a 4-byte read.
            ArrayList arrayList = new ArrayList();

            Class<?> fieldClass = null;
            if (field != null) {
                // The declared generic type of the field overrides gCls; gCls is used only when
                // there is no field or the type resolves to Object.
                fieldClass = GenericUtil.getFieldGenericType(field);
            }
            if (fieldClass != null && !fieldClass.equals(Object.class)) {
                gCls = fieldClass;
            }
            /*
             * Byte列表的长度为int，其余列表的长度为short
             */
            int size;
            if (gCls.equals(Byte.class)) {
                size = packetStream.readIntLittleEndian();
            } else {
                size = packetStream.readShortLittleEndian();
            }

            // The count from the stream has already been consumed at this point, so the override
            // changes only how many items are read. For example, a stream count of 40 with
            // testListSize 2 reads 2 items.
            if (orderUnit != null) {
                //testListSize大于0时，按其值读取，忽略数据流中的长度
                int testListSize = orderUnit.testListSize;
                if (testListSize > 0) {
                    size = testListSize;
                }
            }

            for (int i = 0; i < size; i++) {
                Object _obj = newInstance( gCls);
                // For protocol objects, items whose presence byte is 0 come back as null and are
                // dropped, so the list can be shorter than the count. Other items are always
                // added.
                if (_obj instanceof SkySerialList && ((SkySerialList)_obj).isFromProtocal()) {
                    Object _resultObj = serialClass(_obj, packetStream, null, serialCode);
                    if (_resultObj != null) {
                        arrayList.add(_resultObj);
                    }
                } else {
                    arrayList.add(serialClass(_obj, packetStream, null, serialCode));
                }
            }
            return arrayList;
        } else if (clazz.isAssignableFrom(double[].class)) {
            // The count is checked against the remaining bytes before allocating; for example a
            // count of 3 needs 24 bytes.
            short size = packetStream.readShortLittleEndian();

            //判断剩余字节是否足够读取
            packetStream.checkAvailable(size * 8);

            double[] values = new double[size];
            for (int i = 0; i < size; i++) {
                values[i] = packetStream.readDouble();
            }
            return values;
        } else if (clazz.isAssignableFrom(short[].class)) {
            short size = packetStream.readShortLittleEndian();

            //判断剩余字节是否足够读取
            packetStream.checkAvailable(size * 2);

            short[] values = new short[size];
            for (int i = 0; i < size; i++) {
                values[i] = packetStream.readShortLittleEndian();
            }
            return values;
        } else if (clazz.isAssignableFrom(byte[].class)) {
            // A 4-byte length, checked against the remaining bytes before the buffer is allocated,
            // so a bad length fails before the allocation.
            int size = packetStream.readIntLittleEndian();

            //判断是否可以读取size个字节
            packetStream.checkAvailable(size);

            byte[] values = new byte[size];
            packetStream.readFully(values);
            return values;
        } else if (clazz.isAssignableFrom(long[].class)) {
            short size = packetStream.readShortLittleEndian();

            //判断剩余字节是否足够读取
            packetStream.checkAvailable(size * 8);

            long[] values = new long[size];
            for (int i = 0; i < size; i++) {
                values[i] = packetStream.readLong();
            }
            return values;
        } else if (clazz.isAssignableFrom(int[].class)) {
            short size = packetStream.readShortLittleEndian();
            int[] values = new int[size];
            for (int i = 0; i < size; i++) {
                values[i] = packetStream.readIntLittleEndian();
            }
            return values;
        } else {
            // Any other type is built and read as a nested object, which includes the presence
            // byte when it is a non-SelfDefineStruct SkySerialList.
            Object _obj = newInstance(clazz);
            return serialClass(_obj, packetStream, gCls, serialCode);
        }
    }


    /*
     * 顺序读取数据
     */
    private static Object readFieldValue(Object obj, OrderUnit orderUnit, Field field, PacketStream packetStream, Class<?> gCls,int serialCode) throws Exception {

        // A field typed by a class type parameter is erased to Object. For example, with T data
        // and gCls = Bar, the field is read as a Bar.
        Class<?> clazz = field.getType();
        if (clazz.equals(Object.class)) {
            if (gCls != null) {
                clazz = gCls;
            }
        }
        return readClassValue(obj, orderUnit, clazz, field, packetStream, gCls, serialCode);
    }


    /**
     * Reads without field context, so list items inside have only gCls to give their type.
     */
    public static Object serialClass(Object object, PacketStream packetStream, Class<?> gCls,int serialCode) throws Exception {

        return serialClass(object, packetStream, gCls, null,serialCode);
    }


    /**
     * 通过对应的json串，生成对应对象
     */
    public static Object serialJSON(String response, Class<?> cls) throws Exception {
        // A null or empty response, or a null class, gives null rather than an empty object.
        if (response != null && response.length() != 0 && cls != null) {
            Object result = newInstance(cls);
            JSONObject jsonObject = new JSONObject(response);
            // Only fields declared on cls itself are filled; inherited fields are left as the
            // constructor set them.
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                // isNull is true for both missing keys and JSON null, so those fields keep their
                // defaults.
                if (!jsonObject.isNull(field.getName())) {
                    Object object = jsonObject.get(field.getName());
                    // Numbers and booleans are turned into text for String fields. Other values
                    // are assigned as JSONObject returns them, so a field whose type does not
                    // accept that value makes Field.set throw IllegalArgumentException.
                    if (field.getType().isAssignableFrom(String.class) && !(object instanceof String)) {
                        field.set(result, object.toString());
                    } else {
                        field.set(result, object);
                    }
                }
            }
            return result;
        }
        return null;
    }


    /**
     * Writes the fields in the same order that serialClass reads them for this serial code. No
     * presence byte is written; callers add one where needed.
     */
    public static void serialWriteClass(SkySerialList skySerialList, PacketStream os, int serialCode) throws Exception {
        List<SkySerialUtil.OrderUnit> orderUnits = SkySerialUtil.findUnits(skySerialList, serialCode, skySerialList.toCacheClazz());
        for (SkySerialUtil.OrderUnit orderUnit : orderUnits) {
            Field field = orderUnit.field;
            writeFieldValue(field.get(skySerialList), field, os, serialCode);
        }

        os.toByteArray();
    }

    /**
     * Chooses the encoding by the field's declared type, not by the runtime value. Boxed and
     * primitive numbers, booleans, DateTicks, HugeString, CommondString and Char8Date values must
     * be non-null because they are unboxed or dereferenced. A type that matches no branch adds no
     * bytes.
     */
    private static void writeFieldValue(Object object, Field field, PacketStream os, int serialCode) throws Exception {
        Class<?> mCls = field.getType();
        if (mCls.isAssignableFrom(String.class)) {
            os.writeShortPrefixedString((String) object);
        } else if (mCls.isAssignableFrom(String[].class)) {
            // A null array is written as a zero count, so it reads back as an empty array, not as
            // null.
            if (object == null) {
                os.writeUnsignedShort(0);
            } else {
                String[] strings = (String[]) object;
                os.writeShort((short) strings.length);
                for (String value : strings) {
                    os.writeShortPrefixedString(value);
                }
            }
        } else if (mCls.isAssignableFrom(int[].class)) {
            if (object == null) {
                os.writeUnsignedShort(0);
            } else {
                int[] ints = (int[]) object;
                os.writeShort((short) ints.length);
                for (int value : ints) {
                    os.writeInt(value);
                }
            }
        } else if (mCls.isAssignableFrom(int.class) || mCls.isAssignableFrom(Integer.class)) {
            os.writeInt((Integer) object);
        } else if (mCls.isAssignableFrom(CommondString.class)) {
            os.writeUtf8String(((CommondString) object).getValue());
        } else if (mCls.isAssignableFrom(Char8Date.class)) {
            os.writeChar8Date((Char8Date) object);
        } else if (mCls.isAssignableFrom(short.class) || mCls.isAssignableFrom(Short.class)) {
            os.writeShort((Short) object);
        } else if (mCls.isAssignableFrom(short[].class)) {
            if (object == null) {
                os.writeShort((short) 0);
            } else {
                short[] shorts = (short[]) object;
                os.writeShort((short) shorts.length);
                for (short s : shorts) {
                    os.writeShort(s);
                }
            }
        } else if (mCls.isAssignableFrom(long.class) || mCls.isAssignableFrom(Long.class)) {
            os.writeLong((Long) object);
        } else if (mCls.isAssignableFrom(long[].class)) {
            if (object == null) {
                os.writeShort((short) 0);
            } else {
                long[] longs = (long[]) object;
                os.writeShort((short) longs.length);
                for (long l : longs) {
                    os.writeLong(l);
                }
            }
        } else if (mCls.isAssignableFrom(double[].class)) {
            if (object == null) {
                os.writeShort((short) 0);
            } else {
                double[] doubles = (double[]) object;
                os.writeShort((short) doubles.length);
                for (double d : doubles) {
                    os.writeDouble(d);
                }
            }
        } else if (mCls.isAssignableFrom(double.class) || mCls.isAssignableFrom(Double.class)) {
            os.writeDouble((Double) object);
        } else if (mCls.isAssignableFrom(byte.class) || mCls.isAssignableFrom(Byte.class)) {
            os.writeByte((Byte) object);
        } else if (mCls.isAssignableFrom(byte[].class)) {
            byte[] bytes = (byte[]) object;
            if (bytes == null) {
                os.writeInt(0);
            } else {
                os.writeInt(bytes.length);
                for (byte b : bytes) {
                    os.writeByte(b);
                }
            }
        } else if (mCls.isAssignableFrom(ArrayList.class)) {
            // A null list is written as a zero count. Byte lists take a 4-byte count, matching the
            // read side in readClassValue.
            if (object == null) {
                os.writeShort((short) 0);
            } else {
                List<?> list = (List<?>) object;
                if (Byte.class.equals(GenericUtil.getFieldGenericType(field))) {
                    os.writeInt(list.size());
                } else {
                    os.writeShort((short) list.size());
                }
                // Items are encoded by their runtime types. A nested protocol object gets a
                // presence byte of 0xFF, which serialClass reads as present because it only checks
                // for 0.
                writeStreamData(os, list, serialCode);
            }
        } else if (mCls.isAssignableFrom(boolean.class) || mCls.isAssignableFrom(Boolean.class)) {
            boolean isUpdate = (Boolean) object;
            if (isUpdate) {
                os.writeByte((byte) 1);
            } else {
                os.writeByte((byte) 0);
            }
        } else if (mCls.isAssignableFrom(DateTicks.class)) {
            os.writeLong(((DateTicks) object).getTicks());
        } else if (mCls.isAssignableFrom(HugeString.class)) {
            os.writeIntPrefixedString(((HugeString) object).getValue());
        } else if (SkySerialList.class.isAssignableFrom(mCls)) {
            // A SelfDefineStruct has no presence byte, so a null one writes nothing; the reader
            // always expects its fields, so it must not be null.
            if (SelfDefineStruct.class.isAssignableFrom(mCls)) {
                if (object != null) {
                    serialWriteClass((SkySerialList) object, os, serialCode);
                }
            } else {
                if (object == null) {
                    os.writeByte((byte) 0);
                } else {
                    os.writeByte((byte) 1);
                    serialWriteClass((SkySerialList) object, os, serialCode);
                }
            }
        }
    }

    @SuppressWarnings({  "rawtypes", "unchecked" })
    public static void writeStreamData(PacketStream os, List<?> subList, int serialCode) throws Exception {
        if (subList == null) {
            return;
        }
        for (Object object : subList) {
            if (object instanceof String) {
                os.writeShortPrefixedString((String) object);
            } else if (object instanceof CommondString) {
                os.writeUtf8String(((CommondString) object).getValue());
            } else if (object instanceof Char8Date) {
                os.writeChar8Date((Char8Date) object);
            } else if (object instanceof HugeString) {
                os.writeIntPrefixedString(((HugeString) object).getValue());
            } else if (object instanceof Byte) {
                os.writeByte((Byte) object);
            } else if (object instanceof byte[]) {
                byte[] bytes = (byte[]) object;
                os.writeInt(bytes.length);
                os.writeBytes(bytes);
            } else if (object instanceof Integer) {
                os.writeInt((Integer) object);
            } else if (object instanceof int[]) {
                int[] ints = (int[]) object;
                os.writeShort((short) ints.length);
                for (int i : ints) {
                    os.writeInt(i);
                }
            } else if (object instanceof Short) {
                os.writeShort((Short) object);
            } else if (object instanceof Long) {
                os.writeLong((Long) object);
            } else if (object instanceof Double) {
                os.writeDouble((Double) object);
            } else if (object instanceof Float) {
                os.writeFloat((Float) object);
            } else if (object instanceof short[]) {
                short[] shorts = (short[]) object;
                os.writeShort((short) shorts.length);
                for (short s : shorts) {
                    os.writeShort(s);
                }
            } else if (object instanceof long[]) {
                long[] longs = (long[]) object;
                os.writeShort((short) longs.length);
                for (long l : longs) {
                    os.writeLong(l);
                }
            } else if (object instanceof double[]) {
                double[] doubles = (double[]) object;
                os.writeShort((short) doubles.length);
                for (double d : doubles) {
                    os.writeDouble(d);
                }
            } else if (object instanceof String[]) {
                String[] strings = (String[]) object;
                os.writeShort((short) strings.length);
                for (String str : strings) {
                    os.writeShortPrefixedString(str);
                }
            } else if (object instanceof SkySerialList && ((SkySerialList) object).isFromProtocal()) {
                if (!(object instanceof SelfDefineStruct)) {
                    os.writeByte((byte) 0xff);
                }
                serialWriteClass((SkySerialList) object, os, serialCode);
            } else if (object instanceof List) {
                List sub_List = (List) object;
                os.writeShort((short) sub_List.size());
                writeStreamData(os, sub_List, serialCode);
            } else if (object instanceof Boolean) {
                boolean isUpdate = (Boolean) object;
                if (isUpdate) {
                    os.writeByte((byte) 1);
                } else {
                    os.writeByte((byte) 0);
                }
            } else if (object instanceof DateTicks) {
                os.writeLong(((DateTicks) object).getTicks());
            }
        }
    }


    /**
     * Fields are set in stream order, so a later Skip or converter can use values already stored
     * on obj. A non-protocol object only supplies its runtime class: a new value is read and
     * returned, and the instance passed in is left unchanged.
     */
    public static Object serialClass(Object obj, PacketStream packetStream, Class<?> gCls, Field field,int serialCode) throws Exception {
        if (obj instanceof SkySerialList) {
            // 非SelfDefineStruct的对象先读一个标志字节，为0时表示没有该对象，返回null
            if (!(obj instanceof SelfDefineStruct)) {
                // A presence byte of 0 returns null and reads no fields; any other value means the
                // fields follow.
                boolean isSkip = (packetStream.readByte() == 0 ? true : false);
                if (isSkip) {
                    return null;
                }
            }
            List<SkySerialUtil.OrderUnit> orderUnits = SkySerialUtil.findUnits(obj, serialCode, ((SkySerialList) obj).toCacheClazz());
            for (SkySerialUtil.OrderUnit orderUnit : orderUnits) {
                Field field2 = orderUnit.field;
                field2.set(obj, readFieldValue(obj, orderUnit, field2, packetStream, gCls, serialCode));
            }
            return obj;
        } else {
            // The field is passed on so that an ArrayList can still take its item type from the
            // field's generic declaration.
            return readClassValue(obj, null, obj.getClass(), field, packetStream, gCls, serialCode);
        }
    }

}
