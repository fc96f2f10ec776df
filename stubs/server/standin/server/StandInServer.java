package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server (it can't be had): a small HTTP server on 127.0.0.1 that
 * stores what is posted and serves it back. Each area of the app adds its endpoints in its own class
 * ({@code HomeEndpoints}, {@code FileEndpoints} ...) with {@code public static void register(StandInServer)},
 * which the constructor calls. Answers use the app's envelope {"code":1,"message":"ok","data":...}.
 * Start: {@code StandInServer.start(port)} (0 picks a free port) or the README's command.
 */
public class StandInServer {

    /** Handles one request; body is the posted bytes (empty for GET). */
    public interface Endpoint {
        Reply handle(String path, Map<String, String> query, byte[] body) throws Exception;
    }

    /** An answer: status, content type and bytes. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] bytes;

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, List<JSONObject>> collections = new LinkedHashMap<>();
    private long nextId = 1;

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        HomeEndpoints.register(this);
        FileEndpoints.register(this);
        IapEndpoints.register(this);
        FilterEndpoints.register(this);
        BackgroundPhotoEndpoints.register(this);
        FrameEndpoints.register(this);
        StoryEndpoints.register(this);
        CommentEndpoints.register(this);
        SquareEndpoints.register(this);
        MaterialEndpoints.register(this);
        FeedEndpoints.register(this);
        http.start();
    }

    /** Starts on 127.0.0.1:port with files under a new temporary folder. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Files.createTempDirectory("standin").toFile());
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        dataDir.mkdirs();
        return new StandInServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL, ending with '/', e.g. for ApiConfig's "app.server.url". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Folder of the served files (GET /files/...). */
    public File filesDir() {
        File f = new File(dataDir, "files");
        f.mkdirs();
        return f;
    }

    /** Adds an endpoint for the path prefix (e.g. "/cut/v2/material/list"). */
    public void on(String prefix, Endpoint endpoint) {
        http.createContext(prefix, exchange -> serve(exchange, endpoint));
    }

    private static final ThreadLocal<String> COOKIE = new ThreadLocal<>();

    /** The Cookie header of the request this thread handles ("" without one): the app's signed session. */
    public static String cookie() {
        String cookie = COOKIE.get();
        return cookie == null ? "" : cookie;
    }

    private static void serve(HttpExchange ex, Endpoint endpoint) throws IOException {
        Reply reply;
        COOKIE.set(ex.getRequestHeaders().getFirst("Cookie"));
        try {
            byte[] body = readAll(ex.getRequestBody());
            reply = endpoint.handle(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- the store ----

    /** Adds the item to the collection, with an "id" when it has none; answers the stored item. */
    public synchronized JSONObject add(String collection, JSONObject item) throws JSONException {
        if (!item.has("id")) item.put("id", nextId++);
        collections.computeIfAbsent(collection, k -> new ArrayList<>()).add(item);
        return item;
    }

    /** The collection's items, oldest first. */
    public synchronized JSONArray list(String collection) {
        return new JSONArray(collections.getOrDefault(collection, new ArrayList<>()));
    }

    /** The item whose key equals value, or null. */
    public synchronized JSONObject find(String collection, String key, Object value) {
        for (JSONObject o : collections.getOrDefault(collection, new ArrayList<>())) {
            if (String.valueOf(value).equals(String.valueOf(o.opt(key)))) return o;
        }
        return null;
    }

    public synchronized boolean remove(String collection, String key, Object value) {
        JSONObject o = find(collection, key, value);
        return o != null && collections.get(collection).remove(o);
    }

    // ---- answers ----

    public static Reply ok(Object data) throws JSONException {
        JSONObject root = new JSONObject().put("code", 1).put("message", "ok").put("data", data);
        return json(root);
    }

    public static Reply error(int code, String message) throws JSONException {
        return json(new JSONObject().put("code", code).put("message", message));
    }

    public static Reply json(JSONObject root) {
        return new Reply(200, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject body(byte[] body) throws JSONException {
        return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** Runs the server until killed: args = [port (default 8765)] [data folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("stand-in server at " + s.url() + ", files in " + s.filesDir());
    }
}
