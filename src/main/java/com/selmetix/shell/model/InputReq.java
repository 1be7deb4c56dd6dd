/*
 * Public-field request holder: content, workFlow code, warning text and length.
 */
package com.selmetix.shell.model;

public class InputReq {
    public String content;
    public int workFlow;
    public String warning;
    public int length;
}
