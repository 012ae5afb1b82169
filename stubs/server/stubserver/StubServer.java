/*
 * Stand-in for the servers the app talks to, which cannot be had here: its own backend (manifest
 * meta-data serverUrl, serverStaticUrl, dynamicContentsUrl, helpUrl), the map server (MapServerUrl)
 * and, answering as an HTTP proxy, the GSI map tile host that MapSaveTask reads. One JDK HttpServer
 * on localhost; data from stubs/server/data (relative to the project directory), state in memory.
 * Paths: /api/ and /static/ and /help/ (AppApi), /map/ and /xyz/ (MapApi), /stub/state (state dump).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers every request from one loopback HttpServer, choosing AppApi or MapApi by the request's
 * host and path prefix. When the app uses it as an HTTP proxy, it answers only for the GSI tile
 * host and for localhost.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String API_KEY = "apikey0001";
    public static final String MAP_API_KEY = "mapkey0001";
    static final String DATA_DIR = "stubs/server/data";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The server started by this class loader, if any. */
    private static HttpServer running;

    final int port;
    final AppApi app;
    final MapApi map;

    StubServer(int port) throws IOException {
        this.port = port;
        this.app = new AppApi(this);
        this.map = new MapApi(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, false);
        System.out.println("stub server: http://localhost:" + port + "/");
    }

    /**
     * Starts the server on port 18080 once per class loader. When the port is already held by
     * this server (started from another class loader of the same JVM, or by a separate run), that
     * one is used; any other holder of the port is an error.
     */
    public static synchronized void startOnce() {
        if (running != null) {
            return;
        }
        try {
            running = start(DEFAULT_PORT, true);
        } catch (BindException e) {
            if (!isRunning(DEFAULT_PORT)) {
                throw new IllegalStateException("port " + DEFAULT_PORT + " is held by another program", e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A daemon server does not keep the JVM alive (its dispatcher thread takes the starter's kind). */
    static HttpServer start(int port, boolean daemon) throws IOException {
        final StubServer stub = new StubServer(port);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start);
        starter.setDaemon(daemon);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    /** True when the program answering on the port is this stub server. */
    static boolean isRunning(int port) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/stub/state")
                    .openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject state = JsonParser.parseReader(reader).getAsJsonObject();
                return "stubserver".equals(state.get("server").getAsString());
            }
        } catch (Exception e) {
            return false;
        }
    }

    void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            String path = uri.getPath() == null ? "" : uri.getPath();
            // Absolute proxy URIs carry a host, and only the tile host's /xyz/ paths are served
            // for them; any other path there gets 404 here.
            if (MapApi.TILE_HOST.equals(host)) {
                if (path.startsWith("/xyz/")) {
                    map.tile(ex, path.substring(5));
                } else {
                    sendText(ex, 404, "text/plain", "not found");
                }
            } else if (host != null && !isLocal(host)) {
                sendText(ex, 502, "text/plain", "stub proxy: no route to " + host);
            } else if (path.startsWith("/api/")) {
                app.api(ex, path.substring(5));
            } else if (path.startsWith("/static/")) {
                app.staticContent(ex, path.substring(8));
            } else if (path.startsWith("/help/")) {
                app.help(ex, path.substring(6));
            } else if (path.startsWith("/map/")) {
                map.api(ex, path.substring(5));
            } else if (path.startsWith("/xyz/")) {
                map.tile(ex, path.substring(5));
            } else if (path.equals("/stub/state")) {
                sendText(ex, 200, "application/json", app.stateJson());
            } else {
                sendText(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            try {
                sendText(ex, 500, "text/plain", String.valueOf(e));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    static boolean isLocal(String host) {
        return host.equals("localhost") || host.equals("127.0.0.1") || host.equals("[::1]");
    }

    /** The absolute form of a data URL: "static/x.html" becomes http://localhost:port/static/x.html. */
    String absolute(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return "http://localhost:" + port + "/" + url;
    }

    // ---- data files

    static File dataFile(String name) {
        File file = new File(DATA_DIR, name);
        if (!file.exists()) {
            throw new IllegalStateException("stub server data not found: " + file.getAbsolutePath()
                    + " (run from the project directory)");
        }
        return file;
    }

    static <T> T readData(String name, Type type) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile(name).toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    // ---- requests

    /** Query and form parameters, names and values URL-decoded, in the order sent. */
    static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                parse(body.toString(StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void parse(String encoded, Map<String, List<String>> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** The first value of a parameter, "" when absent. */
    static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(0);
    }

    /** The values of an array parameter sent as name[0], name[1].. or name[], in the order sent. */
    static List<String> array(Map<String, List<String>> params, String name) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(name + "[") && key.endsWith("]")) {
                values.addAll(entry.getValue());
            }
        }
        return values;
    }

    // ---- responses

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        sendText(ex, status, "application/json", GSON.toJson(body));
    }

    static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        sendText(ex, status, "text/html", "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head>\n"
                + "<body>\n<h1>" + html(title) + "</h1>\n" + body + "</body></html>\n");
    }

    static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The reply "message" as the app reads it (BaseAPI.getMessage): every character written as a
     * literal backslash-u code.
     */
    static String escaped(String message) {
        StringBuilder sb = new StringBuilder();
        for (char c : message.toCharArray()) {
            sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }
}
