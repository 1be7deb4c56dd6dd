package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    // The login string sends the same device id every time: once made it is stored and read back.
    @Test
    public void deviceIdIsStoredAndReused() {
        Context context = RuntimeEnvironment.getApplication();
        String first = DeviceId.getCachedDeviceId(context);
        DeviceId.cachedDeviceId = null;

        assertFalse(first.isEmpty());
        assertEquals(first, DeviceId.getCachedDeviceId(context));
        assertEquals(first, DeviceId.readStoredDeviceId(context));
    }
}
