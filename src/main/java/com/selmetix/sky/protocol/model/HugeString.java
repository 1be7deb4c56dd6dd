package com.selmetix.sky.protocol.model;

/**
 * int 长度前缀的 UTF-8 字符串
 */
public class HugeString {
    private String value;

    public HugeString() {
    }

    public HugeString(String value) {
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
