/*
 * Trend table selectors; getItem yields the lowercase form of each constant name, e.g. PRETRADING
 * gives pretrading.
 */
package com.selmetix.base.constant;

public enum CosmosEnum$TrendTable {
    PRETRADING("pretrading"),
    AFTERTRADING("aftertrading"),
    MINUTE("minute"),
    AUCTION("auction"),
    ;

    private final String item;

    CosmosEnum$TrendTable(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
