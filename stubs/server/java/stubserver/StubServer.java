// A stand-in for the app's content server, used by tests and the start command; it is not part of the app.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A JDK HttpServer on 127.0.0.1. POSTs under API_ROOT go to the Api registered for the path after the root and
 * are answered in the envelope {success, token, payload{..., error{code, message}}, layout}, with a layout only where
 * the Api sets one (init). GETs answer the site's pages (pages.json) as tiny HTML pages and files under data/static,
 * with "/cdn" taken off the front.
 */
public class StubServer {

    public static final String API_ROOT = "/mws/0.2/json";
    public static final long ERROR_INVALID_CREDENTIALS = 100000;
    public static final long ERROR_INVALID_TOKEN = 100001;

    /** Endpoint name (as the init answer gives it) to its path after API_ROOT. */
    static final Map<String, String> ENDPOINTS = new LinkedHashMap<>();
    static {
        String[] table = {
            "member_login", "/Member/Session/login",
            "member_revalidate", "/Member/Session/revalidate",
            "user_change", "/Member/User/change",
            "teacher_change", "/Member/Teacher/change",
            "activity_start", "/Activity/Log/start",
            "activity_end", "/Activity/Log/end",
            "activity_cancel", "/Activity/Log/cancel",
            "popup_response", "/Member/Popup/respond",
            "user_get_usage_statistics", "/Member/User/statistics",
            "homepage_build", "/Homepage/Build/student",
            "homepage_build_parent", "/Homepage/Build/parent",
            "log_event", "/Analytics/Event/log",
        };
        for (int i = 0; i < table.length; i += 2) ENDPOINTS.put(table[i], table[i + 1]);
    }

    /** Answers one API call with its payload, or throws Failure. */
    interface Api {
        JsonObject answer(Call call) throws Failure;
    }

    /** Answers a request outside the API from its query and form fields. */
    interface Route {
        JsonElement answer(Map<String, String> query, Map<String, String> form) throws IOException;
    }

    static class Failure extends Exception {
        final long code;

        Failure(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API request: its form fields and arguments; an Api may set the token and layout it answers. */
    class Call {
        final Map<String, String> form;
        final JsonArray args;
        final Map<String, byte[]> files = new HashMap<>();
        String token;
        JsonElement layout;

        Call(Map<String, String> form) {
            this.form = form;
            JsonArray a;
            try {
                a = JsonParser.parseString(form.getOrDefault("arguments", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                a = new JsonArray();
            }
            args = a;
        }

        String arg(int i) {
            return i < args.size() && args.get(i).isJsonPrimitive() ? args.get(i).getAsString() : null;
        }

        /** The login the sent token belongs to. */
        JsonObject login() throws Failure {
            JsonObject login = accounts.check(form.get("token"));
            if (login == null) throw new Failure(ERROR_INVALID_TOKEN, "Invalid token");
            return login;
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String url;
    final Accounts accounts = new Accounts();
    private final JsonObject pages = data("pages.json").getAsJsonObject();
    final Map<String, Api> apis = new HashMap<>();
    /** Requests outside the API, by "METHOD path" (e.g. "GET /html5/abc/sitemap/movie"). */
    final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        apis.put("/Resource/Enumerate/init", this::init);
        SessionApis.register(this);
        HomeApis.register(this);
        PopupApis.register(this);
        BookApis.register(this);
        AnalyticsApis.register(this);
        TheaterApis.register(this);
        ShellApis.register(this);
        TicketApis.register(this);
        ActivityApis.register(this);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    /** The address to give the app as its qa_sandbox host, e.g. http://127.0.0.1:41234 */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    /** A file of data/, on the class path under server/. */
    static JsonElement data(String file) {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/" + file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject init(Call call) {
        JsonObject domains = new JsonObject();
        domains.addProperty("api_root_url", url + API_ROOT);
        domains.addProperty("cdn_root_url", url + "/cdn");
        domains.addProperty("real_cdn_root_url", url + "/cdn");
        domains.addProperty("cdn_content_root_url", url + "/cdn");
        domains.addProperty("member_root_url", url);
        domains.addProperty("site_root_url", url);
        domains.addProperty("userart_root_url", url + "/cdn");
        JsonObject cookie = new JsonObject();
        cookie.addProperty("type", "tracker");
        cookie.addProperty("value", UUID.randomUUID().toString());
        cookie.addProperty("path", "/");
        cookie.addProperty("domain", "127.0.0.1");
        cookie.addProperty("secure", "false");
        cookie.addProperty("expire", System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
        JsonObject analytics = new JsonObject();
        analytics.addProperty("target_offset", "0");
        JsonObject payload = new JsonObject();
        payload.add("api_domains", domains);
        payload.add("api_endpoints", GSON.toJsonTree(ENDPOINTS));
        payload.add("tracker_cookie", cookie);
        payload.addProperty("server_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        payload.add("analytics_info", analytics);
        payload.add("action", PopupApis.systemMessages());
        call.layout = data("layout.json");
        return payload;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith(API_ROOT)
                    && apis.containsKey(path.substring(API_ROOT.length()))) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Call call = type != null && type.startsWith("multipart/form-data")
                        ? AnalyticsApis.multipart(this, type, body) : new Call(form(new String(body, StandardCharsets.UTF_8)));
                JsonObject answer = api(apis.get(path.substring(API_ROOT.length())), call);
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (routes.containsKey(ex.getRequestMethod() + " " + path)) {
                String query = ex.getRequestURI().getRawQuery();
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement answer = routes.get(ex.getRequestMethod() + " " + path)
                        .answer(form(query == null ? "" : query), form(body));
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && pages.has(path)) {
                String title = pages.get(path).getAsString();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                InputStream in = "GET".equals(ex.getRequestMethod()) && !path.contains("..")
                        ? StubServer.class.getResourceAsStream("/server/static" + path.replaceFirst("^/cdn/", "/"))
                        : null;
                if (in == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type != null ? type : "application/octet-stream", readAll(in));
                }
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(Api api, Call call) {
        JsonObject answer = new JsonObject();
        JsonObject payload;
        try {
            payload = api.answer(call);
            answer.addProperty("success", true);
            if (call.token != null) answer.addProperty("token", call.token);
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("message", f.getMessage());
            payload = new JsonObject();
            payload.add("error", error);
            answer.addProperty("success", false);
        }
        answer.add("payload", payload);
        if (call.layout != null) answer.add("layout", call.layout);
        return answer;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
