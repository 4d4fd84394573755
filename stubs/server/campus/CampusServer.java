// Stand-in for the campus server (not available here): answers the app's paths from stubs/data.json, on loopback only.
package campus;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start with {@link #start(int)} (0 takes a free port), or run main with a port (default 8090).
 * The app finds it through the system property xuepay.server, which {@link #start} sets.
 */
public class CampusServer {

    /** One path's answer to a request. */
    interface Route {
        Object answer(Map<String, String> params, HttpExchange exchange) throws IOException;
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Gson gson = new Gson();

    private CampusServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routes.put("/app/license", (params, exchange) -> {
            // The soft licence is always refused; the switches are the school's.
            JsonObject answer = data.getAsJsonObject("license").deepCopy();
            answer.addProperty("code", 0);
            answer.addProperty("authorized", false);
            return answer;
        });
        routes.put("/school/list", (params, exchange) -> ok(data.get("schools")));
        routes.put("/school/profile", (params, exchange) -> {
            JsonElement profile = data.getAsJsonObject("profiles").get(String.valueOf(params.get("schoolId")));
            return profile == null ? fail(1, "no such school") : ok(withAddress(profile));
        });
    }

    public static CampusServer start(int port) throws IOException {
        File file = new File("stubs/data.json");
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        CampusServer server = new CampusServer(port, data);
        server.http.start();
        System.setProperty("xuepay.server", server.getUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("campus stand-in server at " + server.getUrl());
    }

    public String getUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Puts this server's address where the data file says {server} or {ws}. */
    private JsonElement withAddress(JsonElement element) {
        String text = gson.toJson(element)
                .replace("{server}", getUrl())
                .replace("{ws}", getUrl().replace("http:", "ws:"));
        return JsonParser.parseString(text);
    }

    static JsonObject ok(JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", payload);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Route route = routes.get(exchange.getRequestURI().getPath());
        byte[] body;
        int status = 200;
        if (route == null) {
            status = 404;
            body = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            Object answer = route.answer(params(exchange), exchange);
            body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and form parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {query, form}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
