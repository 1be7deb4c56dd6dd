package com.selmetix.sky.protocol.model;

/**
 * 8 个字符的日期（yyyyMMdd），写入时不带长度前缀
 */
public class Char8Date {
    private String date;

    public String getDate() {
        return date;
    }
}
