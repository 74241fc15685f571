// Replacement of the app's backend server (which cannot be had): a small HTTP server on 127.0.0.1, data in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's requests under /api/v1/ from the data held in {@link BackOffice}. Routes are
 * "METHOD path" with "*" standing for one path segment (its value is in Request.segments); each
 * area registers its own routes in its register method (see routes()).
 */
public class BackendServer {

    /** One endpoint: builds the JSON answer from the request and the back office. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** Thrown by a handler (or Request.needUser) to answer with another HTTP status. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private static final String PREFIX = "/api/v1/";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Set<Handler> open = new HashSet<>();
    private final BackOffice backOffice;

    private BackendServer(String publicToken) throws IOException {
        backOffice = new BackOffice(publicToken);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.createContext(PREFIX + "images/", this::serveImage);
        routes();
    }

    public static BackendServer start(String publicToken) {
        try {
            BackendServer server = new BackendServer(publicToken);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL root the app's DownloadManager/ConfigManager URL_SERVER_ROOT is set to. */
    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public BackOffice backOffice() {
        return backOffice;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every area's routes: a new area adds its register call here. */
    private void routes() {
        UserApi.register(this);
        AppApi.register(this);
        HomeApi.register(this);
        SettingsApi.register(this);
        TrackersApi.register(this);
        NotificationsApi.register(this);
        CarsApi.register(this);
        LibrariesApi.register(this);
        LoginApi.register(this);
    }

    /** Registers a route, e.g. route("GET", "user/getallcars/*", handler). */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** A route that callers reach without an access token (the in-house libraries send none). */
    public void openRoute(String method, String path, Handler handler) {
        route(method, path, handler);
        open.add(handler);
    }

    private Handler find(String method, String[] segments) {
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            String[] pattern = key[1].split("/");
            if (!key[0].equals(method) || pattern.length != segments.length) continue;
            boolean same = true;
            for (int i = 0; i < pattern.length && same; i++) {
                same = pattern[i].equals("*") || pattern[i].equals(segments[i]);
            }
            if (same) return e.getValue();
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = null;
            String[] segments = null;
            if (path.startsWith(PREFIX)) {
                String rel = path.substring(PREFIX.length());
                while (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
                segments = rel.split("/");
                handler = find(exchange.getRequestMethod(), segments);
            }
            if (handler == null) throw new HttpError(404);
            Request request = new Request(backOffice, root(), exchange.getRequestMethod(), segments,
                    exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()));
            if (!request.tokenValid && !open.contains(handler)) throw new HttpError(401);
            answer = handler.handle(request);
        } catch (HttpError e) {
            status = e.status;
            answer = fail();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = fail();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** images/<file>: the banner images of stubs/server/data/images. */
    private void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring((PREFIX + "images/").length());
        Path file = Paths.get(BackOffice.DATA, "images", name);
        if (name.contains("/") || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- answer helpers shared by the areas

    /** {"Success":0}: the refusal the client reads. */
    public static JSONObject fail() {
        return put(new JSONObject(), "Success", 0);
    }

    /** {"Success":1} */
    public static JSONObject ok() {
        return put(new JSONObject(), "Success", 1);
    }

    /** put without the checked exception; a null value is stored as JSON null. */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
