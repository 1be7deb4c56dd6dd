package com.selmetix.sky.protocol.model;

/**
 * 以请求流水号为值的标识（小于等于0表示未发出）
 */
public class IntegerToken extends Token<Integer> {

    public IntegerToken(int value) {
        super(value);
    }

    public int tokenValue() {
        return value;
    }
}
