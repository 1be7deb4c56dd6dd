package app.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventRecordTest {

    /** A request record reports when it began and how long it took. */
    @Test
    public void paramsCarryBeginAndSpan() {
        EventRecord record = new EventRecord();
        record.startTime = 1_600_000_000_000L;
        record.endTime = record.startTime + 250;
        Map<String, String> params = record.toParams();
        assertEquals(EagleUtils.formatTime(record.startTime), params.get("beg"));
        assertEquals("250", params.get("span"));
    }
}
