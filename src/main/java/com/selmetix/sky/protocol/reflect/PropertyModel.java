/*
 * Reads and writes the fields of protocol entity objects through a shared PacketStream, choosing a
 * codec call from each field's simple type name. `setModel` decodes one field value,
 * `WriteByte`/`WriteIByte` encode one, and `GetSize`/`WriteISize` report how many bytes a field
 * takes, all via SkyBaseData. `copy` walks a class's declared fields in collator-sorted name
 * order, reads each value and stores it through the matching public setter, recursing for nested
 * objects. The stream must be set through the constructor or `setPacketStream` before any read or
 * write, and every method advances that one stream in call order.
 */
package com.selmetix.sky.protocol.reflect;

import app.log.LogHelper;
import sky.protocol.codec.PacketStream;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;

/***
 * 协议反射辅助类
 * 按字段类型从数据流读取、写入数据并计算长度
 * */
public class PropertyModel {
	public Object model;
	public String type;
	/** 最近一次复制的字段类型 */
	public Object[] propertys;
	/***
	 * 数据流
	 * */
	private PacketStream stream;
	/** 数据类型 【 String[][] 】 */
	public static String ASSIST_STRINGARRAY_T = "String[][]";
	/** 数据类型 【 String[] 】 */
	public static String ASSIST_STRINGARRAY = "String[]";
	/** 数据类型 【 byte[] 】 */
	public static String ASSIST_BYTEARRAY = "byte[]";
	/** 数据类型 【 String 】 */
	public static String ASSIST_STRING = "String";
	/** 数据类型 【 BString 】 */
	public static String ASSIST_BSTRING = "BString";
	/** 数据类型 【 int[] 】 */
	public static String ASSIST_INTARRAY = "int[]";
	/** 数据类型 【 int 】 */
	public static String ASSIST_INT = "int";
	/** 数据类型 【 boolean 】 */
	public static String ASSIST_BOOLEAN = "boolean";
	/** 数据类型 【 long[] 】 */
	public static String ASSIST_LONGARRAY = "long[]";
	/** 数据类型 【 long 】 */
	public static String ASSIST_LONG = "long";
	/** 数据类型 【 float 】 */
	public static String ASSIST_FLOAT = "float";
	/** 数据类型 【 short 】 */
	public static String ASSIST_SHORE = "short";
	/** 数据类型 【 double 】 */
	public static String ASSIST_DOUBLE = "double";
	/** 数据类型 【 byte 】 */
	public static String ASSIST_BYTE = "byte";
	/** 数据类型 【 char 】 */
	public static String ASSIST_CHAR = "char";

	/**
	 * Leaves the stream null, so `setPacketStream` must be called before any read or write method.
	 */
	public PropertyModel() {

	}

	/***
	 * 长度计算
	 * 异常时返回 null
	 * */
	public Object GetSize(Field field, Object valuel) {


		// 字段类型
		String type = field.getType().getSimpleName();
		// The type is matched on `getSimpleName()`, so two classes with the same simple name in
		// different packages pick the same branch; enums are checked last, after every named type.
		try {
			if (type.toString().equals(ASSIST_STRINGARRAY_T)) {
				return null;
			} else if (type.toString().equals(ASSIST_STRINGARRAY)) {

				return null;
			} else if (type.toString().equals(ASSIST_BYTEARRAY)) {
				return SkyBaseData.GetbyteSize((byte[]) valuel);
			} else if (type.toString().equals(ASSIST_STRING)) {
				return SkyBaseData.GetStringSize(valuel);

			} else if (type.toString().equals(ASSIST_BSTRING)) {
				return SkyBaseData.GetBStringSize(((BString) valuel));

			} else if (type.toString().equals(ASSIST_INT)) {
				return SkyBaseData.GetInt32Size();
			} else if (type.toString().equals(ASSIST_BOOLEAN)) {
				return SkyBaseData.GetBooleanSize();

			} else if (type.toString().equals(ASSIST_LONG)) {
				return SkyBaseData.GetLongSize();
			} else if (type.toString().equals(ASSIST_FLOAT)) {
				return SkyBaseData.GetfloatSize();
			} else if (type.toString().equals(ASSIST_SHORE)) {
				return SkyBaseData.GetshortSize();
			} else if (type.toString().equals(ASSIST_DOUBLE)) {
				return SkyBaseData.GetdoubleSize();
			} else if (type.toString().equals(ASSIST_BYTE)) {
				return SkyBaseData.GetByteSize();
			} else if (type.toString().equals(ASSIST_CHAR)) {
				// A char is counted as one byte, which matches `setModel`, where a char is read
				// back from a single byte.
				return (Integer) 1;
			} else if (field.getType().isEnum()) {


				// An enum is sized as a BString of its `toString()`, the same form `WriteByte`
				// writes for it.
				return SkyBaseData.GetBStringSize(new BString(valuel.toString()));
			}


		} catch (Exception e) {

			e.printStackTrace();
		}
		// Reached for any type with no branch and after a caught exception, so callers must treat
		// null as "no size".
		return null;
	}


	/***
	 * 按字段类型写入数据流
	 * */
	public Object WriteByte(Field field, Object valuel) {


		// 字段类型
		String type = field.getType().getSimpleName();
		try {
			if (type.toString().equals(ASSIST_STRINGARRAY_T)) {
				return null;
			} else if (type.toString().equals(ASSIST_STRINGARRAY)) {

				return null;
			} else if (type.toString().equals(ASSIST_BYTEARRAY)) {
				return SkyBaseData.serializebyte(stream, (byte[]) valuel);
			} else if (type.toString().equals(ASSIST_STRING)) {
				return SkyBaseData.serializeString(stream, (String) valuel);

			} else if (type.toString().equals(ASSIST_BSTRING)) {

				return SkyBaseData.serializeBString(stream, (BString) valuel);
			} else if (type.toString().equals(ASSIST_INT)) {
				return SkyBaseData.serializeInt32(stream, (Integer) valuel);
			} else if (type.toString().equals(ASSIST_BOOLEAN)) {
				return SkyBaseData.serializeBoolean(stream, (Boolean) valuel);

			} else if (type.toString().equals(ASSIST_LONG)) {
				return SkyBaseData.serializeLong(stream, (Long) valuel);
			} else if (type.toString().equals(ASSIST_FLOAT)) {
				return SkyBaseData.serializeFloat(stream, (Float) valuel);
			} else if (type.toString().equals(ASSIST_SHORE)) {
				return SkyBaseData.serializeShort(stream, (Short) valuel);
			} else if (type.toString().equals(ASSIST_DOUBLE)) {
				return SkyBaseData.serializedouble(stream, (Double) valuel);
			} else if (type.toString().equals(ASSIST_BYTE)) {
				return SkyBaseData.serializeByte(stream, (Byte) valuel);
			} else if (field.getType().isEnum()) {
				// Enums are written as the text of `toString()`, while `setModel` matches the text
				// it reads against `Enum.name()`; an enum that overrides `toString()` would
				// therefore not read back.
				return SkyBaseData.serializeBString(stream, new BString(valuel.toString()));
			}


		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Covers only String, int, boolean and byte; any other type, or a caught exception, returns
	 * null with nothing written. Boolean and byte use the same serializers as `WriteByte`, and
	 * only String and int use the separate I-variants.
	 */
	public Object WriteIByte(Field field, Object valuel) {


		// 字段类型
		String type = field.getType().getSimpleName();

		try {
			if (type.toString().equals(ASSIST_STRING)) {
				return SkyBaseData.serializeIString(stream, (String) valuel);

			} else if (type.toString().equals(ASSIST_INT)) {
				return SkyBaseData.serializeIInt32(stream, (Integer) valuel);
			} else if (type.toString().equals(ASSIST_BOOLEAN)) {
				return SkyBaseData.serializeBoolean(stream, (Boolean) valuel);

			} else if (type.toString().equals(ASSIST_BYTE)) {
				return SkyBaseData.serializeByte(stream, (Byte) valuel);
			}


		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 计算字段写入长度
	 * */
	public Object WriteISize(Field field, Object valuel) {


		// 字段类型
		String type = field.getType().getSimpleName();

		// Gives the byte count for the same four types that `WriteIByte` handles, so the two must
		// be kept in step when a type is added.
		try {
			if (type.toString().equals(ASSIST_STRING)) {
				return SkyBaseData.GetIStringSize((String) valuel);

			} else if (type.toString().equals(ASSIST_INT)) {
				return SkyBaseData.GetInt32Size();
			} else if (type.toString().equals(ASSIST_BOOLEAN)) {
				return SkyBaseData.GetBooleanSize();

			} else if (type.toString().equals(ASSIST_BYTE)) {
				return SkyBaseData.GetByteSize();
			}


		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}
	/***
	 * 按字段名顺序从数据流读取并通过 setter 赋值
	 * 传入类名字符串时先创建该类的实例
	 * */
	public Object copy(Object model) throws IllegalArgumentException,
			SecurityException, InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// The model may be an instance or a class name; a name is first turned into a new instance
		// made with the public no-argument constructor.
		Class<?> nameClass = model.getClass();
		if (model instanceof java.lang.String) {
			String spl = model.toString();
			try {
				// A string from `Class.toString()` such as "class com.x.Foo" loses its
				// six-character "class " prefix to become "com.x.Foo"; a bare name is used as
				// given.
				nameClass = Class
						.forName(model.toString().startsWith("class") ? model.toString().substring(6,
								model.toString().length()) : spl);
				// 实例化
				model = nameClass.getConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Field order decides the order of reads, so it must match the order the writer used;
		// `ReflectController.sortProperty` produces the same ordering.
		Field[] fields = sortProperty(nameClass.getDeclaredFields());
		Object[] field = new Object[fields.length];

		// Each field needs a public getter and a setter that take the field's exact type, or
		// `getMethod` throws NoSuchMethodException out of `copy`.
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String fname = f.getName();// name
			field[i] = f.getType();// 字段类型
			// 把首字母转为大写
			String firstLetter = fname.substring(0, 1).toUpperCase();
			// 获得和属性对应的getXXXX()方法的名称
			String getMethodName = "get" + firstLetter + fname.substring(1);
			// 获得和属性对应的setXXXX()方法的名称
			String setMethodName = "set" + firstLetter + fname.substring(1);
			Method getMethod = nameClass.getMethod(getMethodName);
			Method setMethod = nameClass.getMethod(setMethodName, f.getType());
			if (getMethodName.equals("getA_item")) {
			}


			// The getter's current value is passed in because the int[] and String[] readers in
			// `setModel` receive it as an argument.
			Object v = setModel(f, getMethod.invoke(model));


			// A null from `setModel` means the type has no direct codec, so the field is filled by
			// a recursive `copy` of its declared type, which reads a nested object from the same
			// stream.
			if (v == null) {

				if (getProertyName(field[i].toString()) != null
						&& getProertyName(field[i].toString()).equals(
						ArrayList.class.getName())) {

					String strTypea = getType(f);
					Object v1 = setModel(f, nameClass);
					ArrayList<Object> al = new ArrayList<Object>();
					al.add(v1);
					if (strTypea != null) {// 是否要集合赋值

						setMethod.invoke(model, (ArrayList) al);

					} else {
						setMethod.invoke(model,
								copy(field[i].toString()));

					}

				} else {
					setMethod.invoke(model, copy(field[i].toString()));
					LogHelper.logWithLogger("OK");
				}


			} else {
				// Stores the decoded value through the setter, not by direct field access.
				setMethod.invoke(model, v);
			}
		}
		// Records the field types of this call; a nested `copy` overwrites it first, so after the
		// outer call returns it holds the outer class's types.
		propertys = field;

		// Returns the filled object, which is the new instance when a class name was passed in.
		return model;
	}
	/***
	 * 数组字段逐项复制
	 *
	 * */

	public Object copyList(Field f, Object target)
			throws IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {

		// The getter is looked up on the runtime class of the target, so the target must expose a
		// public getter for the field.
		Class<?> cas = target.getClass();

		if (f != null) {
			try {
				String fType = f.getType().getSimpleName();// 字段类型名
				// `indexOf` must be greater than 0 because a type name never starts with the
				// brackets; a two-dimensional field's getter is invoked but its value is not used
				// or copied.
				if (fType.indexOf("[][]") > 0) {
					// 二维数组
					// 获得和属性对应的getXXXX()方法的名称
					String getMethodName = "get"
							+ f.getName().substring(0, 1).toUpperCase()
							+ f.getName().substring(1);
					Method getMethod = cas.getMethod(getMethodName);
					getMethod.invoke(target);

				} else if (fType.indexOf("[]") > 0) {// 一维数组
					// 获得和属性对应的getXXXX()方法的名称
					String getMethodName = "get"
							+ f.getName().substring(0, 1).toUpperCase()
							+ f.getName().substring(1);
					// 获得和属性对应的setXXXX()方法的名称
					String setMethodName = "set"
							+ f.getName().substring(0, 1).toUpperCase()
							+ f.getName().substring(1);
					if ("getA_item".equals(getMethodName)) {

					}

					Method getMethod = cas.getMethod(getMethodName);
					Object[] str = (Object[]) getMethod.invoke(target);

					// Each slot is replaced by a fresh object decoded from the stream, so the
					// array must already have its final length before this call.
					for (int i = 0; i < str.length; i++) {
						Object cp = str.getClass().getComponentType()
								.toString();

						// The component type's `toString()` gives "class com.x.Foo", which `copy`
						// reduces to "com.x.Foo" before creating and reading the element.
						str[i] = copy(cp.toString());

					}
					// Returns the same array that the getter returned, now filled in place.
					return str;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when `f` is null, when the field is not an array, for the two-dimensional case,
		// and after a caught exception.
		return null;
	}

	/***
	 * 获取数据流
	 * @return 数据流
	 * */
	public PacketStream getPacketStream() {

		return stream;
	}

	/***
	 * 获取数据流位置
	 * 数据流为空时返回 0
	 * */
	public int getPacketStreamOffset() {
		// Returns whatever `remaining()` reports for the stream, or 0 when no stream has been set.
		if (stream != null)
			return stream.remaining();

		return 0;
	}

	/***
	 * SizeModel 时读取一个 int，不为 -1 时返回 true
	 *
	 * */
	public boolean getParticularClass(String model) {
		// An int is read only when the name is exactly "SizeModel", so for any other name the
		// stream does not advance; a read value of -1 gives false.
		if (model.equals("SizeModel")) {

			int rname = SkyBaseData.unSerializeInt(stream);

			if (rname != -1)
				return true;
		}
		return false;
	}

	public String getProertyName(String typeName) {

		int indx = typeName.toString().indexOf(ArrayList.class.getName());

		return null;

	}

	/***
	 * 返回字段第一个泛型参数的类型名
	 * 没有泛型参数时返回 null
	 * */
	public String getType(Field f) throws IllegalArgumentException,
			SecurityException, InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// For `ArrayList<Foo>` the first type argument's `toString()` gives "class com.x.Foo"; a
		// raw type or a non-generic field returns null.
		Type s = f.getGenericType();
		if (s instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) s;
			pt.getRawType();
			Type[] actualTypeArguments = pt.getActualTypeArguments();// 泛型参数
			if (actualTypeArguments.length > 0) {
				return actualTypeArguments[0].toString();
			}
		}
		return null;

	}

	/***
	 * 按字段类型从数据流读取值
	 * */
	public Object setModel(Field field, Object valuel) {
		// 字段类型
		String type = field.getType().getSimpleName();
		// Any exception thrown by a reader is printed and turned into null, which callers take to
		// mean "no direct codec".
		try {
			if (type.toString().equals(ASSIST_STRINGARRAY_T)) {
				return null;
			} else if (type.toString().equals(ASSIST_INTARRAY)) {
				return SkyBaseData.unSerializeIntArray(stream, (int[]) valuel);
			} else if (type.toString().equals(ASSIST_STRINGARRAY)) {
				return SkyBaseData.unSerializeStringArray(stream,
						(String[]) valuel);
			} else if (type.toString().equals(ASSIST_BYTEARRAY)) {
				return SkyBaseData.unSerializebyte(stream);
			} else if (type.toString().equals(ASSIST_STRING)) {
				return SkyBaseData.unSerializeString(stream, false);

			} else if (type.toString().equals(ASSIST_BSTRING)) {

				return new BString(SkyBaseData.unSerializeString(stream, true));
			} else if (type.toString().equals(ASSIST_LONGARRAY)) {
				return SkyBaseData.unSerializeLongArray(stream);

			} else if (type.toString().equals(ASSIST_INT)) {
				return SkyBaseData.unSerializeInt(stream);
			} else if (type.toString().equals(ASSIST_BOOLEAN)) {
				return SkyBaseData.unSerializeBoolean(stream);

			} else if (type.toString().equals(ASSIST_LONG)) {
				return SkyBaseData.unSerializeLong(stream);
			} else if (type.toString().equals(ASSIST_FLOAT)) {
				return SkyBaseData.unSerializeFloat(stream);
			} else if (type.toString().equals(ASSIST_SHORE)) {
				return SkyBaseData.unSerializeShort(stream);
			} else if (type.toString().equals(ASSIST_DOUBLE)) {
				return SkyBaseData.unSerializeDouble(stream);
			} else if (type.toString().equals(ASSIST_BYTE)) {
				return SkyBaseData.unSerializeByte(stream);
			} else if (type.toString().equals(ASSIST_CHAR)) {
				return (char) (SkyBaseData.unSerializeByte(stream) & 0xFF);
			} else if (field.getType().isEnum()) {

				// The enum constant is looked up by comparing the read text with `name()`; null
				// text or a name with no match returns null.
				String en = SkyBaseData.unSerializeEnum(stream);

				if (en != null) {
					Object[] oj = field.getType().getEnumConstants();
					for (Object o2 : oj) {
						if (((Enum<?>) o2).name().equals(en)) {
							return o2;
						}
					}
				}
			}


		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 设置数据流
	 * 传入 null 时保持原数据流
	 *  @param packetStream 数据流
	 * */
	public void setPacketStream(PacketStream packetStream) {
		// Passing null keeps the current stream, so this method can never clear one.
		if (packetStream != null)
			this.stream = packetStream;

	}

	/***
	 * 按字段名排序
	 *
	 * */
	public Field[] sortProperty(Field[] propertyType) {
		// 数组a
		String[] aStr = new String[propertyType.length];
		// Names are sorted with the default-locale Collator rather than `String.compareTo`, so the
		// field order depends on the JVM locale and must match the writer's order.
		int s = 0;
		for (int i = 0; i < propertyType.length; i++) {
			aStr[s] = propertyType[i].getName();
			s++;
		}
		Arrays.sort(aStr, Collator.getInstance());

		// 数组b
		Field[] bStr = new Field[propertyType.length];
		// Maps each sorted name back to its Field; declared field names in one class are unique,
		// so each slot is filled exactly once.
		for (int k = 0; k < propertyType.length; k++) {
			for (int j = 0; j < propertyType.length; j++) {
				if (aStr[k].equals(propertyType[j].getName()))
					bStr[k] = propertyType[j];
			}
		}
		return bStr;
	}


	/*
	 * 写入类长度
	 *
	 * */
	public void writeClassSize(int offset) {

		// Writes the given int through `serializeInt32`, the same call `WriteByte` uses for int
		// fields.
		SkyBaseData.serializeInt32(stream, offset);

	}

	/***
	 * 写入数组长度
	 * */
	public void writeIArraySize(int offset) {

		// Uses the `serializeIInt32` variant, which `WriteIByte` also uses for int fields.
		SkyBaseData.serializeIInt32(stream, offset);

	}

	/*
	 * 有效  true
	 *
	 * */
	public void writeOne() {

		// Writes the byte value -1 as the "present" mark; `ReflectController.copy` treats any
		// nonzero flag byte as present.
		SkyBaseData.serializeByte(stream, (byte) -1);

	}

	/*
	 * 非有效  false
	 *
	 * */
	public void writeZero() {

		// Writes byte 0; `ReflectController.copy` returns null for a CustomClassModel subclass
		// when its flag byte reads as 0.
		SkyBaseData.serializeByte(stream, (byte) 0);

	}

	/**
	 * The stream is kept only when it is not null; `otherInt` and `width` are not stored.
	 */
	public PropertyModel(PacketStream stream, int otherInt, int width) {
		if (stream != null)
			this.stream = stream;
	}
}
