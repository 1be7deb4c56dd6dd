/*
 * Registers one interceptor class into a map the caller supplies, keyed by integer.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;

import app.route.interceptor.LoginInterceptor;

import java.util.Map;

/**
 * @description: 拦截器注解 对应的代理类
 */
public class ARouter$$Interceptors$$BasePlatform implements IInterceptorGroup {

    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> map) {
        // Map.put replaces any class already stored under key 1 in the same map.
        map.put(1, LoginInterceptor.class);
    }
}
