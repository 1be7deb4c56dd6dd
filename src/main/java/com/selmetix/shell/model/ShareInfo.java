package com.selmetix.shell.model;

/**
 * What the page asks to share (parsed from its JSON).
 */
public class ShareInfo {
}
