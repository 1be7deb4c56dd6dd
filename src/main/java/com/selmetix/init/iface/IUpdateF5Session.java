/*
 * Declares a config notification listener that receives the changed code array through
 * onCodesChanged.
 */
package com.selmetix.init.iface;

import com.selmetix.init.config.ConfigNotifyListener;

/**
 * 监听F5相关配置代码修改事件
 */
public interface IUpdateF5Session extends ConfigNotifyListener {

    void onCodesChanged(String[] codes);

}
