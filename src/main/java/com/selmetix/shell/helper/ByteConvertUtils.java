/*
 * Formats a byte count as a short size string in 1024 steps, picking the first unit whose next
 * threshold the size stays below and keeping one decimal.
 */
package com.selmetix.shell.helper;

import app.quote.util.FormatUtils;

public class ByteConvertUtils {
    private static final long BASE_SIZE_KB = 1024;
    // 1024 * 1024
    private static final long BASE_SIZE_M = BASE_SIZE_KB * BASE_SIZE_KB;
    // 1024 * 1024 * 1024
    private static final long BASE_SIZE_G = BASE_SIZE_M * BASE_SIZE_KB;
    // 1024 * 1024 * 1024 * 1024
    private static final long BASE_SIZE_T = BASE_SIZE_G * BASE_SIZE_KB;
    public static String sizeConvert(long size) {
        // Negative sizes are reported as 1B instead of a negative value.
        if (size < 0) {
            return "1B";
        }
        if (size < BASE_SIZE_KB) {
            return size + "B";
        }
        // Example: 1536 is at least 1024 and below 1048576, so 1536 / 1024 = 1.5 gives 1.5KB.
        if (size < BASE_SIZE_M) {
            // 保留1位小数点
            String value = FormatUtils.formatDecimal((size * 1.0 / BASE_SIZE_KB), 1);
            return value + "KB";
        }
        if (size < BASE_SIZE_G) {
            String value = FormatUtils.formatDecimal((size * 1.0 / BASE_SIZE_M), 1);
            return value + "M";
        }
        if (size < BASE_SIZE_T) {
            String value = FormatUtils.formatDecimal((size * 1.0 / BASE_SIZE_G), 1);
            return value + "G";
        }
        // Sizes of 1024^4 bytes or more match no unit and come back as the bare number.
        return String.valueOf(size);
    }
}
