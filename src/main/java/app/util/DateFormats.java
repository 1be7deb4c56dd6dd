package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 日期格式：按格式缓存的SimpleDateFormat（每线程一份），服务器时间校准，
 * 以及Sky协议中的日期（天数）与DateTime（ticks）转换。
 */
public final class DateFormats {

    /** 0001-01-01 到 1970-01-01 的毫秒数（DateTime ticks 的起点） */
    private static final long TICKS_EPOCH_MS = 62135596800000L;
    private static final long TICKS_PER_MS = 10000L;

    private static final DateFormats INSTANCE = new DateFormats();

    private final ThreadLocal<Map<String, SimpleDateFormat>> formats = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            return new HashMap<>();
        }
    };

    /** 服务器时间与本机时间之差（毫秒） */
    private volatile long serverOffset = 0;

    public static DateFormats getInstance() {
        return INSTANCE;
    }

    public SimpleDateFormat getFormat(String pattern) {
        Map<String, SimpleDateFormat> map = formats.get();
        SimpleDateFormat format = map.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            map.put(pattern, format);
        }
        return format;
    }

    public SimpleDateFormat getSimpleDateFormat(String pattern) {
        return getFormat(pattern);
    }

    /** 校准服务器时间（DateTime ticks） */
    public void setServerTime(long serverTime) {
        serverOffset = ticksToMillis(serverTime) - System.currentTimeMillis();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + serverOffset;
    }

    /** 当前时间按格式输出 */
    public String format(String pattern) {
        return getFormat(pattern).format(new Date(currentTimeMillis()));
    }

    /** Sky日期（自1899-12-30起的天数）转为 yyyy-MM-dd */
    public String format(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1899, Calendar.DECEMBER, 30);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** 本地时间（毫秒）转为 DateTime ticks */
    public long convertTime(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis) + TICKS_EPOCH_MS) * TICKS_PER_MS;
    }

    /** DateTime ticks 的日期部分，yyyy-MM-dd */
    public String formatDate(long ticks) {
        return getFormat("yyyy-MM-dd").format(new Date(ticksToMillis(ticks)));
    }

    /** DateTime ticks 的时间部分，HH:mm:ss */
    public String formatTime(long ticks) {
        return getFormat("HH:mm:ss").format(new Date(ticksToMillis(ticks)));
    }

    /** 当前日期，yyyy-MM-dd */
    public String getDate() {
        return format("yyyy-MM-dd");
    }

    /** 当前时间，HHmmss */
    public String getSuffix() {
        return format("HHmmss");
    }

    private static long ticksToMillis(long ticks) {
        long local = ticks / TICKS_PER_MS - TICKS_EPOCH_MS;
        return local - TimeZone.getDefault().getOffset(local);
    }
}
