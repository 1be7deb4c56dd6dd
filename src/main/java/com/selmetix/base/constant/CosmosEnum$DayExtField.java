/*
 * Enumerates daily extension field codes; each constant's item string, returned by getItem, is
 * identical to its constant name, including the lowercase virtualvol.
 */
package com.selmetix.base.constant;

/**
 * 每日扩展字段
 */
public enum CosmosEnum$DayExtField {
    TIME("TIME"),
    CHANGEHANDRATE("CHANGEHANDRATE"),
    PE_TTM("PE_TTM"),
    PB_MRQ("PB_MRQ"),
    LISTEDMARKETVALUE("LISTEDMARKETVALUE"),
    CAPITALMARKETVALUE2("CAPITALMARKETVALUE2"),
    virtualvol("virtualvol"),
    ;

    private final String item;

    CosmosEnum$DayExtField(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
