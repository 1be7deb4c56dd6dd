/*
 * Turns an object graph into a packet body by walking each object's declared fields in collated
 * name order and reading them through public getters. Serialize runs copy in write mode. When an
 * object's direct superclass is named SizeModel and its size is not cached, copy first reruns
 * itself in size mode on the same object. It caches the total through setA_cal and setB_size, then
 * writes the size prefix and the fields. Object arrays are measured and written element by element
 * through ITableSerialize. The PropertyModel holds the PacketStream, so Serialize installs a fresh
 * one before any copy call.
 */
package com.selmetix.sky.protocol.reflect;

import sky.codec.Packet;
import sky.protocol.codec.PacketStream;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Arrays;

public class ReflectSerialize {
	
	// 负责写入属性或计算属性大小的模型操作对象
    private PropertyModel modelReflect = new PropertyModel();
    /**
     * Static, so one counter serves every instance; copy raises it around each nested SizeModel
     * size pass, and only when it is back to 0 does the outermost object write its prefix and then
     * its fields.
     */
    public static int getSizeCount = 0;
    
    // 类类型节点，可以繁衍发展出另外的子节点类类型的节点
    public Object ITableSerialize(Object obj, boolean bGetSize)
	{
    	// Measures (bGetSize true) or writes one array element's fields through WriteISize and
    	// WriteIByte. Unlike copy, it neither skips synthetic fields nor requires a setter, and a
    	// missing getter only prints the exception and passes null as the value. The byte total
    	// comes back as an Integer, which stays 0 in write mode.
    	int ints = 0;
		// 1、获取对象中的属性
		Field[] properties = obj.getClass().getDeclaredFields();
	    properties = sortProperty(properties); 

		for (int index = 0; index < properties.length; index++)
		{
			
			Field property = properties[index];
			
			
			// 获取属性名称
			String field = property.getName();

			// 2、定义get方法名称
			String setMethod = "get" + field.substring(0, 1).toUpperCase()
					+ field.substring(1);

			// 4、取得对象的get方法
			Class cls = obj.getClass();
			Method method = null;
			try {
				//取得该类的指定方法
				method = cls.getMethod(setMethod);
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}

			// 5、获取缓存中的属性值
			Object propertyValue = null;

			try {
				if(null != method)
		         propertyValue = method.invoke(obj);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch(Exception e){
				 e.printStackTrace();
			}
			
			// 7、写入序列流
			if (bGetSize)
			{
				// The result is unboxed, so WriteISize must return an Integer for every field type
				// an element holds.
				ints +=(Integer) modelReflect.WriteISize(property, propertyValue);
				
			}
			else
			{
				modelReflect.WriteIByte(property, propertyValue);
				
			}
			
		}

		return ints;
	}
    
    /**
     * Returns false after printing the stack trace when any reflective or stream step throws;
     * otherwise packet.body holds the written bytes and bodysize the count reported by
     * remaining().
     */
    public boolean Serialize(Object obj, Packet packet)
	{
		try
		{
        	// Reset so the top-level SizeModel object measures itself from 0 and writes its own
        	// prefix.
        	getSizeCount = 0;
			// 为序列化过程写入参数，以供模型调用
			PacketStream ps = new PacketStream();
			modelReflect.setPacketStream(ps);
			
			// Top-level write pass; its returned offset is not needed because the bytes are taken
			// from ps below.
			this.copy(obj, false, false,0);
			
			packet.bodysize = ps.remaining();
			packet.body = ps.toByteArray();
			
			ps.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
    /**
     * Returns the running byte total: in size mode, ssize plus the sizes of the fields visited; in
     * write mode, the stream offset after the last field written. A null obj returns null and
     * writes nothing.
     */
    public Object copy(Object obj, boolean bGetSize,boolean isChildSize,int ssize) throws IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		int intSize = ssize;
		if(obj == null){
			return null;
		}
		
        Class clz = obj.getClass();
        // Matches only classes whose direct superclass has the simple name SizeModel. Because
        // a_cal and b_size are declared in that superclass, getDeclaredFields below never
        // serializes them. isChildSize true marks the inner size pass and skips this block.
        if(clz.getSuperclass().getSimpleName().equals("SizeModel") && !isChildSize){
        	boolean sizeFlag = (Boolean) clz.getSuperclass().getMethod("getA_cal").invoke(obj);
        	// Once a_cal is set, the cached b_size is written as the prefix without measuring
        	// again.
        	if(sizeFlag){
        		ssize =  (Integer) clz.getSuperclass().getMethod("getB_size").invoke(obj);
        		modelReflect.writeClassSize(ssize);
        	}else{
        		
        		// The outermost object measures from 0; a nested one keeps the parent's running
        		// total carried in ssize.
        		if(getSizeCount == 0){
        			ssize = 0;
        		}
        		getSizeCount++;
        		
        		// Size pass over this same object starting at ssize+4. For an outermost object
        		// whose two fields GetSize reports as 4 and 8, it returns 4+4+8=16, which is
        		// cached in b_size below. For a nested object the carried-in total makes the
        		// cached value cumulative rather than its own size.
        		intSize = (Integer) copy(obj, true, true,ssize+4);
                getSizeCount--;
                
        		clz.getSuperclass().getMethod("setA_cal", boolean.class).invoke(obj, true);
        		clz.getSuperclass().getMethod("setB_size", int.class).invoke(obj, intSize);
        		// Inside an enclosing size pass only the measured value is returned and nothing is
        		// written.
        		if(getSizeCount != 0){
        			return intSize;
        		}else{
        			
            		Object size = clz.getSuperclass().getMethod("getB_size").invoke(obj);
            		// 类大小写入两次
            		modelReflect.writeClassSize((Integer) size);
            		modelReflect.writeClassSize((Integer) size);
                	// Falls through so this object's fields are written now that its size is
                	// known.
                	bGetSize = false;
        		}
        	}
        }
		
		// 1、获取对象中的属性
		Field[] properties = clz.getDeclaredFields();
		properties = sortProperty(properties);
		clz.getDeclaredMethods();
		
		// 为反射模型操作类赋值当前序列化的属性列表顺序
		Object[] changepropertys = new Object[properties.length];
		
		// 3、循环获取属性中的值
		for (int i = 0; i < properties.length; i++)
		{
			Field property = properties[i];
			// Synthetic fields are skipped and leave a null slot in changepropertys.
			if(property.isSynthetic()) continue;
			// 获取属性名称
			String field = property.getName();
			changepropertys[i] = property.getType();
			
			// 2、定义get和set属性名称
			String getMethod = "get" + field.substring(0, 1).toUpperCase() + field.substring(1);
			
			String setMethod = "set" + field.substring(0,1).toUpperCase()+ field.substring(1);;

			// 3、取得对象的get方法，并确认存在对应的set方法
			Method method= null;
			try {
				 method = clz.getMethod(getMethod);
				 // Fields lacking a public getter, or a setter taking exactly the field's type,
				 // are neither measured nor written.
				 clz.getMethod(setMethod,property.getType());
			} catch (NoSuchMethodException e) {
				continue;
			}

			// 4、获取缓存对象中的属性值
			Object propertyValue = method.invoke(obj);

			// 6、写入流对象或获取属性长度
			if (bGetSize)
			{
				// A null from GetSize means the model has no rule for this type, so arrays, the
				// StringSizeModel marker and nested objects are handled here.
				Object oInt = modelReflect.GetSize(property, propertyValue);

				if(oInt == null) {
					if(property.getType().isArray()) {
						
						if(property.getType().getSimpleName().indexOf("[]")>0){
							Method getMethods = clz.getMethod("get" + property.getName().substring(0,1).toUpperCase() + property.getName().substring(1));
							Object[] objArray = (Object[])getMethods.invoke(obj);
							
							//此处数组前还有一个整型记录数组长度，故需要加4字节
							int arrayIntLength = 4;
							
							// Each element's fields are summed by ITableSerialize; with two
							// elements of 6 bytes each, arrayIntLength is 4+12=16 and intSize then
							// grows by 20.
							for(int j = 0; j < objArray.length; j++) {
								arrayIntLength += (Integer)ITableSerialize(objArray[j],true);
							}
							
							//数组总大小前缀占4字节，与数组内容一并计入大小
							intSize += 4 + arrayIntLength;
						}
					} else if(property.getType().getSimpleName().equals("StringSizeModel")){
						// The marker relies on the next field in sorted order; in size mode it
						// counts only the 4 bytes it will write, and that next field is counted on
						// its own iteration.
						Field sizeItem = properties[i+1];
						String sizeItemS = sizeItem.getName();
						Object sizeItemValue = clz.getMethod("get"+sizeItemS.substring(0,1).toUpperCase()+sizeItemS.substring(1)).invoke(obj);
						Object sizeNumber = modelReflect.GetSize(sizeItem, sizeItemValue);
						intSize += 4;
					}else{
						if(bGetSize){		
							// The nested object receives the running total and returns the new
							// total, which replaces intSize.
							intSize = (Integer) this.copy(propertyValue, true, false,intSize);
						}else{
							copy(propertyValue, false, false,modelReflect.getPacketStreamOffset());
							intSize = modelReflect.getPacketStreamOffset();
						}
					}
				} else {
					intSize += (Integer)oInt;
				}
			}
			else {
				// A null from WriteByte means nothing was written for this type, so the same
				// special cases as the size branch follow.
				Object oNull = modelReflect.WriteByte(property, propertyValue);

				if(oNull == null) {
					if(property.getType().isArray()) {
						
						if(property.getType().getSimpleName().indexOf("[]")>0){
							Method getMethods = clz.getMethod("get" + property.getName().substring(0,1).toUpperCase() + property.getName().substring(1));
							Object[] objArray = (Object[])getMethods.invoke(obj);
							
							//此处数组前还有一个整型记录数组长度，故需要加4字节
							int arrayIntLength = 4;
							
							for(int j = 0; j < objArray.length; j++) {
								// Elements are measured first because their total must precede
								// them in the stream.
								arrayIntLength += (Integer)ITableSerialize(objArray[j],true);
							}
							
							//先写入数组总大小							
							modelReflect.writeClassSize(arrayIntLength);
							//再写入数组个数
							modelReflect.writeIArraySize(objArray.length);
							for(int j = 0; j < objArray.length; j++) {
								//依次写入数组中各项元素
								ITableSerialize(objArray[j],false);
							}
						}
					} else if(property.getType().getSimpleName().equals("StringSizeModel")){
						Field sizeItem = properties[i+1];
						String sizeItemS = sizeItem.getName();
						Object sizeItemValue = clz.getMethod("get"+sizeItemS.substring(0,1).toUpperCase()+sizeItemS.substring(1)).invoke(obj);
						Object sizeNumber = modelReflect.GetSize(sizeItem, sizeItemValue);
						// Writes the next field's size as the prefix; that field itself is written
						// on the following iteration.
						modelReflect.writeClassSize((Integer)sizeNumber);
					} else {
						if(!bGetSize) {
							// After a nested object is written, intSize follows the stream offset.
							copy(propertyValue, false, false,modelReflect.getPacketStreamOffset());
							intSize = modelReflect.getPacketStreamOffset();
						} else {
							intSize = (Integer) this.copy(propertyValue, true, false,intSize);
						}
					}
				} else {
					// In write mode intSize tracks the stream offset rather than a sum.
					intSize = modelReflect.getPacketStreamOffset();
				}
			}
		}
		
		// 7、为序列化方法提供属性列表变化顺序
		modelReflect.propertys = changepropertys;

		return intSize;
	}
	
    /**
     * Orders fields by name using the default locale's Collator, so wire order follows that
     * locale's collation, not declaration order; names count and age come out as age, count. Field
     * names are unique within one class, so the nested match loop fills each slot once.
     */
    public Field[] sortProperty(Field[] properties){
		String[] fields = new String[properties.length];
		int i = 0;
		for(Field property:properties){
			fields[i] = property.getName();
			i++;
		}
		Arrays.sort(fields, Collator.getInstance());
		Field[] propertySorting = new Field[properties.length];
		for(int index = 0; index < propertySorting.length; index++){
			for(int j = 0; j< properties.length; j++){
				String propertyName = fields[index];
				String fieldName = properties[j].getName();
				if(propertyName.equals(fieldName)){
					propertySorting[index] = properties[j];
				}
			}
		}
		return propertySorting;
		
	}
    
}
