/*
 * Declares a pluggable jump routing factory that reports a priority, may hook in before and after
 * a jump, and supplies its jump metadata through configJumpMeta. Every method except
 * configJumpMeta has a default, so a minimal implementation only appends its LazyResult entries to
 * the list it is given. The two deprecated lookup methods return false unless they are overridden.
 */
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
    default int priority() {
        // Zero is the priority used by every implementation that does not override this method.
        return 0;
    }

    /**
     * 通过fucId调用
     */
    @Deprecated
    default boolean processWithFucId(Context context, String from, String funcId, BundleHolder holder) {
        return false;
    }

    /**
     * 通过path调用
     */
    @Deprecated
    default boolean processWithPath(Context context, String from, String path, BundleHolder holder) {
        return false;
    }

    /**
     * 跳转之前处理
     */
    default void before(String functionName, BundleHolder holder) {
    }

    /**
     * 跳转之后处理
     */
    default void after(String functionName, BundleHolder holder) {
    }

    /**
     * 配置jump
     */
    void configJumpMeta(List<LazyResult<? extends JumpResult>> metas);

}
