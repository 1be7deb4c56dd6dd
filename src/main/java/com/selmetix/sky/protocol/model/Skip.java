package com.selmetix.sky.protocol.model;

/**
 * 读取时跳过的字节数
 */
public class Skip {
    private final int skip;

    public Skip(int skip) {
        this.skip = skip;
    }

    public int getSkip() {
        return skip;
    }
}
