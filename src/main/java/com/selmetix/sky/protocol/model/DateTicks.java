package com.selmetix.sky.protocol.model;

/**
 * 8 字节的时间刻度
 */
public class DateTicks {
    private long ticks;

    public DateTicks() {
    }

    public DateTicks(long ticks) {
        this.ticks = ticks;
    }

    public long getTicks() {
        return ticks;
    }
}
