package com.selmetix.sky.protocol.interf;

/**
 * 可由 SkySerialUtil 按 @SerialUnits 字段读写的结构。
 */
public interface SkySerialList {

    default String getMockKey() {
        return "";
    }

    @Deprecated
    default boolean isFromProtocal() {
        return true;
    }

    /** 是否缓存该类的字段列表 */
    default boolean toCacheClazz() {
        return false;
    }
}
