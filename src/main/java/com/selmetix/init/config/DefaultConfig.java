/*
 * Config subclass whose overrides return fixed strings; getSourceById ignores appId and returns
 * the same source as getSource.
 */
package com.selmetix.init.config;

import android.content.Context;

public class DefaultConfig extends BaseConfig {

    public DefaultConfig(Context context) {
        super(context);
    }

    @Override
    public String getSid() {
        return "SID#XXXXXXXX";
    }

    @Override
    public String getSource() {
        return "S12";
    }

    @Override
    public String getSourceById(int appId) {
        return "S12";
    }

    @Override
    public String getPlatform() {
        return "WFT.M_Android";
    }

}
