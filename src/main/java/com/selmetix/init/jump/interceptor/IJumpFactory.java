package com.selmetix.init.jump.interceptor;

import android.content.Context;

import com.selmetix.init.iface.IData;

import app.jump.BundleHolder;
import app.jump.JumpResult;
import app.jump.LazyResult;

import java.util.List;

/**
 *
 * 跳转路由工厂。可以自定义跳转的调用方式
 */
public interface IJumpFactory extends IData {

    /**
     * 获取优先级
     * @return 优先级
     */
    int priority();

    /**
     * 通过fucId调用
     */
    @Deprecated
    boolean processWithFucId(Context context, String from, String funcId, BundleHolder holder);

    /**
     * 通过path调用
     */
    @Deprecated
    boolean processWithPath(Context context, String from, String path, BundleHolder holder);

    /**
     * 跳转之前处理
     */
    void before(String functionName, BundleHolder holder);

    /**
     * 跳转之后处理
     */
    void after(String functionName, BundleHolder holder);

    /**
     * 配置jump
     */
    void configJumpMeta(List<LazyResult<? extends JumpResult>> metas);

}
