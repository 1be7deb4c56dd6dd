package sky.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.bridge.AppInitializer;

import com.selmetix.init.config.DefaultConfig;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.api.protocol.request.AlgorithmNegoRequest;
import com.selmetix.sky.api.protocol.request.HeartBeatRequest;
import com.selmetix.sky.api.protocol.request.LoginRequest;
import com.selmetix.sky.api.protocol.response.AlgorithmNegoResponse;
import com.selmetix.sky.api.protocol.response.LoginResponse;
import com.selmetix.sky.utils.DesUtils;
import com.selmetix.toc.LoginToWrapper;

import app.subscribe.ComplexSubscribeParser;
import h.k.t.l0.visa.FlagVisaInfo;
import sky.data.model.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import skyserver.SkyServer;

/** The app's Sky client against the stand-in Sky server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class SkyClientTest {
    private SkyServer server;
    private SkyClient client;
    private String sessionId;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        if (!SkyInitApi.INSTANCE.isInitialized()) {
            SkyInitApi.setContext(app);
            SkyInitApi.setConfig(new DefaultConfig(app));
        }
        Properties accounts = new Properties();
        accounts.setProperty("user.demo.password", "demo123");
        accounts.setProperty("user.demo.id", "10000001");
        server = new SkyServer(accounts);
        int port = server.start(0);
        client = new SkyClient("SKY");
        client.host = "127.0.0.1";
        client.port = port;
    }

    @After
    public void tearDown() {
        client.shutdown();
        server.stop();
    }

    /** Connects and negotiates the cipher the way the login does; the client then encrypts its requests. */
    private void connectAndNegotiate() throws Exception {
        assertEquals(0, client.connectToServer());
        SkyMessage ret = client.sendSyncMessage(new AlgorithmNegoRequest(), 3000, false);
        assertNotNull(ret);
        AlgorithmNegoResponse nego = new AlgorithmNegoResponse();
        nego.unSerialize(ret.getSerializedData(), ret.getLength());
        client.setCrypto(new DesUtils(nego.getKey(nego.getEncode() >> 1)), nego.getEncode());
    }

    private int login(String name, String password) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setLoginName(name);
        request.setPasswordMD5(SkyServer.md5Base64(password));
        SkyMessage ret = client.sendSyncMessage(request, 3000, true);
        assertNotNull(ret);
        LoginResponse response = new LoginResponse();
        assertTrue(response.unSerialize(ret.getSerializedData(), ret.getLength()));
        sessionId = response.getSessionId();
        return response.getLoginStatus();
    }

    /** The client's heartbeat check gets its answer from the server on a logged-in link. */
    @Test
    public void heartbeatKeepsTheSession() throws Exception {
        connectAndNegotiate();
        assertEquals(0, login("demo", "demo123"));
        client.setLoggedIn(true);
        // Robolectric's clock stands still: move it on so the answer's time differs from the login's
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        final boolean[] alive = new boolean[1];
        Thread checker = new Thread(() -> alive[0] = client.checkHeartbeat());
        checker.start();
        checker.join(5000);
        assertTrue(alive[0]);
        assertTrue(client.lastHeartbeatTime > 0);
    }

    @Test
    public void reconnectsAfterTheServerDropsTheLink() throws Exception {
        connectAndNegotiate();
        server.dropLinks();
        for (int i = 0; i < 50 && client.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertFalse(client.isConnected());
        connectAndNegotiate();
        assertEquals(0, login("demo", "demo123"));
    }

    /** The session login the app's LoginToWrapper sends after the account login, answered by the server. */
    @Test
    public void sessionLoginTakesTheUserFromTheServer() throws Exception {
        connectAndNegotiate();
        assertEquals(0, login("demo", "demo123"));
        FlagVisaInfo visa = new FlagVisaInfo();
        visa.setCode("no-such-session");
        assertEquals(1, new LoginToWrapper().sessionLogin(client, visa));
        visa.setCode(sessionId);
        assertEquals(0, new LoginToWrapper().sessionLogin(client, visa));
        assertEquals(10000001, client.getSourceUserId());
    }

    /** A subscription made the way LoginStatusSubscriber makes it gets the server's push. */
    @Test
    public void pushReachesTheSubscriber() throws Exception {
        connectAndNegotiate();
        assertEquals(0, login("demo", "demo123"));
        client.setLoggedIn(true);
        client.cleanup();
        ArrayBlockingQueue<String> pushed = new ArrayBlockingQueue<>(1);
        Database channel = client.getChannelInfo(client.allocateSerialNum((byte) 0));
        int slot = channel.getSize();
        channel.openCursor(slot).setListener(packet -> {
            ComplexSubscribeParser parser = new ComplexSubscribeParser();
            parser.setReader(packet);
            if (parser.parse()) pushed.add((String) parser.getItem(0).getValues().elementAt(0));
        });
        Vector<String> values = new Vector<>();
        values.add("1");
        channel.openCursor(slot).putItems((short) -5526, values);
        channel.openTable(slot).remove((short) 4002); // Table2.remove inserts the field id
        short id = (short) channel.lookup(slot);
        for (int i = 0; i < 100 && (server.links.isEmpty() || !server.links.get(0).subscriptions.contains(id)); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.publish(id, (short) 4002, "kicked"));
        assertEquals("kicked", pushed.poll(5, TimeUnit.SECONDS));
    }
}
