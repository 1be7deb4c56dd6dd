package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateFormatsTest {

    // Sky table cells of type 4/10 carry a date as a day number (SkyFund, CloudBaseRequestObjectListener).
    @Test
    public void skyDayNumberBecomesIsoDate() {
        assertEquals("2025-01-01", DateFormats.getInstance().format(45658));
    }

    // SkyBaseData.serializeDateTime sends a local date as DateTime ticks; LoginResponse reads server ticks back.
    @Test
    public void localDateGoesToTicksAndBack() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 5);
        long ticks = DateFormats.getInstance().convertTime(day.getTimeInMillis());

        assertEquals(638451936000000000L, ticks);
        assertEquals("2024-03-05", DateFormats.getInstance().formatDate(ticks));
        assertEquals("00:00:00", DateFormats.getInstance().formatTime(ticks));
    }
}
