/*
 * Reports whether a URL contains any listed fragment as a plain substring; a null URL counts as
 * not listed.
 */
package com.selmetix.shell.helper;

public class UrlBlackList {
    public static final String[] BLACKLIST = new String[]{
            "study.163.com/callApp.htm",
    };

    public static boolean checkBlackList(String url) {
        if (url == null) {
            return false;
        }
        for (String str : BLACKLIST) {
            if (url.contains(str)) {
                return true;
            }
        }
        return false;
    }
}
