/*
 * Publishes the base context and the application instance as static fields as soon as the base
 * context is attached, before onCreate runs, for code that has no Context at hand.
 */
package com.selmetix.init.component;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    @Deprecated
    public static Context baseContext;
    public static BaseApplication instance;

    @Deprecated
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // super must run first so the context is attached before it is published.
        super.attachBaseContext(base);
        baseContext = base;
        instance = this;
    }

}
