/*
 * Indicator field codes whose getItem strings equal the constant names; the two NET_INFLOW entries
 * extend AMOUNTREMAIN and AMOUNTUSED.
 */
package com.selmetix.base.constant;

//沪深港通支持指标
public enum CosmosEnum$SHSCField {
    WINDCODE("WINDCODE"),
    LTC_SECOND("LTC_SECOND"),
    AMOUNTTOTAL("AMOUNTTOTAL"),
    AMOUNTREMAIN("AMOUNTREMAIN"),
    AMOUNTUSED("AMOUNTUSED"),
    AMOUNTREMAIN_NET_INFLOW("AMOUNTREMAIN_NET_INFLOW"),
    AMOUNTUSED_NET_INFLOW("AMOUNTUSED_NET_INFLOW"),
    ;

    private final String item;

    CosmosEnum$SHSCField(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
