// Stands in for the app's own backend servers (every placeholder host): one HTTPS server on 127.0.0.1:443
// that hands each request to the handler registered under the last segment of its path.
package com.ixsarix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static ExecutorService pool;

    static {
        CommonHandlers.register();
        AccountHandlers.register();
        RaceHandlers.register();
        PostHandlers.register();
        CustomerHandlers.register();
        OrderHandlers.register();
    }

    /** Registers a handler under a servlet/file name ("host/name" for one host only), or under ".ext" for every name ending so. */
    public static void register(String name, Handler h) {
        handlers.put(name, h);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/test-server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS"); // default provider (Conscrypt under Robolectric)
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", BackendStub::serve);
            pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** {"data":[rows...]} */
    public static String data(List<? extends Map<String, Object>> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", rows);
        return Json.write(m);
    }

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod()) && type != null
                    && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Request r = new Request(name, host, path, ex.getRequestMethod(), params, body);

            Handler h = handlers.getOrDefault(host + "/" + name, handlers.get(name)); // "host/name" for a name several servers use
            if (h == null && name.lastIndexOf('.') >= 0) {
                h = handlers.get(name.substring(name.lastIndexOf('.')).toLowerCase());
            }
            Object out;
            try {
                out = h == null ? null : h.handle(r);
            } catch (Exception e) {
                System.err.println("backend stand-in: " + r + " failed");
                e.printStackTrace();
                out = new Reply(500, "application/json; charset=utf-8", "{\"data\":[]}");
            }
            if (out == null) {
                System.err.println("backend stand-in: no answer for " + r);
                out = new Reply(404, "application/json; charset=utf-8", "{\"data\":[]}");
            } else if (out instanceof String) {
                String s = (String) out;
                out = new Reply(200, s.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8", s);
            } else if (out instanceof byte[]) {
                out = new Reply(200, "image/png", (byte[]) out);
            }
            Reply reply = (Reply) out;
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean noBody = reply.bytes.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.bytes.length);
            if (!noBody) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // malformed %-escape: keep as sent
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
