/*
 * Default range text for the HISDATE and ROW paging keys; ROW's item ends with two spaces.
 */
package com.selmetix.base.input;

public enum WQLConfig$PAGEKEY_DEFAULT {
    HISDATE("LAST TO LAST "),ROW("-1 TO -1  "),;

    private final String item;

    WQLConfig$PAGEKEY_DEFAULT(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
