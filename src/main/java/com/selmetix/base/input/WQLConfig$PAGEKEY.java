/*
 * Paging keywords for WQL text; each item ends with a space so fragments concatenate directly.
 */
package com.selmetix.base.input;

public enum WQLConfig$PAGEKEY {
    HISDATE("HISDATE "), ROW("ROW "), HISDATE_STR("HISDATE_STR "),;

    private final String item;

    WQLConfig$PAGEKEY(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

}
