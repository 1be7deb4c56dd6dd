package com.selmetix.sky.protocol.interf;

import sky.protocol.codec.PacketStream;

import java.lang.reflect.Field;

/**
 * 字段的自定义解析（@SerialUnits 的 parseClazz）。
 */
public interface SkyResponseConverter {
    Object convert(PacketStream stream, Object parent, Class<?> originClazz, Field field, Class<?> clazz) throws Exception;
}
