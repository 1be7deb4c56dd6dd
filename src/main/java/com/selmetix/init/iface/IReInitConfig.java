/*
 * Declares a config notification listener that exposes a single no-argument reInitConfig()
 * callback.
 */
package com.selmetix.init.iface;

import com.selmetix.init.config.ConfigNotifyListener;

public interface IReInitConfig extends ConfigNotifyListener {

    public void reInitConfig();

}
