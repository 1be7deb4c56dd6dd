package cosmos.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.selmetix.sky.SkyProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.defender.CosmosStatusListener;
import app.net.ServerListManager;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Cosmos quotes after a Sky login: SkyInitHolder hands the session to CosmosBusiness, whose SDK (the stand-in
 * for the native TBAPI2, stubs/native) connects to the Cosmos address that the login answer put in the app's
 * server list, the Cosmos stand-in, which takes only a session the Sky server issued.
 */
@RunWith(RobolectricTestRunner.class)
public class CosmosBusinessTest {
    private SkyServer sky;
    private final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        sky.stop();
    }

    @Test
    public void followsTheSkySessionAndReportsFailureWhenRefusedOrNothingListens() throws Exception {
        CosmosBusiness.registerStatusListener(new CosmosStatusListener() {
            @Override
            public void onSuccess(Integer resultCode) {
                events.add(resultCode);
            }
        });

        loginToSky();
        String session = SkyProcessor.getInstance().getSessionId();
        assertEquals(0, next());
        assertEquals(session, sky.cosmos.accepted.get(0));

        // a session the Sky server never issued, for the same Cosmos address: the server refuses it
        String address = ServerListManager.getInstance().getSpeedPoolAddress("Cosmos");
        CosmosBusiness.setIpPort(address, 443, "next-session", new ArrayList<>(), "demo", true);
        assertEquals(-1, next());
        // the Sky session again: the app reconnects with it
        CosmosBusiness.setIpPort(address, 443, session, new ArrayList<>(), "demo", true);
        assertEquals(0, next());
        assertEquals(Arrays.asList(session, session), sky.cosmos.accepted);

        // the Cosmos server goes away: the app hears the drop, tries again, and nothing listens any more
        sky.cosmos.stop();
        assertEquals(-1, next());
        assertEquals(-1, next());
    }

    private int next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // the app's clock stands still under Robolectric: move it on, for the app's delayed retries
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Integer event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no Cosmos status");
    }

    /** The password login on the login screen, against the stand-in Sky server. */
    private void loginToSky() throws Exception {
        sky = LocalSky.start(true);

        LocalSky.passwordLogin();
        assertNotNull(SkyProcessor.getInstance().getSessionId());
    }
}
