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
import java.util.Arrays;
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
 * It does: algorithm negotiation, account login against an account file (the answer carries its server nodes
 * node.* and the time as .NET ticks; the Cosmos stand-in starts beside it, startCosmos), session login, heartbeat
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
    public static final int CMD_REGISTER_LOGIN = 1053819506;
    public static final int CMD_SEND_CODE = (2909 << 20) + 28236;
    public static final int CMD_ACCOUNT_EXIST = (2909 << 20) + 8313;
    public static final int CMD_RESET_CHECK = (2909 << 20) + 8315;
    public static final int CMD_RESET_PASSWORD = (2909 << 20) + 8316;
    public static final int CMD_DEVICE_VERIFY = (2909 << 20) + 18078;
    public static final int CMD_WECHAT_LOGIN = (1381 << 20) + 18045;
    public static final int CMD_WECHAT_BIND = (1381 << 20) + 18046;

    public final Properties accounts;
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final List<Link> links = new CopyOnWriteArrayList<>();
    public final AtomicInteger handles = new AtomicInteger(1);
    final SecureRandom random = new SecureRandom();
    public long idleTimeoutMs = 60000;
    public ServerSocket serverSocket;
    public volatile boolean running;
    /** Verify codes "sent" by SMS or mail, by the address the app gave (area code + number, or mail). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Tickets the server handed out: ticket -> "kind value" (reset, pwd, device, wxbind, token). */
    public final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** One-time nonces of Geetest tokens and WeChat codes already used. */
    public final Set<String> usedNonces = ConcurrentHashMap.newKeySet();

    public SkyServer(Properties accounts) {
        this.accounts = accounts;
    }

    public static Properties loadAccounts(String path) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        }
        // the category table beside it: category.<wind code>=<cName>;<sectorType>;<eName>;<listStatus>;<tradeTime>;<catalog>;<currency>;<MPM>
        java.io.File categories = new java.io.File(new java.io.File(path).getAbsoluteFile().getParentFile(), "categories.properties");
        if (categories.exists()) {
            try (java.io.Reader in = new java.io.InputStreamReader(new FileInputStream(categories), StandardCharsets.UTF_8)) {
                p.load(in);
            }
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9443;
        String file = args.length > 1 ? args[1] : "stubs/skyserver/accounts.properties";
        SkyServer server = new SkyServer(loadAccounts(file));
        System.out.println("Sky stand-in listening on 127.0.0.1:" + server.start(port));
        String cosmos = server.accounts.getProperty("node.Cosmos", ":9444");
        System.out.println("Cosmos stand-in listening on 127.0.0.1:" + server.startCosmos(Integer.parseInt(cosmos.substring(cosmos.lastIndexOf(':') + 1))));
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

    /** The Cosmos stand-in started with this server, sharing its sessions (startCosmos), or null. */
    public cosmosserver.CosmosServer cosmos;

    /** Starts the Cosmos stand-in on 127.0.0.1 (port 0: any free port); the login answer's Cosmos node names it. */
    public int startCosmos(int port) throws IOException {
        cosmos = new cosmosserver.CosmosServer(sessions);
        int bound = cosmos.start(port);
        accounts.setProperty("node.Cosmos", "127.0.0.1:" + bound);
        return bound;
    }

    public void stop() {
        if (cosmos != null) cosmos.stop();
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

    /** The code last issued to an address ending in number (the app sends area code + number), or null. */
    public String codeFor(String number) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (!number.isEmpty() && e.getKey().endsWith(number)) return e.getValue();
        }
        return null;
    }

    /** The code of that number is used up. */
    public void forget(String number) {
        codes.keySet().removeIf(k -> k.endsWith(number));
    }

    /** One client connection. */
    public class Link extends Thread {
        public final Socket socket;
        public final int handle = handles.getAndIncrement();
        public final Set<Short> subscriptions = ConcurrentHashMap.newKeySet();
        public byte[] key;
        public String account;
        /** Set by an answer that leaves the link without a session to come (the device must be verified first). */
        boolean dropAfterAnswer;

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
                    if (dropAfterAnswer) break;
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
                case CMD_REGISTER_LOGIN: send(command, serial, 0, registerLogin(body)); break;
                case CMD_SEND_CODE: send(command, serial, handle, sendCode(body)); break;
                case CMD_ACCOUNT_EXIST: send(command, serial, handle, accountExist(body)); break;
                case CMD_RESET_CHECK: send(command, serial, handle, resetCheck(body)); break;
                case CMD_RESET_PASSWORD: send(command, serial, handle, resetPassword(body)); break;
                case CMD_DEVICE_VERIFY: send(command, serial, handle, deviceVerify(body)); break;
                case CMD_WECHAT_LOGIN: send(command, serial, handle, wechatLogin(body)); break;
                case CMD_WECHAT_BIND: send(command, serial, handle, wechatBind(body)); break;
                case CMD_PRODUCT_USER_AUTH: send(command, serial, handle, productUserAuth(body)); break;
                case CMD_PRIVACY_QUERY: send(command, serial, handle, privacy(command, body)); break;
                case CMD_PRIVACY_AUTHORIZE: send(command, serial, handle, privacy(command, body)); break;
                case CMD_PRIVACY_REVOKE: send(command, serial, handle, privacy(command, body)); break;
                case CMD_USER_ACTION: send(command, serial, handle, userActions(body)); break;
                case CMD_CATEGORY: send(command, serial, handle, categories(body)); break;
                case CMD_DATA_SECURITY: send(command, serial, handle, dataSecurity(body)); break;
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
            if (password == null || !passwordMd5(name).equals(passwordMd5)) {
                r.putInt(password == null ? 1 : 2);   // 1: no such account, 2: wrong password
                return r.toBytes();
            }
            q.getInt();                               // login mode
            q.getInt();                               // ISP type
            for (int i = 0; i < 7; i++) q.string();   // terminal type, version, disk id/sn, cpu id, computer, OS user
            String device = valueOf(q.string(), "wdid");
            String known = accounts.getProperty("user." + name + ".devices");
            if (known != null && !Arrays.asList(known.split(",")).contains(device)) {
                // an unknown device: no session yet, a request token for the verification (2909/18078)
                String token = issue("device", name + " " + device);
                dropAfterAnswer = true;
                return granted(name, "", "RequestToken:" + token + ";InitPhone:" + mobile(name));
            }
            return granted(name, newSession(name), "");
        }

        // ---- Login ways other than the password: code login, one-key, WeChat, reset password, new device ----

        /** Opens a session for the account on this link. */
        String newSession(String name) throws IOException {
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, name);
            account = name;
            kickOthers(sessionId);
            return sessionId;
        }

        /** LoginResponse with the account's auth data (an empty session id: the device must be verified first). */
        byte[] granted(String name, String sessionId, String otherInfo) throws IOException {
            Body r = new Body();
            r.putInt(0);
            r.put((byte) 1);
            r.putString(sessionId);
            long now = System.currentTimeMillis();    // local time as .NET ticks (100 ns since 0001-01-01)
            r.putLong((now + java.util.TimeZone.getDefault().getOffset(now) + 62135596800000L) * 10000);
            r.put((byte) 1);                          // user info
            r.putInt(0);                              // account status
            r.putInt(365);                            // remain days
            r.putString("");
            r.put((byte) 0);
            r.putString(otherInfo);
            r.putInt(userId(name));
            r.putInt(userId(name));
            r.putString(name);
            r.putString(name);
            r.putString("");
            r.putString("");
            r.putString(mobile(name));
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
            List<String> nodes = new java.util.ArrayList<>();   // server nodes: node.<server name>=<address>
            for (String key : accounts.stringPropertyNames()) if (key.startsWith("node.")) nodes.add(key);
            r.putShort(nodes.size());
            for (String key : nodes) {
                r.put((byte) 1);
                r.putString(key.substring(5));
                r.putString(accounts.getProperty(key));
                r.putInt(0);                          // the port is in the address
            }
            r.putShort(0);                            // products
            r.putShort(0);                            // partners
            return r.toBytes();
        }

        /** 1053819506, RegisterInfo: code login (mode 1), Geetest one-key token (2), token login (3). */
        byte[] registerLogin(byte[] body) throws IOException {
            Reader q = new Reader(body);
            q.get();                                  // 0xff
            int mode = q.getInt();
            String loginName = q.string();
            String areaCode = q.string();
            String verifyCode = q.string();
            q.string();                               // device fingerprint
            q.string();                               // terminal type
            q.getInt();                               // login mode
            q.string();                               // password MD5
            q.getInt();                               // account id
            String otherInfo = q.string();
            String name = null;
            int status;
            if (mode == 1) {
                name = byMobile(loginName);
                String code = codeFor(areaCode + loginName);
                status = name == null ? 805 : code == null ? 702 : !code.equals(verifyCode) ? 801 : 0;
                if (status == 0) forget(loginName);
            } else if (mode == 2) {
                // plays Geetest's check: the token is "appId|number|nonce" from the carrier, each nonce once
                String[] t = decode(loginName);
                if (t != null && t.length == 3 && t[0].equals(accounts.getProperty("onekey.appid")) && usedNonces.add(t[2])) {
                    name = byMobile(t[1]);
                }
                status = name == null ? 401003 : 0;
            } else if (mode == 3) {
                name = redeem("token", loginName, false);
                status = name == null || !String.valueOf(userId(name)).equals(valueOf(otherInfo, "LoginUserID")) ? 6041 : 0;
            } else {
                status = 401;
            }
            if (status != 0) {
                Body r = new Body();
                r.putInt(status);
                return r.toBytes();
            }
            return granted(name, newSession(name), "");
        }

        /**
         * 2909/28236 (SmsMessage28236): issues a fresh code to the address, kept in codes and printed; 1 = sent,
         * 401 when the captcha token is not one the captcha service passed.
         */
        byte[] sendCode(byte[] body) throws IOException {
            Reader q = new Reader(body);
            q.string();                               // verify code type
            int length = q.getInt();
            q.getInt();                               // send type: 1 SMS, 2 mail
            String sendTo = q.string();
            q.string();                               // terminal type
            q.string();                               // template code
            q.string();                               // template params
            String captcha = q.string();
            Body r = new Body();
            if (sendTo.isEmpty()) {
                r.putShort(4013);
                return r.toBytes();
            }
            if (!captchaPassed(captcha)) {
                r.putShort(401);
                return r.toBytes();
            }
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < (length > 0 ? length : 6); i++) code.append(random.nextInt(10));
            codes.put(sendTo, code.toString());
            System.out.println("Sky stand-in: verify code for " + sendTo + ": " + code);
            r.putShort(1);
            return r.toBytes();
        }

        /** Asks the captcha service (accounts file: captcha.check) whether the token is one it issued for a pass. */
        boolean captchaPassed(String token) {
            try (InputStream in = new java.net.URL(accounts.getProperty("captcha.check") + "?token="
                    + java.net.URLEncoder.encode(token, "UTF-8")).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).equals("ok");
            } catch (IOException e) {
                return false;
            }
        }

        /** 2909/8313 (SkyCheckPhoneRequest "area:number", mail or name): AccountExistResponse, 0 found, 2 none. */
        byte[] accountExist(byte[] body) throws IOException {
            String identity = new Reader(body).string();
            String name = byMobile(identity.substring(identity.indexOf(':') + 1));
            if (name == null && accounts.getProperty("user." + identity + ".password") != null) name = identity;
            Body r = new Body();
            r.put((byte) 1);
            r.putLong(name == null ? 0 : userId(name));
            r.putString(name == null ? "" : mobile(name));
            r.putString("");
            r.putShort(name == null ? 0 : 1);
            if (name != null) r.putString(issue("reset", name));
            r.putInt(name == null ? 2 : 0);
            r.putString(name == null ? "account not found" : "ok");
            return r.toBytes();
        }

        /** 2909/8315 (ResetPwdVerifyRequest): checks the code sent to the account's phone; a password ticket on 0. */
        byte[] resetCheck(byte[] body) throws IOException {
            Reader q = new Reader(body);
            String name = byId(q.getLong());
            String verifyCode = q.string();
            String code = name == null ? null : codeFor(mobile(name));
            boolean ok = code != null && code.equals(verifyCode);
            if (ok) forget(mobile(name));
            Body r = new Body();
            r.put((byte) 1);
            r.putString(ok ? issue("pwd", name) : "");
            r.putString("");
            r.putInt(ok ? 0 : 1);
            r.putString(ok ? "ok" : "wrong code");
            return r.toBytes();
        }

        /** 2909/8316 (ResetPwdRequest): a password ticket of that account sets its new password (Base64 MD5). */
        byte[] resetPassword(byte[] body) throws IOException {
            Reader q = new Reader(body);
            String name = byId(q.getLong());
            String ticketName = redeem("pwd", q.string(), true);
            String passwordMd5 = q.string();
            boolean ok = name != null && name.equals(ticketName) && !passwordMd5.isEmpty();
            if (ok) accounts.setProperty("user." + name + ".passwordmd5", passwordMd5);
            Body r = new Body();
            r.put((byte) 1);
            r.putInt(ok ? 0 : 1);
            r.putString(ok ? "ok" : "invalid ticket");
            return r.toBytes();
        }

        /** 2909/18078 (account id, phone, code, request token): the code sent to the phone trusts the device. */
        byte[] deviceVerify(byte[] body) throws IOException {
            Reader q = new Reader(body);
            String name = byId(q.getLong());
            String phone = q.string();
            String verifyCode = q.string();
            String[] pending = String.valueOf(redeem("device", q.string(), false)).split(" ", 2);
            String code = codeFor(phone);
            boolean ok = name != null && name.equals(pending[0]) && phone.equals(mobile(name))
                    && code != null && code.equals(verifyCode);
            if (ok) {
                forget(phone);
                String known = accounts.getProperty("user." + name + ".devices", "");
                accounts.setProperty("user." + name + ".devices", known.isEmpty() ? pending[1] : known + "," + pending[1]);
            }
            Body r = new Body();
            r.putShort(ok ? 1 : 0);
            r.putString(ok ? "ok" : "verify failed");
            r.putString("");
            return r.toBytes();
        }

        /** 1381/18045 (appId, code, ip, device id, params): a bound WeChat user gets a login token, else 2 (bind). */
        byte[] wechatLogin(byte[] body) throws IOException {
            Reader q = new Reader(body);
            String appId = q.string();
            String code = q.string();
            // plays WeChat's code exchange: the code is "openId|nonce", each nonce once
            String[] c = decode(code);
            if (!appId.equals(accounts.getProperty("wechat.appid"))) return third(301, "");
            if (c == null || !usedNonces.add(c[1])) return third(403, "");
            String name = null;
            for (String key : accounts.stringPropertyNames()) {
                if (key.endsWith(".wechat") && c[0].equals(accounts.getProperty(key))) {
                    name = key.substring(5, key.length() - 7);
                }
            }
            if (name == null) {
                tickets.put(code, "wxbind " + c[0]);
                return third(2, "");
            }
            return third(0, "{\"token\":\"" + issue("token", name) + "\",\"windUserId\":" + userId(name)
                    + ",\"loginName\":\"" + name + "\"}");
        }

        /** 1381/18046 (WxBindingRequest), after a code login: binds the WeChat user of a code awaiting a bind. */
        byte[] wechatBind(byte[] body) throws IOException {
            Reader q = new Reader(body);
            String appId = q.string();
            String openId = redeem("wxbind", q.string(), true);
            q.string();                               // terminal type
            String sessionId = q.string();
            String name = sessions.get(sessionId);
            if (!appId.equals(accounts.getProperty("wechat.appid"))) return third(301, "");
            if (openId == null) return third(403, "");
            if (name == null || !name.equals(account)) return third(401003, "");
            accounts.setProperty("user." + name + ".wechat", openId);
            return third(0, "{\"sessionId\":\"" + sessionId + "\",\"windUserId\":" + userId(name)
                    + ",\"loginName\":\"" + name + "\"}");
        }

        byte[] third(int code, String value) throws IOException {
            Body r = new Body();
            r.putInt(code);
            r.putString(code == 0 ? "" : "error " + code);
            r.putString(value);
            return r.toBytes();
        }

        String issue(String kind, String value) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, kind + " " + value);
            return ticket;
        }

        /** The value of a ticket of that kind, or null; once only when once. */
        String redeem(String kind, String ticket, boolean once) {
            String v = tickets.get(ticket);
            if (v == null || !v.startsWith(kind + " ")) return null;
            if (once) tickets.remove(ticket);
            return v.substring(kind.length() + 1);
        }

        String passwordMd5(String name) {
            String set = accounts.getProperty("user." + name + ".passwordmd5");
            return set != null ? set : md5Base64(accounts.getProperty("user." + name + ".password"));
        }

        String mobile(String name) {
            return accounts.getProperty("user." + name + ".mobile", "");
        }

        String byMobile(String number) {
            for (String key : accounts.stringPropertyNames()) {
                if (key.endsWith(".mobile") && !number.isEmpty() && number.equals(accounts.getProperty(key))) {
                    return key.substring(5, key.length() - 7);
                }
            }
            return null;
        }

        String byId(long id) {
            for (String key : accounts.stringPropertyNames()) {
                if (key.endsWith(".id") && String.valueOf(id).equals(accounts.getProperty(key))) {
                    return key.substring(5, key.length() - 3);
                }
            }
            return null;
        }

        /** "a|b|c" from Base64, or null. */
        String[] decode(String text) {
            try {
                String[] parts = new String(java.util.Base64.getDecoder().decode(text), StandardCharsets.UTF_8).split("\\|");
                return parts.length >= 2 ? parts : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /** The value of "key:value" in an otherInfo list ("|" or ";" separated), or "". */
        String valueOf(String otherInfo, String key) {
            for (String item : otherInfo.split("[|;]")) {
                if (item.startsWith(key + ":")) return item.substring(key.length() + 1);
            }
            return "";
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
        static final int CMD_PRIVACY_QUERY = (2909 << 20) + 18069;     // AgreementVersionManager.requestLatestVersion
        static final int CMD_PRIVACY_AUTHORIZE = (2909 << 20) + 18070; // AgreementVersionManager.reportAuthorize
        static final int CMD_PRIVACY_REVOKE = (2909 << 20) + 18071;    // AgreementVersionManager.reportRevoke
        static final int CMD_USER_ACTION = (1010 << 20) + 850;         // SkyUserAction.sendActions
        static final int CMD_CATEGORY = (1004 << 20) + 1165;           // CategoryBo.queryCategory
        static final int CMD_DATA_SECURITY = (2909 << 20) + 19562;     // SecurityChecker.checkModuleAccess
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

        // Body: short count and the wind codes, long client timestamp. Answer: a CategoryResponse (presence byte,
        // added / modified / removed lists as short count + items, long timestamp, boolean delta). The codes held in
        // categories.properties come back added (each a CategoryData: presence byte, windCode, cName, sectorType,
        // eName, byte listStatus, tradeTime, catalog, tradeCurrency, MPM); codes it doesn't hold are left out, and
        // the app falls back to its default category for each.
        byte[] categories(byte[] body) throws IOException {
            if (account == null) return common(1, "not logged in");
            Reader q = new Reader(body);
            List<String> codes = new java.util.ArrayList<>();
            for (int i = q.getShort(); i > 0; i--) {
                String code = q.string().toUpperCase();
                if (accounts.getProperty("category." + code) != null) codes.add(code);
            }
            Body r = new Body();
            r.put((byte) 1);
            r.putShort(codes.size());
            for (String code : codes) {
                String[] f = accounts.getProperty("category." + code).split(";", -1);
                r.put((byte) 1);
                r.putString(code);
                for (int i = 0; i < 8; i++) {
                    if (i == 3) r.put(Byte.parseByte(f[i].trim()));
                    else r.putString(f[i].trim());
                }
            }
            r.putShort(0);
            r.putShort(0);
            r.putLong(System.currentTimeMillis());
            r.put((byte) 0);
            return r.toBytes();
        }

        // Body: long account id, String session id, String extraParams (JSON: terminalType, module). Answer: a
        // DataSecurityResponse (short retCode, 1 = ok; String retMsg; String data, the module's JSON from the accounts
        // file's security.<module>), for the session of this account only.
        byte[] dataSecurity(byte[] body) throws IOException {
            Reader q = new Reader(body);
            long accountId = q.getLong();
            String name = sessions.get(q.string());
            String module = String.valueOf(com.alibaba.fastjson.JSON.parseObject(q.string()).get("module"));
            String data = accounts.getProperty("security." + module);
            Body r = new Body();
            boolean ok = name != null && userId(name) == accountId && data != null;
            r.putShort(ok ? 1 : 0);
            r.putString(ok ? "ok" : name == null || userId(name) != accountId ? "session invalid" : "unknown module " + module);
            r.putString(ok ? data : "");
            return r.toBytes();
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
