/*
 * Public-field result holder pairing returned content with an integer send type.
 */
package com.selmetix.shell.model;

public class InputResp {
    public String content;
    public int sendType;
}
