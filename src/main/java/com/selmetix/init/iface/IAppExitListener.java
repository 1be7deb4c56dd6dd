/*
 * Declares a config notification listener whose exit() callback is invoked when the application
 * exits.
 */
package com.selmetix.init.iface;

import com.selmetix.init.config.ConfigNotifyListener;

/**
 * 监听应用退出事件，当应用退出时做一些处理
 */
public interface IAppExitListener extends ConfigNotifyListener {

    void exit();

}
