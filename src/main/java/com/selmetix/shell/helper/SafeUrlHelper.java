/*
 * Builds fixed base URLs once at class load by filling dotted four-part templates with
 * String.format, some with a port and some with /RCHost/m/ appended.
 */
package com.selmetix.shell.helper;

import java.util.Locale;

public final class SafeUrlHelper {
    /**
     * Locale.ROOT is passed with these templates so %d renders ASCII digits whatever the device
     * locale is.
     */
    private static final String URL_FORMAT = "https://%d.%d.%d.%d";
    private static final String URL_FORMAT_PORT = "https://%d.%d.%d.%d:%d";

    private static final String URL_FORMAT_STR = "https://%s.%s.%s.%s";
    private static final String URL_FORMAT_STR_HTTPS = "https://%s.%s.%s.%s";
    private static final String HTTPS_SUFFIX = "https:";
    private static final String HTTP_SUFFIX = "http:";

    public static String common114Url = String.format(Locale.ROOT, URL_FORMAT, 203, 0, 113, 10);
    public static String common180Url = String.format(Locale.ROOT, URL_FORMAT, 203, 0, 113, 11);
    public static String common114RCHostUrl = String.format(Locale.ROOT, URL_FORMAT, 203, 0, 113, 12) + "/RCHost/m/";
    public static String commonWxRCHostUrl = String.format(Locale.ROOT, URL_FORMAT_STR, "app", "portal", "corp", "example") + "/RCHost/m/";
    public static String commonWxWindComCnHttp = String.format(Locale.ROOT, URL_FORMAT_STR, "app", "portal", "corp", "example");
    public static String commonWxWindComCnHttps = String.format(Locale.ROOT, URL_FORMAT_STR_HTTPS, "app", "portal", "corp", "example");
    public static String common2229080Url = String.format(Locale.ROOT, URL_FORMAT_PORT, 203, 0, 113, 13, 9080);
    public static String eagleTestUrl = String.format(Locale.ROOT, URL_FORMAT_PORT, 10, 200, 4, 91, 8088);
}
