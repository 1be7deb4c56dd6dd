/*
 * Two-sided ask and bid selector whose getItem string matches each lowercase constant name.
 */
package com.selmetix.base.constant;

public enum CosmosEnum$HkBroker {
    ask("ask"),
    bid("bid"),
    ;

    private final String item;

    CosmosEnum$HkBroker(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
