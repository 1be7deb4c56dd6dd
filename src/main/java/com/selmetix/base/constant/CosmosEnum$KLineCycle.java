/*
 * Each period is a cycle keyword plus a multiplier, read back through getCycle and getCycleNum.
 */
package com.selmetix.base.constant;

/**
 * K线数据周期
 */
public enum CosmosEnum$KLineCycle {
    MINUTE("MINUTE", 1),
    /**
     * All intraday periods share the MINUTE keyword and differ only by cycleNum, so FIVE_MINUTE is
     * MINUTE with 5 and FOUR_HOUR is MINUTE with 240.
     */
    FIVE_MINUTE("MINUTE", 5),
    TEN_MINUTE("MINUTE", 10),
    FIFTEEN_MINUTE("MINUTE", 15),
    HALF_HOUR("MINUTE", 30),
    HOUR("MINUTE", 60),
    A_HALF_HOUR("MINUTE", 90),
    TWO_HOUR("MINUTE", 120),
    FOUR_HOUR("MINUTE", 240),
    DAY("DAY", 1),
    WEEK("WEEK", 1),
    MONTH("MONTH", 1),
    /**
     * The keyword here is SEASON, not the constant name.
     */
    QUARTER("SEASON", 1),
    HALF_YEAR("HALFYEAR", 1),
    YEAR("YEAR", 1),
    ;

    private final String cycle;
    private final int cycleNum;

    CosmosEnum$KLineCycle(String cycle, int cycleNum) {
        this.cycle = cycle;
        this.cycleNum = cycleNum;
    }

    public String getCycle() {
        return cycle;
    }

    public int getCycleNum() {
        return cycleNum;
    }
}
