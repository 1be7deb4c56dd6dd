package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Events recorded through EagleManager reach the Sky server as user actions (1010/850) once a batch is full, stamped
 * with the server's time that the login answer gave.
 */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    private SkyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordedEventsReachTheServer() throws Exception {
        server = LocalSky.start(true);

        LocalSky.passwordLogin();

        // the uploader posts a batch of 20 through the default channel (SkyEventChannel)
        for (int i = 0; i < EventUploader.BATCH_SIZE; i++) {
            Map<String, String> params = new HashMap<>();
            params.put("page", "home");
            params.put("n", String.valueOf(i));
            EagleManager.getInstance().recordEvent("PAGE_VIEW", params);
        }
        for (int i = 0; i < 100 && server.userActions.size() < EventUploader.BATCH_SIZE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // one full batch (the timings of the app's own Sky requests after the login may share it)
        assertEquals(EventUploader.BATCH_SIZE, server.userActions.size());
        Map<String, String> first = server.userActions.stream()
                .filter(a -> "PAGE_VIEW".equals(a.get("key"))).findFirst().get();
        assertEquals("demo", first.get("account"));
        assertEquals(EagleManager.getInstanceId(), first.get("action"));
        assertEquals("home", first.get("page"));
        assertEquals("android", first.get("os"));
        long stamped = new SimpleDateFormat("yyMMddHHmmss").parse(first.get("time")).getTime();
        assertTrue(Math.abs(stamped - System.currentTimeMillis()) < 600000);
    }
}
