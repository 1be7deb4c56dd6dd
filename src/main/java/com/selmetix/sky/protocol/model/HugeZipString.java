package com.selmetix.sky.protocol.model;

/**
 * int 长度前缀、zlib 压缩的 GB2312 字符串（只读）
 */
public class HugeZipString {
    private String value;

    public HugeZipString() {
    }

    public HugeZipString(String value) {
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
