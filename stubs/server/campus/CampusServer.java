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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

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
    /** A school server's path: /school/{schoolId}/ and the rest, routed as "/school/*" and the rest. */
    private static final Pattern SCHOOL_PATH = Pattern.compile("/school/([0-9]+)/(.+)");
    /** The school's web pages, whatever the case of their folder and name (routed in lower case). */
    private static final Pattern PAGE_PATH = Pattern.compile("/school/\\*/(?i)(ppage|phone|identity)/(.+)");
    /** Session token (sourcetype) to the user's number. */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** Each user's current auth code, the one /verifycode gave last. */
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
    /** Payment codes handed out, to "sno|pay account", for the till to pay. */
    private final Map<String, String> payCodes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final PaySocket paySocket = new PaySocket();
    /** Face photos kept for the liveness check, and the users whose identity is known. */
    private final Set<String> faces = ConcurrentHashMap.newKeySet();
    private final Set<String> identified = ConcurrentHashMap.newKeySet();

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
        // The update's download: a stand-in APK of 200 KB of filler; the share text links the same app.
        routes.put("/app/xuepay.apk", (params, exchange) -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            return new String(new char[200000]).replace('\0', 'x');
        });
        routes.put("/app/download", routes.get("/app/xuepay.apk"));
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
        // The school's message tabs; a school without any has none.
        routes.put("/school/*/news/tabs", (params, exchange) -> {
            JsonElement tabs = data.getAsJsonObject("newsTabs").get(params.get("schoolId"));
            return ok(tabs == null ? new JsonArray() : tabs);
        });
        // A news item's page, as its row posts it (id and the user's parameters).
        routes.put("/school/*/Category/pPageDetails", (params, exchange) -> {
            for (JsonElement element : data.getAsJsonArray("news")) {
                JsonObject news = element.getAsJsonObject();
                if (news.get("ID").getAsString().equals(params.get("id"))) {
                    return new Page(null, "<h1>" + news.get("TITLE").getAsString() + "</h1><p>" + news.get("AUTHOR").getAsString()
                            + " " + news.get("FBTIME").getAsString() + "</p><img src=\"" + base(params) + news.get("PICURL").getAsString() + "\"/>");
                }
            }
            return null;
        });
        // The pictures the data names (banners, news): small plain images, one colour each.
        routes.put("/school/*/img/*", (params, exchange) -> {
            if (!gson.toJson(data).contains("/img/" + params.get("picture"))) {
                return null;
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor(Math.floorMod(params.get("picture").hashCode(), 360) / 360f, 0.5f, 0.8f));
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            return png.toByteArray();
        });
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
            verifyCodes.put(user.get("user_sno").getAsString(), code.get("C").getAsString());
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
        // A till pays a shown code: the pay account is charged and the result goes down the code's socket.
        routes.put("/pay/till", (params, exchange) -> {
            String[] owner = String.valueOf(payCodes.get(String.valueOf(params.get("code")))).split("\\|");
            JsonObject user = user(owner[0]);
            JsonObject account = null;
            for (int i = 0; user != null && user.has("payAccounts") && i < user.getAsJsonArray("payAccounts").size(); i++) {
                JsonObject item = user.getAsJsonArray("payAccounts").get(i).getAsJsonObject();
                account = item.get("ACCOUNT").getAsString().equals(owner[owner.length - 1]) ? item : account;
            }
            if (account == null) {
                return refuse(1, "no such code");
            }
            int cents = Integer.parseInt(params.getOrDefault("amount", "0"));
            if (!account.get("VALUE").getAsString().isEmpty()) {
                int left = Math.round(Float.parseFloat(account.get("VALUE").getAsString()) * 100) - cents;
                if (left < 0) {
                    return refuse(1, "balance too low");
                }
                // The new balance lives only in the in-memory data and the file is never written
                // back, so a restart brings every balance back to the file's value, unlike a
                // payment server's records.
                account.addProperty("VALUE", String.format("%d.%02d", left / 100, left % 100));
            }
            payCodes.remove(params.get("code"));
            return pushResult(params.get("code"), digits(12), String.valueOf(cents), "0", account.get("NAME").getAsString(),
                    UUID.randomUUID().toString(), params.getOrDefault("shopNo", "1001"), account.get("ACCOUNT").getAsString(),
                    digits(16), params.getOrDefault("shop", "一食堂"), account.get("NAME").getAsString());
        });
        // A door reader takes a shown code: the door opens and its result goes down the code's socket.
        routes.put("/door/open", (params, exchange) -> {
            String[] owner = String.valueOf(payCodes.remove(String.valueOf(params.get("code")))).split("\\|");
            if (user(owner[0]) == null) {
                return refuse(1, "no such code");
            }
            return pushResult(params.get("code"), "brameza_0", "0", "0", "0", UUID.randomUUID().toString(),
                    params.getOrDefault("doorNo", "D01"), owner[owner.length - 1], digits(16), params.getOrDefault("door", "东门"), "DOOR");
        });
        // The school's web pages: the login page issues a session and hands the user to the app.
        routes.put("/school/*/phone/login", (params, exchange) -> {
            JsonObject user = user(String.valueOf(params.get("user")));
            if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
                return new Page(null, "<h1>登录</h1><form method=\"post\"><input name=\"user\"/>"
                        + "<input name=\"password\" type=\"password\"/><button>登录</button></form>"
                        + (params.containsKey("user") ? "<p>学号或密码错误</p>" : ""));
            }
            JsonObject session = user.deepCopy();
            session.remove("password");
            session.remove("payAccounts");
            session.addProperty("sourcetype", issueToken(user.get("user_sno").getAsString()));
            return new Page(base(params) + "/brameza2m?json=" + URLEncoder.encode(gson.toJson(session), "UTF-8"), "");
        });
        routes.put("/school/*/phone/changeaccount", routes.get("/school/*/phone/login"));
        routes.put("/school/*/phone/forgetgesture", routes.get("/school/*/phone/login"));
        routes.put("/school/*/phone/logout", (params, exchange) -> {
            tokens.remove(String.valueOf(params.get("sourcetype")));
            return new Page(base(params) + "/brameza2m/loggedout", "");
        });
        Route page = (params, exchange) -> {
            JsonObject user = user(String.valueOf(tokens.get(String.valueOf(params.get("sourcetype")))));
            return new Page(null, "<h1>" + params.get("page") + "</h1><p>"
                    + (user == null ? "<a href=\"" + base(params) + "/Phone/Login\">登录</a>" : user.get("user_name").getAsString()) + "</p>");
        };
        routes.put("/school/*/ppage/*", page);
        // The auth code page: the user's current code, and with cutpage=1 a capture the app keeps.
        routes.put("/school/*/ppage/myaccount", (params, exchange) -> withSession(params, user -> {
            String code = verifyCodes.computeIfAbsent(user.get("user_sno").getAsString(), sno -> sno + digits(12));
            return new Page(null, "<h1>认证码</h1><p>" + user.get("user_name").getAsString() + "</p><p id=\"code\">" + code + "</p>"
                    + ("1".equals(params.get("cutpage")) ? "<script>AndroidFunc.cutPage('')</script>" : ""));
        }));
        routes.put("/school/*/phone/*", page);
        routes.put("/school/*/user/profile", (params, exchange) -> withSession(params, me -> {
            JsonObject user = anyUser(String.valueOf(params.get("uid")));
            if (user == null) {
                return refuse(1, "no such user");
            }
            JsonObject profile = new JsonObject();
            for (String key : new String[] {"user_sno", "user_name", "user_nickname", "imid"}) {
                profile.add(key, user.get(key));
            }
            return ok(profile);
        }));
        // Asks the user behind uid to become a friend: the request waits in their list.
        routes.put("/school/*/friends/add", (params, exchange) -> withSession(params, me -> {
            JsonObject user = anyUser(String.valueOf(params.get("uid")));
            String mine = me.get("user_sno").getAsString();
            if (user == null || user == me) {
                return refuse(1, user == null ? "no such user" : "cannot add yourself");
            }
            String sno = user.get("user_sno").getAsString();
            JsonArray friends = data.getAsJsonObject("friends").getAsJsonArray(mine);
            if (friends != null && friends.contains(new JsonPrimitive(sno))) {
                return refuse(1, "already a friend");
            }
            JsonObject requests = data.getAsJsonObject("friendRequests");
            if (!requests.has(sno)) {
                requests.add(sno, new JsonArray());
            }
            if (!requests.getAsJsonArray(sno).contains(new JsonPrimitive(mine))) {
                // The request is kept only in memory, like the balances, so a restart drops it.
                requests.getAsJsonArray(sno).add(mine);
            }
            return ok(new JsonObject());
        }));
        // Identity: a card picture reads as the user's card, its back when the file's name says
        // "back"; the face photo is kept; the liveness check passes against a kept photo; a
        // submitted identity that is the user's own makes the face result known.
        routes.put("/school/*/identity/uploadcard", (params, exchange) -> withSession(params, user -> {
            // Only the part's file name and the presence of a body are looked at, and the
            // picture's bytes are never read. A card reader would take the fields from the
            // picture, but here they come from the session user's own record.
            Matcher picture = Pattern.compile("filename=\"([^\"]*)\"(?s).*?\r\n\r\n(.+)\r\n--")
                    .matcher(params.getOrDefault("multipart", ""));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", picture.find() ? 1000 : 4001);
            if (answer.get("code").getAsInt() == 1000) {
                // The side comes from the file name alone. For example, "IDBack.jpg" gives the
                // back, with the authority and time limit, and any other name gives the front.
                boolean back = picture.group(1).toLowerCase().contains("back");
                JsonObject info = new JsonObject();
                String[] keys = back ? new String[] {"authority", "timelimit"} : new String[] {"user_name", "gender", "idno"};
                String[] names = back ? keys : new String[] {"name", "gender", "number"};
                for (int i = 0; i < keys.length; i++) {
                    info.add(names[i], user.get(keys[i]));
                }
                answer.addProperty("id", UUID.randomUUID().toString());
                answer.addProperty("side", back ? "back" : "front");
                answer.add("info", info);
            }
            return answer;
        }));
        routes.put("/school/*/identity/uploadface", (params, exchange) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1000);
            answer.addProperty("id", UUID.randomUUID().toString());
            faces.add(answer.get("id").getAsString());
            return answer;
        });
        routes.put("/school/*/identity/liveness", (params, exchange) -> {
            JsonObject answer = new JsonObject();
            // Any id that uploadface handed out passes with a fixed score of 0.9, and any other id
            // fails with 0.0. Nothing of the photo is examined, whereas a liveness check scores
            // the face itself.
            boolean known = faces.contains(String.valueOf(params.get("image_id")));
            answer.addProperty("code", known ? 1000 : 4000);
            answer.addProperty("verification_score", known ? 0.9 : 0.0);
            return answer;
        });
        routes.put("/school/*/identity/submit", (params, exchange) -> withSession(params, user -> {
            JsonObject identity;
            try {
                identity = JsonParser.parseString(decrypt(decode(params.getOrDefault("jsondata", "")))).getAsJsonObject();
            } catch (GeneralSecurityException | RuntimeException e) {
                return identity(false);
            }
            // The identity passes when its sno and idno equal those in the user's record, with no
            // check of the card or face against each other as an identity service would make.
            boolean own = user.get("user_sno").equals(identity.get("sno")) && user.get("idno").equals(identity.get("idno"));
            if (own) {
                identified.add(user.get("user_sno").getAsString());
            }
            return identity(own);
        }));
        routes.put("/school/*/identity/faceresult", (params, exchange) ->
                identity(identified.contains(params.getOrDefault("user_id", ""))));
    }

    /** The app's encryption of its identity data: Base64 of a 16-byte IV and AES/CBC under the MD5 of the key text. */
    private static String decrypt(String text) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest("CIPHER_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** Sends the result's fields and the time, joined by "&", down the code's socket; the answer to the till or reader. */
    private JsonObject pushResult(String code, String... fields) throws IOException {
        String result = String.join("&", fields) + "&" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("pushed", paySocket.push(code, URLEncoder.encode(result, "UTF-8")));
        return ok(answer);
    }

    private JsonObject identity(boolean done) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSucceed", String.valueOf(done));
        answer.addProperty("RMsg", done ? "" : "未认证");
        answer.addProperty("retcode", done ? "0" : "1");
        return answer;
    }

    /** The school server's address as the app has it. */
    private String base(Map<String, String> params) {
        return getUrl() + "/school/" + params.get("schoolId");
    }

    /** A web page, or with a location a redirect. */
    static class Page {
        final String location;
        final String html;

        Page(String location, String body) {
            this.location = location;
            this.html = "<html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>";
        }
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
        // Sessions live only in this process's map, so after a restart every token the app still
        // holds answers code 2 until the user logs in again.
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

    /** The user with this number, chat id or phone number. */
    private JsonObject anyUser(String uid) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            for (String key : new String[] {"user_sno", "imid", "user_phoneNumber"}) {
                if (user.get(key).getAsString().equals(uid)) {
                    return user;
                }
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

    public void stop() throws IOException {
        http.stop(0);
        paySocket.stop();
    }

    /** Puts this server's address where the data file says {server} or {ws}. */
    private JsonElement withAddress(JsonElement element) {
        String text = gson.toJson(element)
                .replace("{server}", getUrl())
                .replace("{ws}", paySocket.getUrl());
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
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Map<String, String> params = params(exchange);
        Matcher school = SCHOOL_PATH.matcher(path);
        if (school.matches()) {
            params.put("schoolId", school.group(1));
            path = "/school/*/" + school.group(2);
            Matcher page = PAGE_PATH.matcher(path);
            if (page.matches()) {
                String folder = "/school/*/" + page.group(1).toLowerCase() + "/";
                String name = page.group(2).toLowerCase();
                path = folder + (routes.containsKey(folder + name) ? name : "*");
                params.put("page", page.group(2));
                if (folder.endsWith("/identity/")) {
                    // the identity service names no charset: the app reads it as ISO-8859-1 and decodes that again
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                }
            } else if (path.startsWith("/school/*/img/")) {
                params.put("picture", path.substring(14));
                path = "/school/*/img/*";
            }
        }
        Route route = routes.get(path);
        Object answer = route == null ? null : route.answer(params, exchange);
        byte[] body;
        int status = 200;
        if (answer == null) {
            status = 404;
            body = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            if (answer instanceof Page) {
                Page page = (Page) answer;
                if (page.location != null) {
                    status = 302;
                    exchange.getResponseHeaders().set("Location", page.location);
                }
                answer = page.html;
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
            body = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().putIfAbsent("Content-Type", Arrays.asList("application/json; charset=utf-8"));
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
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
            params.put("multipart", form);
            form = null;
        }
        for (String text : new String[] {query, form}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // the first value of a name counts, as a page's own query comes before the app's parameters
                    params.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
