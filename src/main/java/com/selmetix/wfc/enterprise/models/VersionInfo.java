/*
 * Pairs an integer version code with a name string.
 */
package com.selmetix.wfc.enterprise.models;

public class VersionInfo implements IData {
    public int code;
    public String name;
}
