package com.selmetix.sky.protocol.interf;

/**
 * 解析报文失败
 */
public class IllegalParseException extends Exception {
    private final int code;

    public IllegalParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
