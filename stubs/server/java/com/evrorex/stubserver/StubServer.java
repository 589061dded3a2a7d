/*
 * Backend stand-in (not part of the app): a small HTTP server that plays the app's servers for the
 * tests and the start run. Every endpoint of ApiServices is served under its full path (the base
 * URL's path of ApiServiceFactory + the @GET/@POST path), so the app reaches it through its one
 * server setting (System property "biblimags.server"), which swaps scheme, host and port only.
 * Answers are computed from the data files in stubs/server/data and the in-memory state in Store.
 */
package com.evrorex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in: {@code StubServer s = StubServer.start(0); s.baseUrl(); s.stop();} */
public final class StubServer {

    /** Path part of every base URL in ApiServiceFactory, longest first; "" is the host root. */
    static final String[] BASES = {
            "services/mobile/v4/nl/gfp/", "searchap/prod/search/", "magsearch/prod/mag/",
            "services/mobile/v4/cl/", "maglists/prod/v1/", "services/mobile/v4/", "services/v8-dev/",
            "magservices/prod/", "biblimeta/prod/", "maglists/prod/", "services/v8/", "usrmeta/prod/",
            "lambservices/", ""};

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** A handler answers with a JSON-able object (Map, List, JsonElement, String) or a Raw. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A body sent as is. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw text(int status, String type, String body) {
            return new Raw(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: path, parameters from the query, the form, the JSON body and multipart parts. */
    public static final class Req {
        public final String method;
        public final String path;
        public String rel;
        public List<String> vars = new ArrayList<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public JsonElement json;
        public final String clientIp;

        Req(String method, String path, String clientIp) {
            this.method = method;
            this.path = path;
            this.clientIp = clientIp;
        }

        /** First non-empty value among the given names (case-insensitive). */
        public String p(String... names) {
            for (String n : names) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(n) && e.getValue() != null && !e.getValue().isEmpty()) {
                        return e.getValue();
                    }
                }
            }
            return "";
        }

        public int pInt(int def, String... names) {
            try {
                return Integer.parseInt(p(names).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return "";
        }
    }

    private final HttpServer http;
    private Store store;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<Pattern, Handler> patterns = new LinkedHashMap<>();

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        Routes.register(this, store);
    }

    /** Binds 127.0.0.1 on the port (0 = any free port) and starts serving. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, new Store());
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The in-memory state, for a test to read (an OTP sent, a bookmark stored...). */
    public Store store() {
        return store;
    }

    /** Forgets what the users changed: the data as it was loaded at start. */
    public synchronized void reset() throws IOException {
        store = new Store();
        routes.clear();
        patterns.clear();
        Routes.register(this, store);
    }

    public void stop() {
        http.stop(0);
    }

    void route(String rel, Handler h) {
        routes.put(rel, h);
    }

    /** A path with {vars}; each {x} matches one segment, {*} the rest of the path. */
    void routePattern(String rel, Handler h) {
        StringBuilder rx = new StringBuilder();
        for (String piece : rel.split("(?=\\{)|(?<=})")) {
            rx.append(piece.equals("{*}") ? "(.+)" : piece.startsWith("{") ? "([^/]+)" : Pattern.quote(piece));
        }
        patterns.put(Pattern.compile(rx.toString()), h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw out;
        try {
            Req req = read(ex);
            out = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            out = Raw.text(500, "application/json", GSON.toJson(obj("status", "failure", "message", e.toString())));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    Raw dispatch(Req req) throws Exception {
        Routes.HOST.set(req.header("Host").isEmpty() ? "127.0.0.1:" + port() : req.header("Host"));
        String p = req.path.startsWith("/") ? req.path.substring(1) : req.path;
        while (p.endsWith("?")) p = p.substring(0, p.length() - 1);
        for (String base : BASES) {
            if (!p.startsWith(base)) continue;
            String rel = p.substring(base.length());
            Handler h = routes.get(rel);
            if (h != null) {
                req.rel = rel;
                return toRaw(h.handle(req));
            }
        }
        for (String base : BASES) {
            if (!p.startsWith(base)) continue;
            String rel = p.substring(base.length());
            for (Map.Entry<Pattern, Handler> e : patterns.entrySet()) {
                Matcher m = e.getKey().matcher(rel);
                if (m.matches()) {
                    req.rel = rel;
                    for (int i = 1; i <= m.groupCount(); i++) req.vars.add(m.group(i));
                    return toRaw(e.getValue().handle(req));
                }
            }
        }
        for (String base : BASES) {
            Path file = p.startsWith(base) ? store.file(p.substring(base.length())) : null;
            if (file != null) return new Raw(200, contentType(file), Files.readAllBytes(file));
        }
        return Raw.text(404, "application/json", "{\"status\":\"failure\",\"message\":\"no such endpoint: " + p + "\"}");
    }

    static Raw toRaw(Object o) {
        if (o instanceof Raw) return (Raw) o;
        return Raw.text(200, "application/json; charset=utf-8", o instanceof String ? (String) o : GSON.toJson(o));
    }

    static String contentType(Path f) {
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        if (n.endsWith(".pdf")) return "application/pdf";
        // PNG under its older name image/x-png: for image/png the JVM's URLConnection.getContent() gives an AWT
        // image source, where Android gives the stream the app's share tasks read with (InputStream) getContent().
        if (n.endsWith(".png")) return "image/x-png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static Req read(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        Req req = new Req(ex.getRequestMethod(), URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8),
                ex.getRemoteAddress().getAddress().getHostAddress());
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k, v.isEmpty() ? "" : v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = req.header("Content-Type").toLowerCase(Locale.ROOT);
        if (body.length == 0) return req;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type, req);
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                req.json = JsonParser.parseString(text);
                if (req.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : req.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) req.params.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else {
                parseForm(text, req.params);
            }
        }
        return req;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String type, Req req) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(bm.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(nm.group(1), bytes);
            } else {
                req.params.putIfAbsent(nm.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Standalone: {@code java ... com.evrorex.stubserver.StubServer [port]} (default 8089). */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + s.baseUrl() + " (data " + s.store.dataDir() + ")");
        Thread.currentThread().join();
    }
}
