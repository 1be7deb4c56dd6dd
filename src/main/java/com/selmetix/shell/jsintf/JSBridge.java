/*
 * Method annotation naming the action string a bridge method handles, kept at runtime so it can be
 * read by reflection.
 */
package com.selmetix.shell.jsintf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JSBridge {
    String action();

    /**
     * JS中注入的该方法是流式方法还是一次性方法；
     * 流式方法将定时的把响应结果发送到JS Callback中；
     */
    boolean isAdditional() default false;
}
