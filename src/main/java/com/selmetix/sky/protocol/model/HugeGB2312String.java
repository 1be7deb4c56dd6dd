package com.selmetix.sky.protocol.model;

/**
 * int 长度前缀的 GB2312 字符串（只读）
 */
public class HugeGB2312String {
    private String value;

    public HugeGB2312String() {
    }

    public HugeGB2312String(String value) {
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
