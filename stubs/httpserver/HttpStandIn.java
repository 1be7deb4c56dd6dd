package httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the HTTP servers the enterprise app calls (no registry serves them), only the paths it uses:
 * - the update server: GET /update/info/app?localNativeVer&localWebVer&terminalType (MainActivity.checkUpgrade):
 *   offers the native version of update.properties and the web version in the H5 package's config.json when
 *   they are newer than the client's;
 * - its downloads: GET of a file under the directory (the APK), or of "X.zip" where folder X exists (the H5
 *   package, zipped on the fly: UpgradeDownloadService, the JS bridge's downloadAPK / downloadWebPlugin);
 * - the station's web API: GET /Enterprise.Web/Enterprise/WebApi.aspx?cmd=showmoduleconfig (ProtocolDataSource):
 *   the protocol versions and pages of protocol.properties;
 * - the crash-report server: POST /eaglec/uploadDumpFile (CrashReportService): checks the file's wind.md5 header
 *   against the body and keeps each upload ({@link #uploads()});
 * - the captcha service: its page (site/captcha/index.html, loaded by the app's VerifyCodeDialog) gets a one-time
 *   token at GET /captcha/pass when passed; the Sky server checks the token the app sends at GET /captcha/check?token.
 * Start: java httpserver.HttpStandIn [port, default 9080] [directory, default stubs/httpserver/site];
 * tests use start(0) for an ephemeral port.
 */
public class HttpStandIn {
    public static final String APK_TYPE = "application/vnd.android.package-archive";
    public static final String ZIP_TYPE = "application/x-zip-compressed";

    /** One crash report as received. */
    public static class Upload {
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;
    }

    private final File dir;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final Set<String> captchaTokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public HttpStandIn(File dir) {
        this.dir = dir;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The crash reports received so far. */
    public List<Upload> uploads() {
        return uploads;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/eaglec/uploadDumpFile")) {
            upload(ex);
        } else if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
        } else if (path.equals("/update/info/app")) {
            if (!"gel".equals(query.get("terminalType"))) {
                json(ex, "{\"ErrorCode\":\"1\",\"ErrorMessage\":\"unknown terminalType\"}");
                return;
            }
            updateInfo(ex, query, base);
        } else if (path.equals("/Enterprise.Web/Enterprise/WebApi.aspx")) {
            if (!"showmoduleconfig".equals(query.get("cmd"))) {
                json(ex, "{\"ErrorCode\":\"1\",\"ErrorMessage\":\"unknown cmd\"}");
                return;
            }
            Properties p = properties("protocol.properties");
            json(ex, "{\"ErrorCode\":\"0\",\"Data\":{"
                    + "\"agreementFile\":{\"url\":\"" + base + p.getProperty("agreement.path") + "\",\"version\":\"" + p.getProperty("agreement.version") + "\"},"
                    + "\"privacyFile\":{\"url\":\"" + base + p.getProperty("privacy.path") + "\",\"version\":\"" + p.getProperty("privacy.version") + "\"}}}");
        } else if (path.equals("/captcha/pass")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            captchaTokens.add(token);
            send(ex, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/captcha/check")) {
            // each token passes once
            boolean known = captchaTokens.remove(String.valueOf(query.get("token")));
            send(ex, 200, "text/plain", (known ? "ok" : "no").getBytes(StandardCharsets.UTF_8));
        } else {
            file(ex, path.substring(1));
        }
    }

    private void updateInfo(HttpExchange ex, Map<String, String> query, String base) throws IOException {
        Properties p = properties("update.properties");
        String nativeVersion = p.getProperty("native.version");
        String webVersion = webVersion(new File(dir, p.getProperty("zip.path").replaceAll("\\.zip$", "")));
        boolean isNative = newer(nativeVersion, query.get("localNativeVer"));
        boolean isWeb = webVersion != null && newer(webVersion, query.get("localWebVer"));
        File apk = new File(dir, p.getProperty("apk.path"));
        json(ex, "{\"ErrorCode\":\"0\",\"Data\":{\"android\":{"
                + "\"isNative\":" + (isNative ? 1 : 0) + ",\"isWeb\":" + (isWeb ? 1 : 0)
                + ",\"force\":" + p.getProperty("force", "0")
                + ",\"title\":\"" + p.getProperty("title") + "\",\"desc\":\"" + p.getProperty("desc") + "\""
                + ",\"releaseTime\":\"" + p.getProperty("releaseTime") + "\",\"terminalType\":\"gel\""
                + ",\"versionNative\":\"" + nativeVersion + "\",\"versionWeb\":\"" + webVersion + "\""
                + ",\"apkUrl\":\"" + base + p.getProperty("apk.path") + "\",\"md5\":\"" + md5Hex(Files.readAllBytes(apk.toPath())) + "\""
                + ",\"zipUrl\":\"" + base + p.getProperty("zip.path") + "\"}}}");
    }

    /** The "version" in the package's config.json. */
    private static String webVersion(File packageDir) throws IOException {
        File config = new File(packageDir, "config.json");
        if (!config.exists()) return null;
        Matcher m = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    /** Whether dotted version a is above b (each part by its digits; a missing part counts 0). */
    static boolean newer(String a, String b) {
        if (a == null) return false;
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private void upload(HttpExchange ex) throws IOException {
        Upload upload = new Upload();
        for (String name : new String[]{"wind.terminaltype", "wind.session", "wind.account", "wind.filename", "wind.md5", "wind.version", "wind.level"}) {
            String value = ex.getRequestHeaders().getFirst(name);
            if (value != null) upload.headers.put(name, value);
        }
        upload.body = readAll(ex.getRequestBody());
        String md5 = upload.headers.get("wind.md5");
        // the client's digest: MD5 as a positive base-36 number (CrashReportService.fileMd5)
        if (upload.headers.get("wind.filename") == null || md5 == null || upload.body.length == 0
                || !md5.equals(new BigInteger(digest(upload.body)).abs().toString(36))) {
            send(ex, 400, "text/plain", "bad upload".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.add(upload);
        System.out.println("HttpStandIn: crash report " + upload.headers.get("wind.filename") + " (" + upload.body.length + " bytes, " + upload.headers.get("wind.level") + ")");
        json(ex, "{\"ErrorCode\":\"0\"}");
    }

    private void file(HttpExchange ex, String path) throws IOException {
        File file = new File(dir, path).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getCanonicalPath())) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (file.isFile()) {
            String type = path.endsWith(".apk") ? APK_TYPE : path.endsWith(".zip") ? ZIP_TYPE : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        } else if (path.endsWith(".zip") && new File(dir, path.substring(0, path.length() - 4)).isDirectory()) {
            File folder = new File(dir, path.substring(0, path.length() - 4));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip(zip, folder, folder.getName() + "/");
            }
            send(ex, 200, ZIP_TYPE, bytes.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void zip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                zip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private Properties properties(String name) throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
        HttpStandIn server = new HttpStandIn(new File(args.length > 1 ? args[1] : "stubs/httpserver/site"));
        System.out.println("HttpStandIn on 127.0.0.1:" + server.start(port));
    }
}
