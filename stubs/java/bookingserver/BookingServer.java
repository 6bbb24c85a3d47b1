package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import hk.com.pelrivio.fastcare_user.URL;

/**
 * Stand-in for the app's booking server, which can't be had here. It listens on 127.0.0.1 at the port of
 * URL.United_BASE_URL_Volley and answers the actions the app sends (index.php?ACTION=…, sms.php?ACTION=…,
 * dashboard/server/api.php?action=…) from the in-memory data of {@link Store}, loaded from stubs/seed.json
 * (another file can be given with -Dstubs.seed). It also serves the info pages of stubs/pages and the app
 * store's page that GooglePlayVersionChecker reads. Each area's actions are in its own *Actions class.
 */
public class BookingServer {

    /** One request: its query parameters, its JSON body (or null) and the data. */
    public static class Call {
        public final Map<String, String> params;
        public final JSONObject body;
        public final Store db;

        Call(Map<String, String> params, JSONObject body, Store db) {
            this.params = params;
            this.body = body;
            this.db = db;
        }

        public String p(String name) {
            return params.get(name);
        }

        /** A field of the JSON body, or "" when there is none. */
        public String b(String name) {
            return body == null ? "" : body.optString(name);
        }
    }

    /** An action's answer: a JSONObject or a JSONArray. */
    public interface Action {
        Object run(Call call) throws Exception;
    }

    private static BookingServer running;

    public final Store db = new Store();
    private final Map<String, Action> actions = new HashMap<>();
    private final File stubsDir = new File(System.getProperty("stubs.dir", "stubs"));
    private HttpServer http;
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswered;

    /** Starts the server once per class loader and loads the seed data; later calls return it as it is. */
    public static synchronized BookingServer start() throws Exception {
        if (running == null) {
            BookingServer server = new BookingServer();
            server.reset();
            AccountActions.register(server);
            HomeActions.register(server);
            BookingActions.register(server);
            OrderActions.register(server);
            PendingActions.register(server);
            ConfirmedActions.register(server);
            ChatActions.register(server);
            int port = URI.create(URL.United_BASE_URL_Volley).getPort();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.http.createContext("/", server::handle);
            server.http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Booking server stand-in on " + URL.United_BASE_URL_Volley);
    }

    /** Reloads the seed data, dropping whatever runs have changed. */
    public void reset() throws Exception {
        String seed = System.getProperty("stubs.seed", new File(stubsDir, "seed.json").getPath());
        db.load(new JSONObject(new String(Files.readAllBytes(new File(seed).toPath()), "UTF-8")));
    }

    /** Whether a request is being answered, or one was answered less than that many milliseconds ago. */
    public boolean busy(long millis) {
        return answering.get() > 0 || System.currentTimeMillis() - lastAnswered < millis;
    }

    /** Registers an action under its script ("index.php", "sms.php" or "dashboard/server/api.php"). */
    public void on(String script, String action, Action handler) {
        if (actions.put(script + "?" + action, handler) != null) {
            throw new IllegalStateException("action registered twice: " + action);
        }
    }

    private void handle(HttpExchange ex) {
        answering.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            String action = params.containsKey("ACTION") ? params.get("ACTION") : params.get("action");
            Action handler = actions.get(path + "?" + action);
            if (handler != null) {
                String text = read(ex.getRequestBody());
                Object reply;
                synchronized (db) {
                    reply = handler.run(new Call(params, text.trim().startsWith("{") ? new JSONObject(text) : null, db));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
            } else if (path.equals("store/apps/details")) {
                String page = "<html><body><div itemprop=\"softwareVersion\"> "
                        + db.app().optString("store_version") + " </div></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
            } else {
                File file = new File(new File(stubsDir, "pages"), path);
                boolean inside = file.getCanonicalPath().startsWith(new File(stubsDir, "pages").getCanonicalPath());
                if (inside && file.isFile()) {
                    send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", ("no such action or page: " + path + " " + action).getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        } finally {
            lastAnswered = System.currentTimeMillis();
            answering.decrementAndGet();
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** {"status":"true"} or {"status":"false"}. */
    public static JSONObject status(boolean ok) throws Exception {
        return new JSONObject().put("status", ok ? "true" : "false");
    }

    /** {"data":[…]} */
    public static JSONObject data(JSONArray rows) throws Exception {
        return new JSONObject().put("data", rows);
    }
}
