/*
 * NONE carries an empty item string, unlike FORWARD and BACKWARD, whose items match their names.
 */
package com.selmetix.base.constant;

public enum CosmosEnum$KLineQe {
    FORWARD("FORWARD"),
    BACKWARD("BACKWARD"),
    NONE(""),
    ;

    private final String item;

    CosmosEnum$KLineQe(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
