package com.selmetix.sky.protocol.model;

/**
 * int 长度前缀的 GBK 字符串（只读）
 */
public class HugeGBKString {
    private String value;

    public HugeGBKString() {
    }

    public HugeGBKString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
