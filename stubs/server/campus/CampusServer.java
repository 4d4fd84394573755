// Stand-in for the campus server (not available here): answers the app's paths from stubs/data.json, on loopback only.
package campus;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    /** A school server's path: /school/{schoolId} and the rest, routed as "/school/*" and the rest. */
    private static final Pattern SCHOOL_PATH = Pattern.compile("/school/([^/]+)(/.+)");
    /** Session token (sourcetype) to the user's number. */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** Payment codes handed out, to "sno|pay account", for the till to pay. */
    private final Map<String, String> payCodes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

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
        routes.put("/app/version", (params, exchange) -> ok(withAddress(data.get("version"))));
        routes.put("/school/*/app/config", (params, exchange) -> {
            JsonElement apps = data.getAsJsonObject("apps").get(params.get("schoolId"));
            return apps == null ? refuse(1, "no apps for this school") : ok(withAddress(apps));
        });
        routes.put("/school/*/news", (params, exchange) -> {
            JsonArray news = data.getAsJsonArray("news");
            int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * 5;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + 5, news.size()); i++) {
                page.add(news.get(i));
            }
            return ok(page);
        });
        routes.put("/school/*/news/tabs", (params, exchange) -> ok(data.get("newsTabs")));
        // The rest needs a session issued at login.
        routes.put("/school/*/account", (params, exchange) -> withSession(params, user -> {
            JsonObject answer = user.deepCopy();
            answer.remove("password");
            answer.remove("payAccounts");
            return ok(answer);
        }));
        routes.put("/school/*/verifycode", (params, exchange) -> withSession(params, user -> {
            JsonObject code = new JsonObject();
            code.addProperty("id", UUID.randomUUID().toString());
            code.addProperty("C", user.get("user_sno").getAsString() + digits(12));
            JsonArray codes = new JsonArray();
            codes.add(code);
            return ok(codes);
        }));
        routes.put("/school/*/user/resolve", (params, exchange) -> withSession(params, me -> {
            JsonObject user = user(params.get("code"));
            return user == null ? refuse(1, "no such user") : ok(new JsonPrimitive(
                    user.get("user_sno").getAsString() + "|" + user.get("user_name").getAsString()
                            + "|" + user.get("user_nickname").getAsString()));
        }));
        routes.put("/school/*/user/im", (params, exchange) -> withSession(params, me -> {
            JsonObject user = user(params.get("of"));
            if (user == null) {
                return refuse(1, "no such user");
            }
            JsonObject im = new JsonObject();
            im.add("imid", user.get("imid"));
            im.add("isIMUser", user.get("isIMUser"));
            return ok(im);
        }));
        routes.put("/school/*/friends", (params, exchange) -> withSession(params, me -> friends(me, "friends")));
        routes.put("/school/*/friends/requests", (params, exchange) -> withSession(params, me -> friends(me, "friendRequests")));
        routes.put("/school/*/users/byphone", (params, exchange) -> withSession(params, me -> {
            List<String> phones = Arrays.asList(params.getOrDefault("phones", "").split(","));
            JsonArray found = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (phones.contains(user.get("user_phoneNumber").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("user_id", user.get("imid"));
                    item.addProperty("username", URLEncoder.encode(user.get("user_name").getAsString(), "UTF-8"));
                    item.add("nickname", user.get("user_nickname"));
                    item.addProperty("img", "");
                    item.add("telnum", user.get("user_phoneNumber"));
                    found.add(item);
                }
            }
            return ok(found);
        }));
        // Payment: the user's pay accounts and fresh codes, ten at a time.
        routes.put("/pay/list", (params, exchange) -> withSession(params, user -> {
            JsonArray accounts = user.getAsJsonArray("payAccounts");
            if (accounts == null || accounts.size() == 0) {
                return refuse(1, "no pay account");
            }
            JsonObject answer = new JsonObject();
            answer.add("list", accounts);
            answer.add("BARCODE", payCodes(user, accounts.get(0).getAsJsonObject().get("ACCOUNT").getAsString()));
            return ok(answer);
        }));
        routes.put("/pay/codes", (params, exchange) -> withSession(params, user -> {
            String account = params.getOrDefault("payAccount", "");
            JsonArray accounts = user.getAsJsonArray("payAccounts");
            boolean known = "COUPON".equals(params.get("payType"));
            for (int i = 0; accounts != null && i < accounts.size(); i++) {
                known |= accounts.get(i).getAsJsonObject().get("ACCOUNT").getAsString().equals(account);
            }
            if (!known) {
                return refuse(1, "no such pay account");
            }
            JsonObject answer = new JsonObject();
            answer.add("BARCODE", payCodes(user, account));
            return ok(answer);
        }));
    }

    /** A session for the user, as the login page hands out (the app sends it as sourcetype). */
    public String issueToken(String sno) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, sno);
        return token;
    }

    interface SessionRoute {
        Object answer(JsonObject user) throws IOException;
    }

    /** Answers for the session's user; an unknown or ended session is code 2, token expired. */
    private Object withSession(Map<String, String> params, SessionRoute route) throws IOException {
        String sno = tokens.get(String.valueOf(params.get("sourcetype")));
        JsonObject user = sno == null ? null : user(sno);
        return user == null ? refuse(2, "token expired") : route.answer(user);
    }

    private JsonObject user(String sno) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("user_sno").getAsString().equals(sno)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's friends (or friend requests) as the app's friend items. */
    private JsonObject friends(JsonObject me, String list) {
        JsonArray friends = new JsonArray();
        JsonArray snos = data.getAsJsonObject(list).getAsJsonArray(me.get("user_sno").getAsString());
        for (int i = 0; snos != null && i < snos.size(); i++) {
            JsonObject user = user(snos.get(i).getAsString());
            JsonObject friend = new JsonObject();
            friend.add("id", user.get("user_sno"));
            friend.add("name", user.get("user_name"));
            friend.add("phone", user.get("user_phoneNumber"));
            friend.add("code", user.get("imid"));
            friends.add(friend);
        }
        return ok(friends);
    }

    private JsonArray payCodes(JsonObject user, String account) {
        JsonArray codes = new JsonArray();
        for (int i = 0; i < 10; i++) {
            String code = "28" + digits(16);
            payCodes.put(code, user.get("user_sno").getAsString() + "|" + account);
            codes.add(code);
        }
        return codes;
    }

    private String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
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

    /** The school and payment servers' refusal. */
    static JsonObject refuse(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        Matcher school = SCHOOL_PATH.matcher(path);
        if (school.matches()) {
            params.put("schoolId", school.group(1));
            path = "/school/*" + school.group(2);
        }
        Route route = routes.get(path);
        byte[] body;
        int status = 200;
        if (route == null) {
            status = 404;
            body = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            Object answer = route.answer(params, exchange);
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
