package com.selmetix.init.iface;

import com.selmetix.init.config.ConfigNotifyListener;

/**
 * 监听屏幕息屏通知
 */
public interface ScreenListener extends ConfigNotifyListener {

    /**
     * @param isScreenOff 亮屏 灭屏
     */
    void onScreenOff(boolean isScreenOff);

}
