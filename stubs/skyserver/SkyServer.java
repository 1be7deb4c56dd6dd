package skyserver;

import com.selmetix.sky.utils.DesUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Sky TCP server (no registry serves it), written from the client's own framing:
 * com.selmetix.sky.api.data.MessageHeader (28 bytes, little-endian as NumberUtils writes it, sum of bytes 2..25 as check),
 * SkyHeader (20 bytes: 2-byte serial, four ints, 2-byte sum of the first 18 bytes), then the body
 * (sky.protocol.codec.DefaultRequest); the length at byte 22 counts the whole frame (h.k.t.g0.codec.SkyMsgDecoder).
 * Bodies are little-endian PacketStream data; a compress id in the low nibble of byte 12 means a zlib body
 * (SkyDefaultResponse / app.checksum.ZipUtil), an encrypt id in the high nibble a body under the negotiated key.
 *
 * It does: algorithm negotiation, account login against an account file, session login, heartbeat
 * (a link idle longer than the idle timeout is closed), complex subscribe / unsubscribe and pushes.
 * Start: java skyserver.SkyServer [port] [accounts file]; tests use start(0) for an ephemeral port.
 */
public class SkyServer {
    public static final int CMD_ALGORITHM_NEGO = 10485764;
    public static final int CMD_LOGIN = 1053819484;
    public static final int CMD_SESSION_LOGIN = 10485761;
    public static final int CMD_HEARTBEAT = 10485921;
    public static final int CMD_SUBSCRIBE = 10485781;
    public static final int CMD_PUSH = 10485778;

    public final Properties accounts;
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final List<Link> links = new CopyOnWriteArrayList<>();
    public final AtomicInteger handles = new AtomicInteger(1);
    public long idleTimeoutMs = 60000;
    public ServerSocket serverSocket;
    public volatile boolean running;

    public SkyServer(Properties accounts) {
        this.accounts = accounts;
    }

    public static Properties loadAccounts(String path) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9443;
        String file = args.length > 1 ? args[1] : "stubs/skyserver/accounts.properties";
        SkyServer server = new SkyServer(loadAccounts(file));
        System.out.println("Sky stand-in listening on 127.0.0.1:" + server.start(port));
        // "push <subscribeId> <fieldType> <value>" on stdin sends a push to the subscribers
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 4);
            if (parts.length == 4 && parts[0].equals("push")) {
                int n = server.publish(Short.parseShort(parts[1]), Short.parseShort(parts[2]), parts[3]);
                System.out.println("pushed to " + n + " link(s)");
            }
        }
    }

    /** Listens on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    Link link = new Link(serverSocket.accept());
                    links.add(link);
                    link.start();
                } catch (IOException e) {
                    if (!running) return;
                }
            }
        }, "sky-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
        dropLinks();
    }

    /** Closes every client link (the server side dropping the connection). */
    public void dropLinks() {
        for (Link link : links) {
            link.close();
        }
    }

    /** Sends a push (one field of the given type) to every link subscribed under subscribeId. */
    public int publish(short subscribeId, short fieldType, String value) throws IOException {
        Body content = new Body();
        content.putShort(1);
        content.putShort(fieldType);
        content.putShort(1);
        content.putString(value);
        byte[] payload = content.toBytes();
        int sent = 0;
        for (Link link : links) {
            if (link.subscriptions.contains(subscribeId)) {
                Body push = new Body();
                push.putShort(payload.length);
                push.put(payload);
                push.putShort(subscribeId);
                link.send(CMD_PUSH, 0, 0, push.toBytes());
                sent++;
            }
        }
        return sent;
    }

    /** The password form the app sends: Base64 of the MD5 digest (PasswordLoginPanel.getPasswordMd5). */
    public static String md5Base64(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One client connection. */
    public class Link extends Thread {
        public final Socket socket;
        public final int handle = handles.getAndIncrement();
        public final Set<Short> subscriptions = ConcurrentHashMap.newKeySet();
        public byte[] key;
        public String account;

        Link(Socket socket) {
            super("sky-server-link");
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket.setSoTimeout((int) idleTimeoutMs);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (running) {
                    byte[] head = new byte[28];
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int sum = 0;
                    for (int i = 2; i < 26; i++) sum += head[i] & 0xff;
                    int length = h.getInt(22);
                    if ((head[0] & 0xff) != 0x77 || (h.getShort(26) & 0xffff) != (sum & 0xffff) || length < 48) {
                        break;
                    }
                    byte[] rest = new byte[length - 28];
                    in.readFully(rest);
                    ByteBuffer s = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
                    int serial = s.getShort(0) & 0xffff;
                    byte[] body = new byte[rest.length - 20];
                    System.arraycopy(rest, 20, body, 0, body.length);
                    int algorithm = head[12] & 0xff;
                    if ((algorithm & 0xf0) != 0) {
                        // the client's own cipher (DesUtils) under the key handed out at negotiation
                        body = key != null ? new DesUtils(key).decrypt(body) : null;
                    }
                    if (body != null && (algorithm & 0x0f) != 0) {
                        body = inflate(body);
                    }
                    handle(h.getInt(3), serial, body);
                }
            } catch (Exception ignore) {
                // link closed, idle too long or broken frame
            } finally {
                close();
            }
        }

        void handle(int command, int serial, byte[] body) throws Exception {
            switch (command) {
                case CMD_ALGORITHM_NEGO: {
                    key = new byte[8];
                    new SecureRandom().nextBytes(key);
                    Body r = new Body();
                    r.put((byte) 0);           // zip
                    r.put((byte) 2);           // encode: key index 2 >> 1 = 1
                    r.putShort(2);
                    r.putShort(8);
                    r.put(new byte[8]);
                    r.putShort(8);
                    r.put(key);
                    send(command, serial, 0, r.toBytes());
                    break;
                }
                case CMD_LOGIN:
                    send(command, serial, 0, login(body));
                    break;
                case CMD_SESSION_LOGIN: {
                    Reader q = new Reader(body);
                    String name = body == null ? null : sessions.get(sessionId = q.string());
                    Body r = new Body();
                    r.putShort(name == null ? 1 : 0);
                    r.putString(name == null ? "session invalid" : "ok");
                    r.putInt(name == null ? 0 : userId(name));
                    r.putInt(handle);
                    if (name != null) account = name;
                    send(command, serial, handle, r.toBytes());
                    break;
                }
                case CMD_HEARTBEAT:
                    send(command, serial, handle, new byte[0]);
                    break;
                case CMD_SUBSCRIBE:
                    send(command, serial, handle, common(subscribe(body) ? 0 : 1, account == null ? "not logged in" : "ok"));
                    break;
                case CMD_PRODUCT_USER_AUTH: send(command, serial, handle, productUserAuth(body)); break;
                case CMD_PRIVACY_QUERY: send(command, serial, handle, privacy(command, body)); break;
                case CMD_PRIVACY_AUTHORIZE: send(command, serial, handle, privacy(command, body)); break;
                case CMD_PRIVACY_REVOKE: send(command, serial, handle, privacy(command, body)); break;
                case CMD_USER_ACTION: send(command, serial, handle, userActions(body)); break;
                default:
                    send(command, serial, handle, common(-1, "unsupported command " + command));
            }
        }

        byte[] login(byte[] body) throws IOException {
            Body r = new Body();
            if (body == null) {
                r.putInt(-1);
                return r.toBytes();
            }
            Reader q = new Reader(body);
            q.get();                                  // object-exist flag
            String name = q.string();
            String passwordMd5 = q.string();
            String password = accounts.getProperty("user." + name + ".password");
            if (password == null || !md5Base64(password).equals(passwordMd5)) {
                r.putInt(password == null ? 1 : 2);   // 1: no such account, 2: wrong password
                return r.toBytes();
            }
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, name);
            account = name;
            kickOthers(sessionId);
            r.putInt(0);
            r.put((byte) 1);
            r.putString(sessionId);
            r.putLong(System.currentTimeMillis());
            r.put((byte) 1);                          // user info
            r.putInt(0);                              // account status
            r.putInt(365);                            // remain days
            r.putString("");
            r.put((byte) 0);
            r.putString("");
            r.putInt(userId(name));
            r.putInt(userId(name));
            r.putString(name);
            r.putString(name);
            r.putString("");
            r.putString("");
            r.putString("");
            r.putString("");
            r.putInt(0);
            r.put((byte) 0);                          // no account manager
            r.put((byte) 0);                          // upgrade: not forced
            r.put((byte) 0);
            r.putString("");
            r.putString("");
            r.put((byte) 0);                          // activation
            r.putInt(0);
            r.putInt(0);
            r.putShort(0);                            // server nodes
            r.putShort(0);                            // products
            r.putShort(0);                            // partners
            return r.toBytes();
        }

        // Body: [subscribe section][unsubscribe section][update section] as app.subscribe.SubscribeManager writes it.
        boolean subscribe(byte[] body) {
            if (account == null || body == null) return false;
            Reader q = new Reader(body);
            int count = q.getShort();
            for (int i = 0; i < count; i++) {
                short id = (short) q.getShort();
                q.get();
                int topics = q.getShort();
                for (int j = 0; j < topics; j++) {
                    if (q.getShort() == LOGIN_STATUS_TYPE) statusSubscriptions.add(id);
                    int range = q.getShort();
                    for (int k = 0; k < range; k++) q.string();
                }
                q.skip(2 * q.getShort());
                subscriptions.add(id);
            }
            if (q.remaining() >= 2) {
                count = q.getShort();
                for (int i = 0; i < count; i++) {
                    subscriptions.remove((short) q.getShort());
                    q.get();
                }
            }
            if (q.remaining() >= 2) {
                count = q.getShort();
                for (int i = 0; i < count; i++) {
                    short id = (short) q.getShort();
                    q.get();
                    q.skip(2 * q.getShort());
                    q.skip(2 * q.getShort());
                    subscriptions.add(id);
                }
            }
            return true;
        }

        byte[] common(int code, String message) throws IOException {
            Body r = new Body();
            r.putShort(code);
            r.putString(message);
            return r.toBytes();
        }

        int userId(String name) {
            return Integer.parseInt(accounts.getProperty("user." + name + ".id", "0"));
        }

        public synchronized void send(int command, int serial, int sourceHandle, byte[] body) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(48 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 0x77).put((byte) 0x10).put((byte) (2 + (1 << 2) + (3 << 4)));
            b.putInt(command).put((byte) 0x10).putInt(serial).put((byte) 0).putInt(0).putInt(0);
            b.put((byte) 0x0A).putInt(48 + body.length);
            int sum = 0;
            for (int i = 2; i < 26; i++) sum += b.get(i) & 0xff;
            b.putShort((short) sum);
            b.putShort((short) serial).putInt(sourceHandle).putInt(0).putInt(handle).putInt(0);
            sum = 0;
            for (int i = 28; i < 46; i++) sum += b.get(i) & 0xff;
            b.putShort((short) sum);
            b.put(body);
            OutputStream out = socket.getOutputStream();
            out.write(b.array());
            out.flush();
        }

        public void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }

        // ---- Session-level commands: product user auth (H5 URL whitelist), privacy agreement, user actions, kick-out ----
        static final int CMD_PRODUCT_USER_AUTH = (1031 << 20) + 2618;  // InfoAuthorizationManager (RPC: HugeString json, String service key)
        static final int CMD_PRIVACY_QUERY = (2909 << 20) + 18069;     // AgreementManager2.requestLatestVersion
        static final int CMD_PRIVACY_AUTHORIZE = (2909 << 20) + 18070; // AgreementManager2.reportAuthorize
        static final int CMD_PRIVACY_REVOKE = (2909 << 20) + 18071;    // AgreementManager2.reportRevoke
        static final int CMD_USER_ACTION = (1010 << 20) + 850;         // SkyUserAction.sendActions
        static final short LOGIN_STATUS_TYPE = -5526;                   // LoginStatusSubscriber's topic, field 4002
        public final Set<Short> statusSubscriptions = ConcurrentHashMap.newKeySet();
        public String sessionId;

        // Answer: AuthResponse (HugeString json, int status); the json lists the URLs that need a product authorization.
        byte[] productUserAuth(byte[] body) throws IOException {
            Reader q = new Reader(body);
            String json = q.hugeString();
            String service = q.string();
            Map<?, ?> request = com.alibaba.fastjson.JSON.parseObject(json, Map.class);
            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            boolean own = account != null && String.valueOf(userId(account)).equals(String.valueOf(request.get("userid")));
            if (own && service.equals("ProductUserAuthInfoService.QueryUserAuthInfo")) {
                com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
                for (String key : accounts.stringPropertyNames()) {
                    if (!key.startsWith("urlauth.")) continue;
                    String[] v = accounts.getProperty(key).split("\\|");
                    com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                    item.put("prdauthid", Integer.parseInt(key.substring(8)));
                    item.put("urlinfo", v[0]);
                    item.put("productcode", v.length > 1 ? v[1] : "");
                    item.put("authInfo", "");
                    list.add(item);
                }
                result.put("isSuccess", true);
                result.put("resultCode", "0");
                result.put("queryResult", list);
            } else {
                result.put("isSuccess", false);
                result.put("resultCode", own ? "-1" : "-2");
                result.put("message", own ? "unsupported " + service : "not this user");
            }
            Body r = new Body();
            r.putHugeString(result.toJSONString());
            r.putInt(0);
            return r.toBytes();
        }

        // Request: int accountId, String userType, int id, String platformType, String version, String extraParams.
        // Answer: PrivacyResponse (short retCode, 1 = ok; String retMsg; String retData, a JSON array of Type/ViewID/Version).
        byte[] privacy(int command, byte[] body) throws IOException {
            Reader q = new Reader(body);
            int accountId = q.getInt();
            q.string();
            int id = q.getInt();
            q.string();
            String version = q.string();
            Body r = new Body();
            if (command == CMD_PRIVACY_QUERY) {
                com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
                for (String key : accounts.stringPropertyNames()) {
                    if (!key.startsWith("privacy.") || (id != 0 && !key.equals("privacy." + id))) continue;
                    String[] v = accounts.getProperty(key).trim().split("\\s+");
                    com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                    item.put("Type", Integer.parseInt(key.substring(8)));
                    item.put("ViewID", v[0]);
                    item.put("Version", v[1]);
                    list.add(item);
                }
                r.putShort(1);
                r.putString("ok");
                r.putString(list.toJSONString());
                return r.toBytes();
            }
            String key = accountId + "." + id;
            if (account == null || accountId != userId(account)) {
                r.putShort(0);
                r.putString("not this user");
            } else if (command == CMD_PRIVACY_AUTHORIZE) {
                agreements.put(key, version);
                r.putShort(1);
                r.putString("authorized");
            } else if (agreements.remove(key) != null) {
                r.putShort(1);
                r.putString("revoked");
            } else {
                r.putShort(0);
                r.putString("not authorized");
            }
            r.putString("");
            return r.toBytes();
        }

        // Body: short count, then per action: byte 0xff, long time, String action, String terminal type,
        // short count and per parameter: byte 0xff, String name, String value.
        byte[] userActions(byte[] body) throws IOException {
            if (account == null) return common(1, "not logged in");
            Reader q = new Reader(body);
            int count = q.getShort();
            for (int i = 0; i < count; i++) {
                q.get();
                Map<String, String> action = new java.util.LinkedHashMap<>();
                action.put("account", account);
                action.put("time", String.valueOf(q.getLong()));
                action.put("action", q.string());
                action.put("terminal", q.string());
                int params = q.getShort();
                for (int j = 0; j < params; j++) {
                    q.get();
                    action.put(q.string(), q.string());
                }
                userActions.add(action);
            }
            return common(0, "ok");
        }

        // A new login of this account ends its other sessions: their login-status subscribers get msgcode 1002007.
        void kickOthers(String newSession) throws IOException {
            sessionId = newSession;
            for (Link other : links) {
                if (other == this || !account.equals(other.account)) continue;
                sessions.remove(other.sessionId);
                String content = "{\"msgcode\":\"1002007\",\"sessionid\":\"" + other.sessionId + "\"}";
                com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                item.put("Content", content);
                Body value = new Body();
                value.putShort(1);
                value.putShort(4002);
                value.putShort(1);
                value.putString(item.toJSONString());
                byte[] payload = value.toBytes();
                for (short id : other.statusSubscriptions) {
                    Body push = new Body();
                    push.putShort(payload.length);
                    push.put(payload);
                    push.putShort(id);
                    other.send(CMD_PUSH, 0, 0, push.toBytes());
                }
            }
        }
    }

    static byte[] inflate(byte[] data) throws java.util.zip.DataFormatException {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(data);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    /** Body writer in PacketStream's layout (little-endian numbers, short-prefixed UTF-8 strings). */
    static class Body {
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        void put(byte b) { out.write(b); }
        void put(byte[] b) { out.write(b, 0, b.length); }
        void putShort(int v) { put(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) v).array()); }
        void putInt(int v) { put(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()); }
        void putLong(long v) { put(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array()); }
        void putHugeString(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            putInt(b.length);
            put(b);
        }
        void putString(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            putShort(b.length);
            put(b);
        }
        byte[] toBytes() { return out.toByteArray(); }
    }

    /** Body reader in PacketStream's layout. */
    static class Reader {
        final ByteBuffer b;

        Reader(byte[] body) { b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN); }

        byte get() { return b.get(); }
        int getShort() { return b.getShort(); }
        int getInt() { return b.getInt(); }
        long getLong() { return b.getLong(); }
        String hugeString() {
            byte[] s = new byte[b.getInt()];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8);
        }
        void skip(int n) { b.position(b.position() + n); }
        int remaining() { return b.remaining(); }
        String string() {
            byte[] s = new byte[b.getShort() & 0xffff];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8);
        }
    }

    /** Privacy agreements authorized ("accountId.type" to version) and user actions received, per account. */
    public final Map<String, String> agreements = new ConcurrentHashMap<>();
    public final List<Map<String, String>> userActions = new CopyOnWriteArrayList<>();
}
