/*
 * Statement-opening keywords for WQL text; each item is the constant name followed by one space
 * for concatenation.
 */
package com.selmetix.base.input;

public enum WQLConfig$SELECTKEY {

    MDSELECT("MDSELECT "),
    QVSELECT("QVSELECT "),
    SELECT("SELECT "),
    SSELECT("SSELECT "),
    STREE("STREE ");

    private final String item;

    WQLConfig$SELECTKEY(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

}
