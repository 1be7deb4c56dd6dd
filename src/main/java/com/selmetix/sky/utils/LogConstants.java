/*
 * Holds names for the log directory and log files, and formats the current local time as a log
 * timestamp.
 */
package com.selmetix.sky.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogConstants {
    public static final String NELOG_DIR = "NE_LOG";
    public static final String NELOG_FN_SKY = "sky_connect";
    public static final String NELOG_IO_LIST = "sky_iolist";
    private static final String TIME_FMT = "yyyy-MM-dd HH:mm:ss";

    public static String getLogTimeBase() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        return date;
    }
}
