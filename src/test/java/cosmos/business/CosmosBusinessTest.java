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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.defender.CosmosStatusListener;
import app.net.ServerListManager;
import skyserver.LocalSky;
import skyserver.SkyServer;

/**
 * Cosmos quotes after a Sky login: SkyInitHolder hands the session to CosmosBusiness, whose SDK (the stand-in
 * for the native TBAPI2, stubs/native) connects to the Cosmos address of the app's server list.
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
    public void followsTheSkySessionAndReportsFailureWhenNothingListens() throws Exception {
        ServerSocket cosmos = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ServerListManager.getInstance().updateServer("Cosmos", "127.0.0.1:" + cosmos.getLocalPort());
        CosmosBusiness.registerStatusListener(new CosmosStatusListener() {
            @Override
            public void onSuccess(Integer resultCode) {
                events.add(resultCode);
            }
        });

        loginToSky();
        assertEquals(0, next());
        assertEquals("AUTH " + SkyProcessor.getInstance().getSessionId(), firstLine(cosmos.accept()));

        // a new Sky session for the same Cosmos address: the app reconnects with it
        String address = ServerListManager.getInstance().getSpeedPoolAddress("Cosmos");
        CosmosBusiness.setIpPort(address, 443, "next-session", new ArrayList<>(), "demo", true);
        assertEquals(0, next());
        Socket link = cosmos.accept();
        assertEquals("AUTH next-session", firstLine(link));

        // the Cosmos server goes away: the app hears the drop, tries again, and nothing listens any more
        cosmos.close();
        link.close();
        assertEquals(-1, next());
        assertEquals(-1, next());
    }

    private static String firstLine(Socket link) throws Exception {
        link.setSoTimeout(5000);
        return new BufferedReader(new InputStreamReader(link.getInputStream())).readLine();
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
