package com.selmetix.sky.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在报文中的序号（value，从 0 起按升序读写）；serialCode 区分同一个类的不同报文布局。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SerialUnit {
    int value();

    int serialCode() default 0;
}
