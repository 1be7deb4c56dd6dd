package com.selmetix.init.config;

/**
 * Process-wide mutable settings. Defaults are dark style and red-rise/green-decline until
 * reassigned.
 */
public class CommonValue {
    /** 界面模式 - 亮色模式和暗色模式 */
    public static StyleType styleType = StyleType.STYLE_BLACK;
    /** 语义色 - 红涨绿跌或绿涨红跌 */
    public static ColorType colorType = ColorType.RED_RISE_GREEN_DECLINE;

    /** 界面模式 */
    public enum StyleType {
        /** 默认 - 暗黑模式 */
        STYLE_BLACK,
        /** 亮色模式 */
        STYLE_WHITE,
        /** 跟随系统模式 */
        STYLE_FOLLOW,
        /**  黄金模式 */
        STYLE_GOLDEN,
        SKIN_KEY,
        SKIN_KEY1,
        /**  模式选择界面 */
        SKIN_SELECT,
    }
    /** 语义色 */
    public enum ColorType {
        /** 默认 - 红涨绿跌 */
        RED_RISE_GREEN_DECLINE,
        /** 绿涨红跌 */
        GREEN_RISE_RED_DECLINE,
        COLOR_KEY,
    }

}
