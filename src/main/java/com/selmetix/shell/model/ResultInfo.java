package com.selmetix.shell.model;

/**
 * Result of a "shellreq" command, sent back to the page as JSON.
 */
public class ResultInfo {
}
