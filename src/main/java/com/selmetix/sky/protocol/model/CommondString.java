package com.selmetix.sky.protocol.model;

/**
 * 无长度前缀的 UTF-8 字符串（只写）
 */
public class CommondString {
    private String value;

    public CommondString() {
    }

    public CommondString(String value) {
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
