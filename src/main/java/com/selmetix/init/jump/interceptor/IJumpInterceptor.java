/*
 * Declares a named jump interceptor with a priority. Its two hooks receive the context, the
 * source, the target function id or path, and the bundle, and they return true to intercept the
 * jump. Both hooks default to false, so an implementation only has to supply priority and getName.
 */
package com.selmetix.init.jump.interceptor;

import android.content.Context;

import com.selmetix.init.iface.IData;

import app.jump.BundleHolder;

/**
 *
 * 跳转拦截器，可以根据自身业务需求来决定是否拦截跳转
 */
public interface IJumpInterceptor extends IData {

    /**
     * 获取优先级
     * @return 优先级
     */
    int priority();

    /**
     * 是否拦截跳转
     *      true：拦截
     *      false：不拦截
     */
    default boolean jumpWithFunction(Context context, String from, String functionId, BundleHolder holder) {
        return false;
    }

    /**
     * 是否拦截跳转
     *      true：拦截
     *      false：不拦截
     */
    default boolean jumpWithPath(Context context, String from, String path, BundleHolder holder) {
        return false;
    }

    /**
     * 拦截器名称
     */
    String getName();



}
