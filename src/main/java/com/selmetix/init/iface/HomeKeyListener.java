/*
 * Declares the callback that a config notification listener implements to react when the Home key
 * is pressed.
 */
package com.selmetix.init.iface;

import com.selmetix.init.config.ConfigNotifyListener;

/**
 * 监听Home键，当Home键按下时调用此方法
 */
public interface HomeKeyListener extends ConfigNotifyListener {

    void onHomeKey();

}
