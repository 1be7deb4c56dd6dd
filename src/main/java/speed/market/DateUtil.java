/*
 * Date arithmetic on dates packed as yyyymmdd numbers: each is split into fields, moved through a
 * Calendar in the default time zone and packed back.
 */
package speed.market;

import java.util.Calendar;

public class DateUtil {

    public static int addDays(long date, long days) {

        final int year = (int)(date / 10000);
        final int month = (int)((date / 100) % 100);
        final int day = (int)(date % 100);

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so the month is lowered by one here and raised by one on
        // the way back; the time of day from getInstance stays in the calendar.
        calendar.set(year, month-1, day);
        // Days are added as whole 24-hour spans of milliseconds, so a negative count moves
        // backward.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + days *24*60*60*1000);

        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH)+1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

}
