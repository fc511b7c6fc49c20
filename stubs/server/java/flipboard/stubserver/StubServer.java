/*
 * Local stand-in for the app's content server (the real one can't be had). A plain HTTP server on
 * 127.0.0.1 only (JDK com.sun.net.httpserver) that answers the /v1/... calls that flipboard.service.Flap,
 * FlapClient and FlapNetwork make, the static config files (/v1/static/<name>), the images and article
 * pages of its seed data, the usage upload (/usage) and an ad server that has no ads (/query, /click,
 * /impression, /metric). All state is in memory (Store). Start: new StubServer(port).start() (0 = any
 * free port), then point the app's "server_baseurl" (and "adserver_baseurl") at getBaseUrl().
 */
package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class StubServer {
    private final int port;
    private HttpServer http;
    private ExecutorService pool;
    private Store store;

    public StubServer(int port) {
        this.port = port;
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(getBaseUrl());
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The server's state, e.g. to read what it recorded (Store.recorded(kind)). */
    public Store getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(server.getBaseUrl());
    }

    /** One request: its route (the path without the trailing /uid), parameters (query and form body) and caller. */
    static class Req {
        String route;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        byte[] body = new byte[0];
        Store.Account user;

        String get(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String key) {
            return params.getOrDefault(key, Collections.emptyList());
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    static void parseForm(String form, Map<String, List<String>> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Inflates a "Content-Encoding: deflate" body (zlib-wrapped, or raw as a fallback). */
    static byte[] inflate(byte[] data) throws IOException {
        try {
            return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return readAll(new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true)));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        // read from the raw request target: a path that starts with "//" (the app builds some) is no authority here
        String target = ex.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "/");
        String[] parts = path.split("/");
        // the app appends "/{uid}" to its /v1/<area>/<call> paths
        r.route = path.startsWith("/v1/") && parts.length == 5 && parts[4].matches("\\d+") ? path.substring(0, path.lastIndexOf('/')) : path;
        parseForm(q < 0 ? null : target.substring(q + 1), r.params);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && "deflate".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = inflate(body);
        }
        r.body = body;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        r.user = store.account(r.getInt("userid", parts.length == 5 && parts[4].matches("\\d+") ? Integer.parseInt(parts[4]) : 0));
        int code = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object reply = Api.answer(this, store, r);
            if (reply == null) {
                code = 404;
                out = store.json.writeValueAsBytes(fail(0, "no such call: " + r.route));
            } else if (reply instanceof Api.Raw) {
                Api.Raw raw = (Api.Raw) reply;
                code = raw.code;
                contentType = raw.type;
                out = raw.body;
                if (raw.location != null) {
                    ex.getResponseHeaders().set("Location", raw.location);
                }
            } else if (reply instanceof List) {
                // a stream of JSON objects, one after another, as the app's JsonIterator reads them
                StringBuilder sb = new StringBuilder();
                for (Object o : (List<?>) reply) {
                    sb.append(store.json.writeValueAsString(o)).append('\n');
                }
                out = sb.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = store.json.writeValueAsBytes(reply);
            }
        } catch (Exception e) {
            code = 500;
            out = store.json.writeValueAsBytes(fail(0, e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    ObjectNode ok() {
        return store.json.createObjectNode().put("success", true);
    }

    ObjectNode fail(int errorcode, String message) {
        return store.json.createObjectNode().put("success", false).put("errorcode", errorcode).put("errormessage", message);
    }

    ArrayNode array(List<? extends JsonNode> nodes) {
        ArrayNode a = store.json.createArrayNode();
        a.addAll(nodes);
        return a;
    }
}
