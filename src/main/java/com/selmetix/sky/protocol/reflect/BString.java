package com.selmetix.sky.protocol.reflect;

/**
 * 带非空标志的字符串（见 SkyBaseData.serializeBString）
 */
public class BString {
    public String str;

    public BString(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        return str;
    }
}
