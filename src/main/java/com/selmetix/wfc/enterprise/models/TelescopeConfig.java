package com.selmetix.wfc.enterprise.models;

/**
 * telescope/config.json of the downloaded H5 package.
 */
public class TelescopeConfig implements IData {
    public String version;
}
