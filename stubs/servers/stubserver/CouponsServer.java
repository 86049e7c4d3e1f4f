// Stands in for the retailer's coupons / online-account server that coupons/ppd_ws calls (session id,
// e-mail login with session cookies, auto-login, profile with the loyalty card, coupon search, coupon
// details, clip to card) and for its anonymous circular offers, on plain http at 127.0.0.1.
// Routes match the app's paths after any prefix (e.g. /api/v5.0/...). State is in memory; users and
// the coupon catalogue come from stubs/data/coupons.json (directory overridable with -Dstubserver.data=DIR).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CouponsServer {

    private static final String SESSION = "CPNSESSION", REMEMBER = "CPNREMEMBER";
    private static final Pattern SESSION_ID = Pattern.compile(".*/v5\\.0/cookiedSessionId");
    private static final Pattern LOGIN = Pattern.compile(".*/v6\\.0/user/login");
    private static final Pattern AUTO_LOGIN = Pattern.compile(".*/v3\\.0/user/([^/]+)/([^/]+)/auto-login");
    private static final Pattern PROFILE = Pattern.compile(".*/v4\\.0/user/([^/]+)/profile");
    private static final Pattern SEARCH = Pattern.compile(".*/v5\\.0/coupons/users/([^/]+)/prism/service-locations/([^/]+)/coupons/search");
    private static final Pattern DETAILS = Pattern.compile(".*/v5\\.0/users/([^/]+)/coupons/([^/]+)");
    private static final Pattern CLIP = Pattern.compile(".*/v6\\.0/users/([^/]+)/coupons/clipped");
    private static final Pattern ANONYMOUS = Pattern.compile(".*/circular-coupons/v1/([^/]+)/offers/anonymous");
    /** Catalogue keys copied as they are into a user_coupons.Coupon. */
    private static final String[] COUPON_KEYS = {"id", "sourceSystem", "name", "title", "description", "legalText",
            "maxDiscount", "couponType", "imageUrl", "loyaltyReward", "channel", "badgeID", "circularID",
            "topCategoryTreeID", "topCategoryTreeName"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "coupons-server");
        t.setDaemon(true);
        return t;
    });
    private final String opco;
    private final long sessionMillis;
    private final LocalDate today = LocalDate.now();
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<>(); // by coupon id
    private final Map<String, User> users = new HashMap<>();                 // by lower-case e-mail
    private final Map<String, Session> sessions = new HashMap<>();           // by SESSION cookie
    private final Map<String, User> remembered = new HashMap<>();            // by REMEMBER cookie

    private static final class User {
        final JsonObject data;
        final String id;
        final Set<String> loaded = new HashSet<>();
        User(JsonObject data) { this.data = data; this.id = data.get("userId").getAsString(); }
    }

    /** A user of null is the session handed out before login. */
    private static final class Session {
        final User user;
        long expires;
        Session(User user, long expires) { this.user = user; this.expires = expires; }
    }

    private record Reply(int code, JsonObject body) { }

    public static CouponsServer start(int port) throws IOException {
        return new CouponsServer(port, Path.of(System.getProperty("stubserver.data", "stubs/data"), "coupons.json"));
    }

    private CouponsServer(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        opco = data.get("opco").getAsString();
        sessionMillis = data.get("sessionSeconds").getAsLong() * 1000;
        for (JsonElement e : data.getAsJsonArray("coupons")) catalogue.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = new User(e.getAsJsonObject());
            for (JsonElement id : u.data.getAsJsonArray("loaded")) u.loaded.add(id.getAsString());
            users.put(str(u.data, "email").toLowerCase(), u);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Ends the lifetime of every session now, as if sessionSeconds had passed: their next call gets 409. */
    public synchronized void expireSessions() {
        sessions.values().forEach(s -> s.expires = 0);
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply r;
            try {
                synchronized (this) {
                    r = route(ex);
                }
            } catch (RuntimeException e) {
                r = error(500, String.valueOf(e));
            }
            byte[] body = r.body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r.code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean get = "GET".equals(ex.getRequestMethod()), post = "POST".equals(ex.getRequestMethod());
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        Map<String, String> cookies = cookies(ex);
        Session s = sessions.get(cookies.get(SESSION));
        Matcher m;
        if (get && SESSION_ID.matcher(path).matches()) return sessionId(ex);
        if (post && LOGIN.matcher(path).matches()) return login(ex, cookies, body);
        if (post && (m = AUTO_LOGIN.matcher(path)).matches()) return autoLogin(ex, cookies, m.group(1));
        if (get && PROFILE.matcher(path).matches()) return profile(s);
        if (post && (m = SEARCH.matcher(path)).matches()) return search(s, m.group(1), body);
        if (get && (m = DETAILS.matcher(path)).matches()) return details(s, m.group(1), m.group(2));
        if (post && (m = CLIP.matcher(path)).matches()) return clip(s, m.group(1), str(body, "couponId"));
        if (get && (m = ANONYMOUS.matcher(path)).matches()) return anonymous(m.group(1));
        return error(404, "No such call: " + ex.getRequestMethod() + " " + path);
    }

    /** The app sends back every Set-Cookie value with its attributes, each followed by ";". */
    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> c = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) c.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        return c;
    }

    private String newSession(HttpExchange ex, User u) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, new Session(u, System.currentTimeMillis() + sessionMillis));
        ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + sid + "; Path=/; HttpOnly");
        return sid;
    }

    /**
     * The session's user for a call made for pathUser (null: any), or the refusal: 401 with no
     * signed-in session, 409 once it has expired, 403 when it belongs to another user.
     */
    private Reply refuse(Session s, String pathUser) {
        long now = System.currentTimeMillis();
        if (s == null || s.user == null) return error(401, "Not signed in");
        if (s.expires <= now) return error(409, "Session expired");
        if (pathUser != null && !pathUser.equals(s.user.id)) return error(403, "Session belongs to another user");
        s.expires = now + sessionMillis;
        return null;
    }

    // ---- account calls

    private Reply sessionId(HttpExchange ex) {
        return new Reply(200, obj("sessionId", newSession(ex, null)));
    }

    private Reply login(HttpExchange ex, Map<String, String> cookies, JsonObject body) {
        User u = users.get(str(body, "loginName").trim().toLowerCase());
        if (u == null || !str(u.data, "password").equals(str(body, "password"))) return error(400, "Invalid e-mail or password");
        sessions.remove(cookies.get(SESSION));
        newSession(ex, u);
        if (body.has("rememberMe") && body.get("rememberMe").getAsBoolean()) {
            String token = UUID.randomUUID().toString();
            remembered.put(token, u);
            ex.getResponseHeaders().add("Set-Cookie", REMEMBER + "=" + token + "; Path=/; HttpOnly");
        }
        return new Reply(200, obj("response", obj("userId", u.id)));
    }

    /** Needs the remember-me cookie of a login with rememberMe for the same user; it is sent again with the new session. */
    private Reply autoLogin(HttpExchange ex, Map<String, String> cookies, String userId) {
        String token = cookies.get(REMEMBER);
        User u = remembered.get(token);
        if (u == null || !u.id.equals(userId)) return error(401, "Sign in again");
        sessions.remove(cookies.get(SESSION));
        newSession(ex, u);
        ex.getResponseHeaders().add("Set-Cookie", REMEMBER + "=" + token + "; Path=/; HttpOnly");
        return new Reply(200, obj("response", obj("userId", u.id)));
    }

    /** The user comes from the session cookie; the id in the path is not used (sign-in passes "1"). */
    private Reply profile(Session s) {
        Reply no = refuse(s, null);
        if (no != null) return no;
        JsonObject d = s.user.data, r = new JsonObject();
        r.add("information", obj("userId", d.get("userId"), "email", d.get("email"), "handle", d.get("handle")));
        JsonArray addresses = d.getAsJsonArray("addresses");
        r.add("addresses", addresses);
        if (!addresses.isEmpty()) {
            JsonElement id = addresses.get(0).getAsJsonObject().get("id");
            r.add("addressDefaults", obj("deliveryAddressId", id, "billingAddressId", id));
        }
        if (d.has("cardNumber")) r.add("retailerCard", obj("cardNumber", d.get("cardNumber")));
        r.add("opco", obj("code", opco));
        r.add("refData", obj("deliveryServiceLocation", d.get("serviceLocation")));
        return new Reply(200, obj("response", r));
    }

    // ---- coupon calls

    /** Public coupons and the ones targeted at this user, in catalogue order. */
    private List<JsonObject> visible(User u) {
        Set<String> targeted = new HashSet<>();
        u.data.getAsJsonArray("targetedOffers").forEach(e -> targeted.add(e.getAsString()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : catalogue.values())
            if (!bool(c, "targeted") || targeted.contains(str(c, "id"))) list.add(coupon(c, u));
        return list;
    }

    private JsonObject coupon(JsonObject c, User u) {
        JsonObject o = new JsonObject();
        for (String k : COUPON_KEYS) if (c.has(k)) o.add(k, c.get(k));
        o.addProperty("startDate", today.toString());
        o.addProperty("endDate", endDate(c));
        o.addProperty("targeted", bool(c, "targeted"));
        o.addProperty("loaded", u.loaded.contains(str(c, "id")));
        o.addProperty("loadable", !c.has("loadable") || bool(c, "loadable"));
        return o;
    }

    private String endDate(JsonObject c) {
        return today.plusDays(c.get("validDays").getAsLong()).toString();
    }

    private Reply search(Session s, String userId, JsonObject body) {
        Reply no = refuse(s, userId);
        if (no != null) return no;
        JsonObject query = body.has("query") ? body.getAsJsonObject("query") : new JsonObject();
        JsonObject filter = body.has("filter") ? body.getAsJsonObject("filter") : new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : visible(s.user)) {
            boolean keep = true;
            for (String flag : new String[]{"loadable", "loaded"})
                if (filter.has(flag)) keep &= bool(c, flag) == bool(filter, flag);
            if (filter.has("sourceSystems")) keep &= filter.getAsJsonArray("sourceSystems").contains(c.get("sourceSystem"));
            if (keep) hits.add(c);
        }
        if (body.has("sort")) hits.sort(order(body.getAsJsonArray("sort")));
        int start = query.has("start") ? query.get("start").getAsInt() : 0;
        int size = query.has("size") ? query.get("size").getAsInt() : hits.size();
        JsonArray page = new JsonArray();
        hits.stream().skip(Math.max(start, 0)).limit(Math.max(size, 0)).forEach(page::add);

        Map<String, JsonObject> trees = new LinkedHashMap<>();
        for (JsonObject c : hits)
            if (c.has("topCategoryTreeID")) {
                JsonObject t = trees.computeIfAbsent(str(c, "topCategoryTreeID"),
                        k -> obj("id", c.get("topCategoryTreeID"), "name", c.get("topCategoryTreeName"), "count", 0));
                t.addProperty("count", t.get("count").getAsInt() + 1);
            }
        JsonArray facet = new JsonArray();
        trees.values().forEach(facet::add);
        List<JsonObject> all = visible(s.user);
        JsonObject r = obj("coupons", page, "paging", obj("total", hits.size()), "facets", obj("categoryTreeID", facet),
                "storeCouponsLoadable", all.stream().anyMatch(c -> bool(c, "loadable") && !bool(c, "loaded")),
                "storeCouponsLoaded", all.stream().anyMatch(c -> bool(c, "loaded")));
        return new Reply(200, obj("response", r));
    }

    /** Sort entries are {"field":"asc"|"desc"}, applied in order; ties keep catalogue order. */
    private static Comparator<JsonObject> order(JsonArray sort) {
        Comparator<JsonObject> cmp = (a, b) -> 0;
        for (JsonElement e : sort)
            for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet()) {
                Comparator<JsonObject> by = (a, b) -> compare(a.get(k.getKey()), b.get(k.getKey()));
                cmp = cmp.thenComparing("desc".equalsIgnoreCase(k.getValue().getAsString()) ? by.reversed() : by);
            }
        return cmp;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        if (x.isBoolean() && y.isBoolean()) return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
        if (x.isNumber() && y.isNumber()) return Double.compare(x.getAsDouble(), y.getAsDouble());
        return x.getAsString().compareTo(y.getAsString());
    }

    private Reply details(Session s, String userId, String couponId) {
        Reply no = refuse(s, userId);
        if (no != null) return no;
        for (JsonObject c : visible(s.user))
            if (str(c, "id").equals(couponId)) return new Reply(200, obj("response", c));
        return error(404, "No such coupon: " + couponId);
    }

    /** Moves the coupon to the user's loaded list; failures keep the same envelope with a message. */
    private Reply clip(Session s, String userId, String couponId) {
        Reply no = refuse(s, userId);
        if (no != null) return no;
        JsonObject c = null;
        for (JsonObject v : visible(s.user)) if (str(v, "id").equals(couponId)) c = v;
        if (c == null) return clipped(404, couponId, false, "No such coupon");
        if (!bool(c, "loadable")) return clipped(400, couponId, false, "This coupon cannot be loaded to a card");
        if (!s.user.loaded.add(couponId)) return clipped(400, couponId, true, "Coupon already loaded");
        return clipped(200, couponId, true, null);
    }

    private static Reply clipped(int code, String couponId, boolean loaded, String message) {
        JsonObject r = obj("couponId", couponId, "loaded", loaded);
        if (message != null) r.addProperty("message", message);
        return new Reply(code, obj("response", r));
    }

    /** The public (not targeted) coupons as the circular shows them to a visitor. */
    private Reply anonymous(String banner) {
        if (!opco.equals(banner)) return error(404, "No offers for banner " + banner);
        JsonArray offers = new JsonArray();
        for (JsonObject c : catalogue.values())
            if (!bool(c, "targeted"))
                offers.add(obj("id", c.get("id"), "name", c.get("name"), "title", c.get("title"),
                        "description", c.get("description"), "legalText", c.get("legalText"),
                        "expirationDate", endDate(c), "url", c.get("imageUrl"),
                        "couponCategory", c.get("couponCategory"), "couponSource", c.get("couponSource")));
        return new Reply(200, obj("offers", offers));
    }

    // ---- JSON helpers

    private static Reply error(int code, String message) {
        return new Reply(code, obj("message", message));
    }

    /** Pairs of key and value; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement j) o.add(k, j);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
