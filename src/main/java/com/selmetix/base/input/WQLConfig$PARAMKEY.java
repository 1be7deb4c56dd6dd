/*
 * String.format templates for WQL clauses; ORDER takes two arguments and the rest one, e.g. WHERE
 * with "x>1" yields "WHERE x>1 ".
 */
package com.selmetix.base.input;

public enum WQLConfig$PARAMKEY {
    FIXED("FIXED %s "),
    COLLECT("COLLECT(%s) "),
    OPTION("OPTION(%s) "),
    WHERE("WHERE %s "),
    KLINE("KLINE_ARGS(%s) "),
    ORDER("ORDER BY %s %s ");;

    private final String item;

    WQLConfig$PARAMKEY(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
