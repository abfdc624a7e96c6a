// Stand-in for the game's SDK server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the SDK's form posts with the envelope the SDK reads,
// {"state": {"code": 1 for success, "msg"}, "data": {...} or [...]}, worked out from what each
// request carries and what earlier requests left in its memory. Tests and the example game start
// it; the library never does.
package com.veldatix.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {

    /**
     * The port of the server setting (veldatix_server_url) that the example game and the tests use.
     */
    public static final int PORT = 18931;

    /**
     * One call of the SDK: returns the reply's data (a JSONObject, a JSONArray or null), or
     * throws Failure for a reply with another state code.
     */
    public interface Service {
        Object call(Request request) throws Exception;
    }

    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public Failure(String msg) {
            this(0, msg);
        }
    }

    /**
     * The fields of one post; data is the "data" field parsed as JSON.
     */
    public static class Request {
        public final Map<String, String> form;
        public final Map<String, byte[]> files;
        public final JSONObject data;

        Request(Map<String, String> form, Map<String, byte[]> files) throws JSONException {
            this.form = form;
            this.files = files;
            String text = form.get("data");
            this.data = text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        public String field(String name) {
            return form.get(name);
        }
    }

    /**
     * The game as the server knows it; settings that a test or the example may change.
     */
    public static class Game {
        public String appId = "10001";
        public String appKey = "example-app-key";
        public String officialSite = "http://127.0.0.1:" + PORT + "/site";
        public String facebookFansPage = "http://127.0.0.1:" + PORT + "/fans";
        public String thirdpartyPay = "0";
        /** ad unit ids by the game's ad container id (cpId) */
        public final Map<String, String> adMobIds = new HashMap<>();
    }

    public final Game game = new Game();
    public final Accounts accounts = new Accounts();
    /** the last role data that each player (uid) entered the game with */
    public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    /** every request, in order, for tests to see what reached the server */
    public final List<Request> requests = new ArrayList<>();
    /** the codes sent by "mail", by address: the last one sent to each */
    public final Map<String, String> mailedCodes = new ConcurrentHashMap<>();

    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, HttpPage> pages = new HashMap<>();
    /** files kept for a GET of their path, such as uploaded pictures */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    /**
     * A page that a browser opens on the server (the web payment page), answering GET and POST.
     */
    public interface HttpPage {
        String handle(String method, Map<String, String> query) throws Exception;
    }

    public SdkServer() {
        GameCalls.register(this);
        UserCalls.register(this);
        BindingCalls.register(this);
        PayCalls.register(this);
        ServiceCalls.register(this);
    }

    public void on(String service, Service handler) {
        services.put(service, handler);
    }

    public void page(String path, HttpPage page) {
        pages.put(path, page);
    }

    /**
     * Keeps the bytes and gives the URL where a GET returns them.
     */
    public synchronized String keepFile(byte[] bytes) {
        String path = "/files/" + (files.size() + 1);
        files.put(path, bytes);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public SdkServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        String reply;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            if (pages.containsKey(path)) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                if ("POST".equals(exchange.getRequestMethod())) {
                    query.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                }
                reply = pages.get(path).handle(exchange.getRequestMethod(), query);
                contentType = "text/html; charset=utf-8";
            } else {
                reply = answer(exchange);
            }
        } catch (Exception e) {
            reply = envelope(0, String.valueOf(e), null);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(HttpExchange exchange) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/form-data")
                ? Multipart.parse(body, contentType.substring(contentType.indexOf("boundary=") + 9), files)
                : parseForm(new String(body, StandardCharsets.UTF_8));
        Request request = new Request(form, files);
        synchronized (requests) {
            requests.add(request);
        }
        Service service = services.get(form.get("service"));
        if (service == null) {
            return envelope(0, "unknown service " + form.get("service"), null);
        }
        if (!game.appId.equals(form.get("appid"))) {
            return envelope(0, "unknown game " + form.get("appid"), null);
        }
        if (!Signs.verify(form, game.appKey)) {
            return envelope(0, "sign error", null);
        }
        try {
            Object data;
            synchronized (this) {
                data = service.call(request);
            }
            return envelope(1, "success", data);
        } catch (Failure failure) {
            return envelope(failure.code, failure.getMessage(), null);
        }
    }

    /**
     * Fails with "<name> is empty" when a data field is missing or empty.
     */
    public static void require(Request request, String... names) throws Failure {
        for (String name : names) {
            if (request.data.optString(name).isEmpty()) {
                throw new Failure(name + " is empty");
            }
        }
    }

    public List<Request> requests(String service) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (service.equals(request.field("service"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private static String envelope(int code, String msg, Object data) {
        try {
            JSONObject reply = new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
            if (data != null) {
                reply.put("data", data);
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Starts the server on the given port (default PORT) until the process ends.
     */
    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("SDK server stand-in at " + server.url());
    }
}
