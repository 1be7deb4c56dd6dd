package com.selmetix.init.iface;

import android.content.Context;
import android.content.res.Configuration;

import app.jump.value.ConfigAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * A lifecycle unit. attach supplies the context and config, and onCreate does the actual
 * initialisation work.
 */
public interface Initializer extends IData {

    /**
     * 执行初始化操作
     *
     * @param context     context
     * @param configSaver configProxy
     * @return Initializer
     */
    Initializer attach(Context context, ConfigAccess configSaver);

    /**
     * 返回Initializer 依赖的其他 Initializer
     *
     * @return dependencies class list
     */
    default List<Class<? extends Initializer>> dependencies() {
        // The default is a fresh empty list on every call, meaning no dependencies. Callers may
        // add to it without affecting anything else.
        return new ArrayList<>();
    }

    /**
     * onCreate() 方法中执行具体的初始化操作
     */
    void onCreate();

    void onTerminate();


    /**
     * 横竖屏改变了
     */
    void onConfigurationChanged(Configuration configuration);

    /**
     * The default does nothing, so the passed set keeps whatever it already holds.
     */
    default void setSupportProcesses(ProcessSet set) {
    }

}
