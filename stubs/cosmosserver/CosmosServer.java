package cosmosserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cosmos quote server (no registry serves it) that the native SDK stand-in stubs/native/tbapi2.c
 * connects to: it speaks that stand-in's line protocol. A link begins with "AUTH <session>"; a session the Sky
 * stand-in issued (its session table, shared when both run in one process: SkyServer.startCosmos) is answered
 * "OK", any other "ERR session invalid" and the link is closed. The request lines that follow (QUERY, SUB, MODIFY,
 * PAUSE, RESUME, UNSUB) are taken on an authorized link only: it holds no quote data, and the SDK stand-in answers
 * them with empty tables.
 * Start: with the Sky stand-in (java skyserver.SkyServer), on the port of its node.Cosmos setting.
 */
public class CosmosServer {
    /** The Sky stand-in's sessions: session id -> account. */
    final Map<String, String> sessions;
    /** The sessions accepted, in order. */
    public final List<String> accepted = new CopyOnWriteArrayList<>();
    final List<Socket> links = new CopyOnWriteArrayList<>();
    ServerSocket serverSocket;

    public CosmosServer(Map<String, String> sessions) {
        this.sessions = sessions;
    }

    /** Listens on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket link = serverSocket.accept();
                    links.add(link);
                    Thread t = new Thread(() -> serve(link), "cosmos-server-link");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "cosmos-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    /** Stops listening and drops every link. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
        for (Socket link : links) close(link);
    }

    void serve(Socket link) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = link.getOutputStream();
            boolean authed = false;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("AUTH ")) {
                    String session = line.substring(5);
                    authed = sessions.containsKey(session);
                    if (authed) accepted.add(session);
                    out.write((authed ? "OK\n" : "ERR session invalid\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    if (!authed) break;
                } else if (!authed) {
                    break;
                }
            }
        } catch (IOException ignore) {
            // link dropped
        } finally {
            close(link);
        }
    }

    void close(Socket link) {
        links.remove(link);
        try {
            link.close();
        } catch (IOException ignore) {
        }
    }
}
