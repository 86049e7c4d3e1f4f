// Stands in for the store's shopper server (trips, cart, checkout and the app's add-on calls),
// the deli catalogue server and the geo SDK's server, on plain http at 127.0.0.1.
// State is in memory; the catalogue and settings come from stubs/data/store.json
// (directory overridable with -Dstubserver.data=DIR).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public final class StoreServer {

    private static final Gson GSON = new Gson();
    private static final String API = "/CCWebMobile/resources/";
    private static final String COOKIE = "STORESESSION";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(StoreServer::daemon);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(StoreServer::daemon);
    private final JsonObject store, settings, deli, geo;
    private final Map<String, JsonObject> catalogue = new HashMap<>(); // by UPC or PLU without leading zeros
    private final Map<String, Customer> customers = new HashMap<>();   // by card number
    private final Map<String, Customer> sessions = new HashMap<>();    // by session cookie
    private final Map<String, Trip> trips = new HashMap<>();           // by trip id
    private final Set<String> newTerms = new HashSet<>();               // cards with newer terms to accept
    private final String[] lanes;                                       // device holding each lane
    private final List<String> laneQueue = new ArrayList<>();
    private long seq = 100000;

    private volatile Function<JsonObject, JsonObject> payments;

    private static final class Customer {
        final String card;
        final List<Trip> done = new ArrayList<>();
        Trip trip;
        boolean pbe;
        Customer(String card) { this.card = card; }
    }

    private static final class Trip {
        final String id;
        final Customer owner;
        final List<Line> lines = new ArrayList<>();
        int status;       // 0 shopping, then 10 -> 20 -> 30 (checkout complete)
        boolean audit;
        Integer rating;
        Trip(String id, Customer owner) { this.id = id; this.owner = owner; }
    }

    private record Line(String id, String scanned, JsonObject item, double qty) { }

    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port, Path.of(System.getProperty("stubserver.data", "stubs/data"), "store.json"));
    }

    private StoreServer(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        store = data.getAsJsonObject("store");
        settings = data.getAsJsonObject("settings");
        deli = data.getAsJsonObject("deli");
        geo = data.getAsJsonObject("geo");
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            catalogue.put(norm(str(item, "upc")), item);
            if (item.has("plu")) catalogue.put(norm(str(item, "plu")), item);
        }
        lanes = new String[store.get("lanes").getAsInt()];
        store.getAsJsonArray("newTermsCards").forEach(e -> newTerms.add(e.getAsString()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "store-server");
        t.setDaemon(true);
        return t;
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/CCWebMobile/ServerStatus")) {
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(8)));
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject reply;
                synchronized (this) {
                    reply = route(ex, path, body);
                }
                int code = reply == null ? 404 : 200;
                if (reply == null) reply = env(false, 40, "No such call: " + path);
                send(ex, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", env(false, 40, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonObject route(HttpExchange ex, String path, String body) {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/deli/")) return deli(segments(path.substring(6)));
        if (path.startsWith("/geo/")) return geo(path.substring(5), q);
        if (!path.startsWith(API)) return null;
        List<String> s = segments(path.substring(API.length()));
        String sid = cookie(ex);
        Customer c = sessions.get(sid);
        switch (seg(s, 0)) {
            case "login": return login(ex, after(s, "credential"));
            case "settings": return settings();
            case "startTrip": return startTrip(c, "true".equals(q.get("bypassResumeTrip")), "true".equals(after(s, "isTCAccepted")));
            case "resumeTrip": return resumeTrip(c, Boolean.parseBoolean(after(s, "resume")));
            case "scanItem": return scan(c, after(s, "scanAction"), q.getOrDefault("barcode", q.getOrDefault("plu", after(s, "barcode"))), q);
            case "scanMultipleItems": return scanMultiple(c, json(body));
            case "cartDetails": return cart(open(c));
            case "checkout": return checkout(c);
            case "tripStatus": return tripStatus(c);
            case "tripSummary": return tripSummary(c != null ? c : customers.get(q.get("credential")));
            case "pbe": return pbe(after(s, "credential"), after(s, "isPBERegistered"));
            case "priceCheckerToggle": return obj("isPriceCheckerAvailable", String.valueOf(bool(store, "priceChecker")));
            case "priceCheck": return priceCheck(after(s, "upc"));
            case "printReceipt": return printReceipt(trips.get(seg(s, 1)), after(s, "type"), after(s, "mailId"));
            case "csat": return "getFlag".equals(seg(s, 1)) ? csatFlag(c) : csatRate(json(body));
            case "audit": return audit(customers.get(after(s, "credential")));
            case "totalFail": return totalFail(open(c));
            case "sessionClear": return sessionClear(sessions.remove(sid));
            case "checkoutToken": return checkoutToken(c, json(body));
            case "customerReady": return customerReady(seg(s, 1));
            case "customerClear": return customerClear(seg(s, 1));
            case "checkoutComplete": return checkoutComplete(seg(s, 1));
            case "itemMaster": return itemMaster(json(body), host);
            case "rewards": return rewards(seg(s, 1), after(s, "oldCard"));
            default: return null;
        }
    }

    // ---- shopper calls

    private JsonObject login(HttpExchange ex, String card) {
        if (!card.matches("\\d{6,20}")) return env(false, 50, "We could not find that card number.");
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, customers.computeIfAbsent(card, Customer::new));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        return env(true, 0, "");
    }

    private JsonObject settings() {
        JsonObject o = env(true, 0, "");
        o.addProperty("storeId", str(store, "storeId"));
        settings.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    // A card with newer terms gets 56 until the app starts a trip with them accepted; a trip in checkout
    // resumes at its audit (62) or its checkout barcode (68); a trip with items asks to be kept (61).
    private JsonObject startTrip(Customer c, boolean bypass, boolean termsAccepted) {
        JsonObject o = env(true, 0, "");
        if (c != null && termsAccepted) newTerms.remove(c.card);
        if (c == null) o = noSession();
        else if (newTerms.contains(c.card))
            o = put(env(true, 56, "Please accept the new terms."), "isProfileCompleted", true, "scanitTc", false, "brandTc", false);
        else if (c.trip != null && c.trip.status > 0 && c.trip.status < 30 && !bypass)
            o = checkoutReply(put(env(true, c.trip.audit && c.trip.status < 20 ? 62 : 68, ""), "tripId", c.trip.id,
                    "netTotal", plain(totals(c.trip)[1])), c.trip);
        else if (c.trip != null && c.trip.status == 0 && !c.trip.lines.isEmpty() && !bypass)
            o = put(env(false, 61, "You have " + c.trip.lines.size() + " items from your last trip. Keep them?"), "tripId", c.trip.id);
        else {
            Trip t = c.trip != null && c.trip.status == 0 && !bypass ? c.trip : newTrip(c);
            put(o, "tripId", t.id, "netTotal", plain(totals(t)[1]), "customerCredential", c.card);
            if (t.audit) put(o, "auditReasonId", 190);
        }
        return put(o, "StoreId", store.get("storeId").getAsInt());
    }

    private JsonObject resumeTrip(Customer c, boolean keep) {
        Trip t = open(c);
        if (t == null) return c == null ? noSession() : env(false, 40, "There is no trip to resume.");
        if (!keep) newTrip(c);
        return keep ? env(true, 60, "Your trip was resumed.") : env(true, 0, "");
    }

    private JsonObject scan(Customer c, String action, String code, Map<String, String> q) {
        Trip t = open(c);
        if (t == null) return put(noSession(), "repeatScan", false);
        if (action.equals("remove")) {
            Line l = t.lines.stream().filter(x -> x.id.equals(code)).findFirst().orElse(lastOf(t, code));
            if (l == null) return put(env(false, 80, "This item is not in your cart."), "repeatScan", false);
            t.lines.remove(l);
            return put(env(true, 0, "Item removed."), "repeatScan", false, "itemVo", itemVo(t, l, "OK"));
        }
        JsonObject item = lookup(code);
        if (item == null) return put(env(false, 80, "Item not found. Please see a cashier."), "repeatScan", false);
        boolean repeat = lastOf(t, code) != null, aside = bool(item, "setAside");
        Line l = new Line("i" + ++seq, code, item, Double.parseDouble(q.getOrDefault("quantity", q.getOrDefault("weight", "1"))));
        if (!aside) t.lines.add(l);
        return put(env(true, 0, ""), "repeatScan", repeat, "itemVo", itemVo(t, l, aside ? "SET_ASIDE" : "OK"));
    }

    private JsonObject scanMultiple(Customer c, JsonObject body) {
        Trip t = open(c);
        if (t == null) return noSession();
        JsonArray ok = new JsonArray(), aside = new JsonArray(), age = new JsonArray(), bad = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("items")) {
            JsonObject si = e.getAsJsonObject();
            String code = str(si, "barCode"), weight = str(si, "weight");
            JsonObject item = lookup(code);
            boolean add = !"REMOVE".equalsIgnoreCase(str(si, "scanAction"));
            if (item == null) bad.add(obj("scannedItemUpc", code, "exceptionCause", "ITEM_NOT_FOUND"));
            else if (add && bool(item, "setAside")) aside.add(obj("scannedItemUpc", code, "exceptionCause", "SET_ASIDE"));
            else {
                boolean done = add ? t.lines.add(new Line("i" + ++seq, code, item, weight.isEmpty() ? 1 : Double.parseDouble(weight)))
                        : t.lines.remove(lastOf(t, code));
                if (add && bool(item, "ageRestricted")) age.add(obj("scannedItemUpc", code, "exceptionCause", "ID required at checkout."));
                ok.add(obj("upc", code, "itemAddOrRemoveSuccess", done));
            }
        }
        return put(env(true, 0, ""), "itemAddOrRemoveSuccessList", ok, "setAsideItemList", aside,
                "ageRestrictedItemList", age, "exceptionItemList", bad);
    }

    private JsonObject cart(Trip t) {
        if (t == null) return noSession();
        long[] s = totals(t);
        JsonArray items = new JsonArray();
        t.lines.forEach(l -> items.add(itemVo(t, l, "OK")));
        return put(env(true, 0, ""), "cartTotals", obj("netTotal", money(s[1]), "netTotalWithTax", money(s[1] + s[3]),
                "totalSavings", money(s[2]), "targtedCouponSavings", "$0.00", "isTaxSupported", true, "tax", money(s[3]),
                "taxDisclaimer", taxDisclaimer()), "cartItems", items);
    }

    private JsonObject checkout(Customer c) {
        Trip t = c == null ? null : c.trip;
        if (t == null) return checkoutReply(noSession(), null);
        if (t.status == 0 && t.lines.isEmpty()) return checkoutReply(env(false, 40, "Your cart is empty."), t);
        if (t.status == 0) {
            t.status = 10;
            long step = store.get("checkoutStepSeconds").getAsLong();
            timer.schedule(() -> advance(t, 20), step, TimeUnit.SECONDS);
            timer.schedule(() -> advance(t, 30), 2 * step, TimeUnit.SECONDS);
        }
        return checkoutReply(env(true, 0, ""), t);
    }

    private JsonObject checkoutReply(JsonObject o, Trip t) {
        boolean audit = t != null && t.audit;
        put(o, "tripStatusNumber", t == null ? 0 : t.status, "auditRequired", audit, "auditCompleted", false,
                "auditMessage", audit ? "Please see a cashier for a quick check of your items." : "",
                "auditSubMessage", audit ? "Show this barcode at the register." : "", "auditPartial", false);
        if (t != null) put(o, "checkoutBarcode", upcA("4", t.id));
        return audit ? put(o, "auditBarcode", upcA("5", t.id), "auditBarcodeImage", barcodePng(upcA("5", t.id)), "auditReasonId", 190) : o;
    }

    private synchronized void advance(Trip t, int status) {
        if (t.status >= status) return;
        t.status = status;
        if (status == 30) t.owner.done.add(t);
    }

    private JsonObject tripStatus(Customer c) {
        Trip t = c == null ? null : c.trip;
        if (t == null) return put(noSession(), "tripStatusNumber", 0, "auditRequired", false);
        JsonObject o = put(env(true, 0, ""), "tripStatusNumber", t.status, "auditRequired", t.audit && t.status < 20);
        return t.status == 30 && bool(settings, "surveyLink") ? put(o, "surveyLinkPin", surveyPin(t)) : o;
    }

    private JsonObject tripSummary(Customer c) {
        Trip t = c == null ? null : c.trip;
        if (t == null) return noSession();
        long[] s = totals(t);
        return put(env(true, 0, ""), "tripStatusNumber", t.status, "tripId", t.id, "numberItemsInCart", t.lines.size(),
                "grossTotalFormatted", money(s[0] + s[4]), "netTotalFormatted", money(s[1]), "taxFormatted", money(s[3]),
                "netTotalWithTaxFormatted", money(s[1] + s[3]), "totalSavingsFormatted", money(s[2]),
                "targetedCouponSavingsFormatted", "$0.00", "nonTargetedCouponSavingsFormatted", money(s[2]),
                "taxDisclaimer", taxDisclaimer(), "pricingDisplays", obj(
                        "display1", obj("name", "Total", "value", money(s[1] + s[3]), "color", "#000000"),
                        "display2", obj("name", "You Saved", "value", money(s[2]), "color", "#D0021B"),
                        "display3", obj("name", "Items", "value", String.valueOf(t.lines.size()), "color", "#000000")));
    }

    private JsonObject pbe(String card, String registered) {
        if (!card.matches("\\d{6,20}")) return env(false, 50, "We could not find that card number.");
        customers.computeIfAbsent(card, Customer::new).pbe = Boolean.parseBoolean(registered);
        return env(true, 0, "");
    }

    private JsonObject sessionClear(Customer c) {
        return c == null ? noSession() : env(true, 0, "Session closed.");
    }

    private JsonObject audit(Customer c) {
        Trip t = c == null ? null : c.trip;
        return obj("success", t != null, "auditRequired", t != null && t.audit);
    }

    private JsonObject totalFail(Trip t) {
        boolean ok = t != null && !t.lines.isEmpty() && bool(settings, "payments");
        long[] s = ok ? totals(t) : new long[5];
        return obj("success", ok, "getTotal", ok ? plain(s[1] + s[3]) : "", "savings", ok ? plain(s[2]) : "");
    }

    // The lane takes the payment token that the payment SDK gave the app ("125") and the trip is paid;
    // no token or no cart is declined ("-1").
    private JsonObject checkoutToken(Customer c, JsonObject body) {
        if (c == null || c.trip == null) return put(noSession(), "statusCode", "-1");
        String token = body != null && body.has("paymentToken") && !body.get("paymentToken").isJsonNull() ? body.get("paymentToken").getAsString() : "";
        if (token.isEmpty() || c.trip.lines.isEmpty()) return put(env(true, 0, "Payment was not taken. Please pay at the register."), "statusCode", "-1");
        if (payments != null) {
            long[] sum = totals(c.trip);
            JsonObject sale = payments.apply(obj("paymentToken", token, "amount", (sum[1] + sum[3]) / 100.0, "receipt", receipt(c.trip, sum)));
            if (!bool(sale, "success")) return put(env(true, 0, "Payment was declined. Please pay at the register."), "statusCode", "-1");
        }
        advance(c.trip, 30);
        JsonObject o = put(env(true, 0, "Payment accepted."), "statusCode", "125");
        return bool(settings, "surveyLink") ? put(o, "surveyLinkPin", surveyPin(c.trip)) : o;
    }

    /** When set, a lane payment is charged through it (the payment server's sale); only a recorded sale pays the trip. */
    public void chargeThrough(Function<JsonObject, JsonObject> payments) {
        this.payments = payments;
    }

    private JsonObject receipt(Trip t, long[] sum) {
        JsonArray items = new JsonArray();
        for (Line l : t.lines) {
            long[] a = amounts(l);
            items.add(obj("product_abbreviation", str(l.item, "description"), "itemreceiptinfo", str(l.item, "description") + "   " + plain(a[0]),
                    "regularPrice", plain(a[0]), "priceYouPay", plain(a[1]), "savings", plain(a[2]), "tax", plain(a[3]),
                    "bonusBuySavings", a[2] > 0 ? "Card Savings   " + plain(a[2]) : "", "bottleDepositReceiptInfo", a[4] > 0 ? "Bottle deposit " + plain(a[4]) : ""));
        }
        return obj("trip_id", t.id, "store_id", str(store, "storeId"),
                "trip_date", DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US).format(LocalDate.now()),
                "gross_total", plain(sum[0] + sum[4]), "savings", plain(sum[2]), "tax", plain(sum[3]),
                "net_total", plain(sum[1] + sum[3]), "scannedItems", items);
    }

    // ---- add-on calls (price check, receipts, CSAT, item master, rewards, lanes)

    private JsonObject priceCheck(String upc) {
        JsonObject item = lookup(upc);
        if (item == null) return obj("itemFound", false, "description", "Item not found", "upc", upc);
        JsonObject o = obj("itemFound", true, "description", str(item, "description"), "upc", str(item, "upc"),
                "regularPrice", money(cents(item, "price")));
        return item.has("salePrice") ? put(o, "salePrice", money(cents(item, "salePrice")), "salePriceMsg", "Sale price with your card") : o;
    }

    private JsonObject printReceipt(Trip t, String type, String mail) {
        boolean email = "email".equals(type);
        String why = t == null ? "No such trip." : t.status != 30 ? "The trip is not paid yet."
                : !bool(settings, email ? "emailReceipt" : "printReciept") ? "This store does not offer that receipt."
                : email && !mail.contains("@") ? "That e-mail address is not valid." : null;
        String done = email ? "Receipt sent to " + mail + "." : "Your receipt is printing at the service desk.";
        return obj("success", String.valueOf(why == null), "message", why == null ? done : why);
    }

    private JsonObject csatFlag(Customer c) {
        Trip last = c == null || c.done.isEmpty() ? null : c.done.get(c.done.size() - 1);
        return put(env(true, 0, ""), "flag", bool(store, "csat") && (c == null || last != null && last.rating == null));
    }

    private JsonObject csatRate(JsonObject body) {
        Trip t = trips.get(str(body, "tripid"));
        int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
        if (t == null || rating < 1 || rating > 5) return env(false, 40, "The rating was not saved.");
        t.rating = rating;
        return env(true, 0, "Thank you for your rating.");
    }

    private JsonObject itemMaster(JsonObject body, String host) {
        JsonArray out = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("upcs")) {
            String upc = e.getAsString();
            JsonObject item = lookup(upc), d = item == null ? deliItem(upc) : null;
            String image = item != null ? "item-" + norm(upc) + ".png" : d != null ? str(d, "url") : null;
            out.add(obj("originUPC", upc, "errorCode", image != null ? "0" : "1", "imageURL", image != null ? "http://" + host + "/images/" + image : "",
                    "shortDescription", item != null ? str(item, "description") : d != null ? str(d, "name") : "",
                    "longDescription", item != null ? str(item, "longDescription") : ""));
        }
        return obj("success", true, "serviceType", str(body, "serviceType"), "items", out);
    }

    // A card's rewards: its account in store.json (savings and points so far this year) plus the trips it completed here.
    private JsonObject rewards(String card, String oldCard) {
        Predicate<String> mine = x -> x.equals(card) || x.equals(oldCard) || x.length() == card.length() + 1 && x.startsWith(card);
        Customer c = customers.values().stream().filter(x -> mine.test(x.card)).findFirst().orElse(null);
        JsonObject accounts = store.getAsJsonObject("accounts"), a = accounts.keySet().stream().filter(mine).findFirst().map(accounts::getAsJsonObject).orElse(null);
        if (c == null && a == null) return obj("statusCode", "1");
        long spent = 0, saved = a == null ? 0 : cents(a, "yearToDateSavings");
        for (Trip t : c == null ? List.<Trip>of() : c.done) {
            long[] s = totals(t);
            spent += s[1] + s[3];
            saved += s[2];
        }
        return obj("statusCode", "0", "yearToDateSavings", plain(saved), "gasRewardPoints",
                String.valueOf((a == null ? 0 : a.get("gasRewardPoints").getAsLong()) + spent / 100 * store.get("rewardPointsPerDollar").getAsLong()));
    }

    private JsonObject customerReady(String device) {
        int lane = Arrays.asList(lanes).indexOf(device) + 1;
        if (lane == 0) {
            if (!laneQueue.contains(device)) laneQueue.add(device);
            int free = Arrays.asList(lanes).indexOf(null);
            if (free >= 0 && laneQueue.get(0).equals(device)) {
                laneQueue.remove(0);
                lanes[free] = device;
                lane = free + 1;
            }
        }
        return lane > 0 ? obj("success", true, "lane", lane, "position", "Lane", "response", "Go to lane " + lane + ".")
                : obj("success", true, "lane", 0, "position", "Queue", "response", "Number " + (laneQueue.indexOf(device) + 1) + " in line.");
    }

    private JsonObject customerClear(String device) {
        boolean held = laneQueue.remove(device);
        for (int i = 0; i < lanes.length; i++) if (device.equals(lanes[i])) { lanes[i] = null; held = true; }
        return obj("success", held, "response", held ? "Cleared." : "Not waiting for a lane.");
    }

    private JsonObject checkoutComplete(String laneAndAction) {
        String[] p = laneAndAction.split(",", 2);
        int lane = p[0].matches("\\d+") ? Integer.parseInt(p[0]) : 0;
        boolean held = lane >= 1 && lane <= lanes.length && lanes[lane - 1] != null;
        if (held) lanes[lane - 1] = null;
        return obj("success", held, "response", held ? "Lane " + lane + " freed (" + (p.length > 1 ? p[1] : "") + ")." : "Lane " + lane + " was not held.");
    }

    // ---- deli catalogue (stores with deli hours): /deli/{store}/hours/{day}, /categories, /subcategories/{parent}, /items/{parent}/{sub}

    private JsonObject deli(List<String> s) {
        boolean here = deli.getAsJsonObject("hours").has(seg(s, 0));
        JsonArray out = new JsonArray();
        switch (seg(s, 1)) {
            case "hours": {
                JsonObject hours = deli.getAsJsonObject("hours").getAsJsonObject(seg(s, 0));
                if (!here || !hours.has(seg(s, 2))) return obj("status", "failure", "errorCode", here ? "DELI_CLOSED" : "STORE_NOT_FOUND");
                JsonArray h = hours.getAsJsonArray(seg(s, 2));
                return obj("status", "success", "errorCode", "", "dvhours", obj("startTime", h.get(0), "endTime", h.get(1)));
            }
            case "categories":
                for (JsonElement e : here ? deli.getAsJsonArray("categories") : new JsonArray()) {
                    JsonObject cat = e.getAsJsonObject();
                    out.add(obj("id", cat.get("id"), "name", cat.get("name"), "visible", deliItems(str(cat, "id"), null).size() > 0, "url", cat.get("url")));
                }
                return obj("category", out);
            case "subcategories":
                for (JsonElement e : here ? deli.getAsJsonArray("categories") : new JsonArray()) {
                    if (!str(e.getAsJsonObject(), "id").equals(seg(s, 2))) continue;
                    for (JsonElement x : e.getAsJsonObject().getAsJsonArray("subCategories")) {
                        JsonObject sub = x.getAsJsonObject();
                        int n = deliItems(seg(s, 2), str(sub, "id")).size();
                        out.add(obj("id", sub.get("id"), "name", sub.get("name"), "visible", n > 0, "url", sub.get("url"), "itemCount", n));
                    }
                }
                return obj("subCategory", out);
            case "items":
                if (here) deliItems(seg(s, 2), seg(s, 3)).forEach(d -> out.add(deliItemReply(d)));
                return obj("categoryId", seg(s, 2), "subCategoryId", seg(s, 3), "item", out);
            default:
                return null;
        }
    }

    private List<JsonObject> deliItems(String category, String sub) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : deli.getAsJsonArray("items")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "categoryId").equals(category) && (sub == null || str(d, "subCategoryId").equals(sub))) out.add(d);
        }
        return out;
    }

    private JsonObject deliItem(String upc) {
        for (JsonElement e : deli.getAsJsonArray("items"))
            if (norm(str(e.getAsJsonObject(), "upc")).equals(norm(upc))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject deliItemReply(JsonObject d) {
        double regular = d.get("regularPrice").getAsDouble(), special = d.has("specialPrice") ? d.get("specialPrice").getAsDouble() : 0;
        return obj("id", d.get("id"), "upc", d.get("upc"), "plu", d.get("plu"), "storeBrandIndicator", bool(d, "storeBrand") ? 1 : 0,
                "brandName", d.get("brandName"), "name", d.get("name"), "regularPrice", regular, "specialPrice", special,
                "discountPcnt", special > 0 ? Math.round((regular - special) * 100 / regular) : 0, "specialIndicator", special > 0 ? 1 : 0,
                "stockIndicator", !d.has("inStock") || bool(d, "inStock") ? 1 : 0, "url", d.get("url"),
                "cut", deli.get("cut"), "weight", deli.get("weight"), "quantity", deli.get("quantity"),
                "categoryDetails", GSON.toJsonTree(List.of(obj("categoryId", d.get("categoryId"), "subCategoryId", d.get("subCategoryId")))));
    }

    // ---- geo SDK: /geo/settings, /geo/geofences?lat=&lng=, /geo/offers?tags=a,b

    private JsonObject geo(String call, Map<String, String> q) {
        JsonArray out = new JsonArray();
        switch (call) {
            case "settings":
                return obj("success", true, "geofencingEnabled", bool(geo, "enabled"));
            case "geofences": {
                double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lng = Double.parseDouble(q.getOrDefault("lng", "0"));
                Comparator<JsonObject> near = Comparator.comparingDouble(g -> meters(lat, lng, g));
                List<JsonObject> all = new ArrayList<>();
                geo.getAsJsonArray("geofences").forEach(e -> all.add(e.getAsJsonObject()));
                all.stream().filter(g -> meters(lat, lng, g) <= geo.get("searchRadiusMeters").getAsDouble()).sorted(near).forEach(out::add);
                return obj("success", true, "geofences", out);
            }
            case "offers": {
                List<String> tags = Arrays.asList(q.getOrDefault("tags", "").split(","));
                for (JsonElement e : geo.getAsJsonArray("offers"))
                    if (tags.contains(str(e.getAsJsonObject(), "tag"))) out.add(e);
                return obj("success", true, "offers", out);
            }
            default:
                return null;
        }
    }

    private static double meters(double lat, double lng, JsonObject g) {
        double r = Math.PI / 180, lat2 = g.get("latitude").getAsDouble(), lng2 = g.get("longitude").getAsDouble();
        double a = Math.pow(Math.sin((lat2 - lat) * r / 2), 2) + Math.cos(lat * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng) * r / 2), 2);
        return 12_742_000 * Math.asin(Math.sqrt(a));
    }

    // ---- trips, lines and money

    private Trip newTrip(Customer c) {
        Trip t = new Trip(String.valueOf(++seq), c);
        t.audit = bool(settings, "audits") && c.done.isEmpty();
        trips.put(t.id, t);
        return c.trip = t;
    }

    private static Trip open(Customer c) {
        return c != null && c.trip != null && c.trip.status == 0 ? c.trip : null;
    }

    private JsonObject lookup(String code) {
        return code == null ? null : catalogue.get(norm(code));
    }

    private Line lastOf(Trip t, String code) {
        JsonObject item = lookup(code);
        for (int i = t.lines.size() - 1; i >= 0; i--) if (t.lines.get(i).item == item) return t.lines.get(i);
        return null;
    }

    /** Line amounts in cents: {regular, final, savings, tax, deposit}. */
    private long[] amounts(Line l) {
        long regular = Math.round(cents(l.item, "price") * l.qty);
        long fin = l.item.has("salePrice") ? Math.round(cents(l.item, "salePrice") * l.qty) : regular;
        long tax = bool(l.item, "taxable") ? Math.round(fin * store.get("taxRate").getAsDouble()) : 0;
        return new long[]{regular, fin, regular - fin, tax, Math.round(cents(l.item, "deposit") * l.qty)};
    }

    /** Trip totals in cents: {regular, net (final + deposits), savings, tax, deposits}. */
    private long[] totals(Trip t) {
        long[] s = new long[5];
        for (Line l : t.lines) {
            long[] a = amounts(l);
            s[0] += a[0]; s[1] += a[1] + a[4]; s[2] += a[2]; s[3] += a[3]; s[4] += a[4];
        }
        return s;
    }

    private JsonObject itemVo(Trip t, Line l, String bucket) {
        long[] a = amounts(l);
        String upc = str(l.item, "upc");
        List<Line> same = t.lines.stream().filter(x -> x.item == l.item).toList();
        long aggregate = same.stream().mapToLong(x -> amounts(x)[2]).sum();
        boolean age = bool(l.item, "ageRestricted");
        String message = bucket.equals("SET_ASIDE") ? "Please set this item aside and show it at the register."
                : age ? "ID required at checkout." : null;
        return obj("itemBucket", bucket, "itemId", l.id, "rawUpc", l.scanned, "displayUpc", upc,
                "description", str(l.item, "description"), "finalPrice", money(a[1]), "netPrice", money(a[1]),
                "regularPrice", money(a[0]), "taxable", bool(l.item, "taxable"), "tax", money(a[3]), "ageRestricted", age,
                "targtedCouponSavings", "$0.00", "linkedItemSavings", "$0.00", "totalSavings", money(a[2]),
                "aggregateSavings", money(aggregate), "hasBottleDeposit", a[4] > 0, "bottleDeposit", money(a[4]),
                "bottleDepositText", a[4] > 0 ? "+ " + money(a[4]) + " bottle deposit" : "",
                "numItemsWithSameUpc", same.size(), "playMessageSound", message != null, "itemMessage", message,
                "pricingDisplays", obj("display1", obj("name", "Price", "value", money(a[0])),
                        "display2", obj("name", "Savings", "value", money(a[2]), "color", "#D0021B"),
                        "display3", obj("name", "Scan It Savings", "value", "$0.00")));
    }

    private String taxDisclaimer() {
        return String.format("Tax estimated at %.2f%%; the register computes the final tax.", store.get("taxRate").getAsDouble() * 100);
    }

    private static String upcA(String prefix, String tripId) {
        String d = prefix + String.format("%010d", Long.parseLong(tripId));
        int sum = 0;
        for (int i = 0; i < 11; i++) sum += (d.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        return d + (10 - sum % 10) % 10;
    }

    private static String surveyPin(Trip t) {
        return String.format("%020d", Long.parseLong(t.id) * 7919 % 1_000_000_000_000L).replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    private static String money(long cents) { return "$" + plain(cents); }

    private static String plain(long cents) { return String.format("%d.%02d", cents / 100, cents % 100); }

    private static long cents(JsonObject o, String key) {
        return o.has(key) ? Math.round(o.get(key).getAsDouble() * 100) : 0;
    }

    // ---- small helpers

    private static JsonObject env(boolean success, int status, String message) {
        return obj("success", success, "status", status, "message", message);
    }

    private static JsonObject noSession() {
        return env(false, 10, "Your session has ended. Please start your trip again.");
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String norm(String code) {
        return code.trim().replaceFirst("^0+(?=.)", "");
    }

    private static List<String> segments(String path) {
        return Arrays.asList(path.split("/"));
    }

    private static String seg(List<String> s, int i) {
        return i < s.size() ? s.get(i) : "";
    }

    private static String after(List<String> s, String key) {
        return seg(s, s.indexOf(key) < 0 ? s.size() : s.indexOf(key) + 1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Request body as JSON, or a form body (a=1&b=2) turned into a JSON object. */
    private static JsonObject json(String body) {
        if (body.trim().startsWith("{")) return JsonParser.parseString(body).getAsJsonObject();
        JsonObject o = new JsonObject();
        query(body.isEmpty() ? null : body).forEach(o::addProperty);
        return o;
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";"))
                if (part.trim().startsWith(COOKIE + "=")) return part.trim().substring(COOKIE.length() + 1);
        return "";
    }

    /** A UPC-A barcode drawn black on white by zxing, as the base64 PNG that the app decodes. */
    private static String barcodePng(String upc) {
        try {
            BitMatrix m = new MultiFormatWriter().encode(upc, BarcodeFormat.UPC_A, 300, 120);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain square image whose colour follows its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
