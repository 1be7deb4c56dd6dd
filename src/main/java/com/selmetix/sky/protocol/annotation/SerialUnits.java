package com.selmetix.sky.protocol.annotation;

import com.selmetix.sky.protocol.interf.SkyResponseConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记参与 Sky 序列化的字段（见 SkySerialUtil）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerialUnits {
    SerialUnit[] value();

    /** 交给转换类时的原始类 */
    Class<?> original() default Object.class;

    /** 不是 SkyResponseConverter 本身时，由该类解析字段 */
    Class<? extends SkyResponseConverter> parseClazz() default SkyResponseConverter.class;

    /** 大于0时覆盖从数据流中读取的列表长度 */
    int testListSize() default -1;
}
