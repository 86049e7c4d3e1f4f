// Stands in for the wallet back end at the wallet server address (wallet/webservices/*,
// transactions/ReceiptsService): the RSA/AES key exchange keyed by session token, the sign-in
// proxy (SOTT, register for the sign-in SDK stand-in, e-mail and PIN login, refresh, logout,
// trigger e-mail, delete wallet), payment customers and cards, client and payment tokens,
// transactions and receipts. State is in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the wallet back end with in-memory state. Each request under /wallet/api/ goes to
 * the synchronized handle, which takes the route from the first path segment, finds the signed-in
 * user from the Authorization header by access token, and replies with a success/code/message JSON
 * body. Encrypted fields need a prior POST aesKey, which files a key under a client-chosen token;
 * the request that uses it removes it, so each key opens one request. charge, which StubServers
 * wires to the store's lane, shares the same lock.
 */
public class WalletServer {

    private static final String PREFIX = "/wallet/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final HexFormat HEX = HexFormat.of();
    private static final List<String> CARDS = List.of("Visa", "MasterCard", "American Express", "Discover");
    private static final List<String> WALLETS = List.of("PayPal", "Venmo", "GooglePay");
    private static final Set<String> TRIGGERS = Set.of("password", "pin", "securityquestion", "profileupdate");

    private static class User {
        String uid, firstName, lastName, email, password, pin;
        JsonObject answers, customFields;
        boolean customer, deleted;
        final List<Card> cards = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
    }

    private static class Card {
        String type, no, nick, token;
        boolean def;
    }

    private record Pay(User user, Card card) {}

    private record Sale(User user, JsonObject receipt) {}

    private final SecureRandom rnd = new SecureRandom();
    private final HttpServer server;
    private final Map<String, User> byEmail = new HashMap<>(), byAccess = new HashMap<>(),
            byRefresh = new HashMap<>(), bySession = new HashMap<>();
    /** AES key (64 hex chars) per session token, used by the next request that names that token. */
    private final Map<String, String> aesKeys = new HashMap<>();
    private final Set<String> sotts = new HashSet<>();
    private final Map<String, Pay> paymentTokens = new HashMap<>();
    private final Map<String, Sale> sales = new HashMap<>();

    private WalletServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static WalletServer start(int port) throws IOException {
        return new WalletServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Synchronized with charge, so the maps and User objects are touched by one request at a time.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            // For example, /wallet/api/transactions/abc gives the route "transactions" and the
            // decoded argument "abc"; a path with no second segment gives an empty argument.
            String[] seg = ex.getRequestURI().getRawPath().substring(PREFIX.length()).split("/", 2);
            String arg = seg.length > 1 ? dec(seg[1]) : "";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String p : raw == null ? new String[0] : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String session = ex.getRequestHeaders().getFirst("session_token");
            User user = auth == null ? null : byAccess.get(auth);
            // A deleted account's leftover access token counts as no sign-in, so the user-taking
            // routes answer with expired().
            if (user != null && user.deleted) user = null;
            switch (ex.getRequestMethod() + " " + seg[0]) {
                case "POST aesKey": reply = aesKey(in); break;
                case "GET sott": reply = sott(); break;
                case "POST register":
                    reply = register(in, q.getOrDefault("sott", ""));
                    if (reply.has("ErrorCode")) status = 400;
                    break;
                case "GET userDetails": reply = userDetails(aesKeys.remove(session), q.get("email")); break;
                case "POST login": reply = login(in); break;
                case "GET loginByPin": reply = loginByPin(session, arg); break;
                case "GET refreshAccessToken": reply = refresh(auth, arg); break;
                case "GET invalidateSession":
                    byAccess.remove(auth);
                    bySession.remove(session);
                    reply = env(true, 200, "Session invalidated");
                    break;
                case "GET triggerEmail": reply = triggerEmail(aesKeys.remove(session), q); break;
                case "DELETE deleteWallet": reply = deleteWallet(user, aesKeys.remove(auth), in); break;
                case "GET customer": reply = createCustomer(user, arg); break;
                case "POST retrieveCards": reply = retrieveCards(user, aesKeys.remove(auth), in, ex); break;
                case "POST addCard": reply = addCard(user, in); break;
                case "PUT setDefault": reply = setDefault(user, in, ex); break;
                case "DELETE deleteCard": reply = deleteCard(user, in); break;
                case "GET clientToken": reply = clientToken(user); break;
                case "POST paymentToken": reply = paymentToken(user, in); break;
                case "POST sale": reply = sale(in); break;
                case "GET transactions": reply = transactions(user, arg); break;
                case "GET receipts": reply = receipt(user, arg); break;
                case "GET cardImage": cardImage(ex, arg); return;
                default:
                    status = 404;
                    reply = env(false, 404, "No such route: " + ex.getRequestMethod() + " " + seg[0]);
            }
        } catch (RuntimeException e) {
            // The HTTP status stays as set (200 unless set otherwise), so malformed JSON answers
            // with 200 and success false with code 400.
            reply = env(false, 400, "Bad request: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---- key exchange: AES-256 key as 64 lowercase hex chars, RSA/ECB/PKCS1 under the client's key

    private JsonObject aesKey(JsonObject in) {
        String publicKey = str(in, "publicKey"), token = str(in, "sessionToken");
        if (publicKey.isEmpty() || token.isEmpty()) return env(false, 400, "publicKey and sessionToken are required");
        try {
            byte[] key = new byte[32];
            // Each byte is 1 to 255.
            for (int i = 0; i < key.length; i++) key[i] = (byte) (1 + rnd.nextInt(255)); // no zero byte
            String keyHex = HEX.formatHex(key);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            JsonObject r = env(true, 200, "Key issued");
            r.addProperty("encryptedAesKey", Base64.getEncoder().encodeToString(
                    rsa.doFinal(keyHex.getBytes(StandardCharsets.US_ASCII))));
            aesKeys.put(token, keyHex);
            return r;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return env(false, 400, "Invalid public key");
        }
    }

    /** Opens iv(32) + hmacKey(32) + hmac(64) + AES-CBC ciphertext, all hex; null when it does not verify. */
    private static String open(String keyHex, String data) {
        if (keyHex == null || data == null || data.length() <= 128) return null;
        try {
            String iv = data.substring(0, 32), ct = data.substring(128);
            Mac mac = Mac.getInstance("HmacSHA256");
            // The HMAC key is the UTF-8 bytes of the 32 hex characters, not the bytes they encode,
            // and the MAC covers lowercase iv + ciphertext + AES key hex.
            mac.init(new SecretKeySpec(data.substring(32, 64).toLowerCase().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sum = HEX.formatHex(mac.doFinal((iv + ct + keyHex).toLowerCase().getBytes(StandardCharsets.UTF_8)));
            if (!sum.equalsIgnoreCase(data.substring(64, 128))) return null;
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HEX.parseHex(keyHex), "AES"), new IvParameterSpec(HEX.parseHex(iv)));
            return new String(aes.doFinal(HEX.parseHex(ct)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---- sign-in

    private JsonObject sott() {
        String sott = token();
        sotts.add(sott);
        JsonObject r = env(true, 200, "SOTT issued");
        r.addProperty("sottValue", sott);
        return r;
    }

    /** Takes the sign-in SDK's registration body; answers in its Data shape or as an error body. */
    private JsonObject register(JsonObject in, String sott) {
        if (!sotts.remove(sott)) return lrError(908, "The SOTT is invalid or has been used");
        JsonArray emails = in.has("Email") && in.get("Email").isJsonArray() ? in.getAsJsonArray("Email") : new JsonArray();
        String email = emails.isEmpty() ? "" : str(emails.get(0).getAsJsonObject(), "Value");
        User u = new User();
        u.firstName = str(in, "FirstName");
        u.lastName = str(in, "LastName");
        u.password = str(in, "Password");
        u.pin = str(obj(in, "PINInfo"), "PIN");
        if (email.isEmpty() || u.password.isEmpty() || u.pin.isEmpty())
            return lrError(400, "Email, Password and PINInfo.PIN are required");
        User old = byEmail.get(email.toLowerCase());
        // An account migrated from the earlier wallet is taken over by its registration, which sets its new PIN.
        if (old != null && !old.deleted && !str(old.customFields, "isMigrated").equals("true"))
            return lrError(936, "This e-mail address already exists");
        byte[] id = new byte[16];
        rnd.nextBytes(id);
        u.uid = HEX.formatHex(id);
        u.email = email;
        u.answers = obj(in, "securityquestionanswer");
        u.customFields = obj(in, "CustomFields");
        byEmail.put(email.toLowerCase(), u);
        String[] t = issue(u);
        JsonObject profile = new JsonObject(), data = new JsonObject(), r = new JsonObject();
        profile.addProperty("Uid", u.uid);
        profile.addProperty("FirstName", u.firstName);
        profile.addProperty("LastName", u.lastName);
        profile.add("Email", emailList(u));
        profile.add("CustomFields", u.customFields.deepCopy());
        data.add("Profile", profile);
        data.addProperty("access_token", t[0]);
        data.addProperty("refresh_token", t[1]);
        data.addProperty("session_token", newSession(u));
        r.addProperty("IsPosted", true);
        r.add("Data", data);
        return r;
    }

    private JsonObject userDetails(String key, String encEmail) {
        String email = open(key, encEmail);
        if (email == null) return env(false, 401, "The request could not be decrypted");
        User u = byEmail.get(email.toLowerCase());
        if (u == null || u.deleted) return env(false, 1023, "No account exists for this e-mail address");
        JsonObject r = env(true, 200, "User found");
        r.add("customFields", u.customFields.deepCopy());
        return r;
    }

    private JsonObject login(JsonObject in) {
        // The login key is looked up by the e-mail address as given, so the client must have used
        // it as the sessionToken in aesKey.
        String email = str(in, "email"), key = aesKeys.remove(email);
        String password = open(key, str(in, "password"));
        if (password == null) return env(false, 401, "The request could not be decrypted");
        User u = byEmail.get(email.toLowerCase());
        if (u == null) return env(false, 938, "No account exists for this e-mail address");
        if (u.deleted) return env(false, 1039, "This account has been deleted");
        if (!u.password.equals(password)) return env(false, 966, "The e-mail address or password is incorrect");
        // Every answer sent must open and match the stored one, trimmed and ignoring case; an
        // empty or missing securityanswer object passes.
        for (Map.Entry<String, JsonElement> a : obj(in, "securityanswer").entrySet()) {
            String given = a.getValue().isJsonPrimitive() ? open(key, a.getValue().getAsString()) : null;
            JsonElement want = u.answers.get(a.getKey());
            if (given == null || want == null || !want.getAsString().trim().equalsIgnoreCase(given.trim()))
                return env(false, 1093, "The security answers are incorrect");
        }
        return loggedIn(u, newSession(u));
    }

    private JsonObject loginByPin(String session, String encPin) {
        User u = session == null ? null : bySession.get(session);
        if (u == null) return env(false, 1246, "Your session has expired. Please log in with your e-mail address and password.");
        if (u.deleted) return env(false, 1039, "This account has been deleted");
        String pin = open(aesKeys.remove(session), encPin);
        if (pin == null) return env(false, 401, "The request could not be decrypted");
        if (!u.pin.equals(pin)) return env(false, 966, "The PIN you entered is incorrect.");
        return loggedIn(u, session);
    }

    private JsonObject loggedIn(User u, String session) {
        String[] t = issue(u);
        JsonObject r = env(true, 200, "Login successful");
        r.addProperty("accessToken", t[0]);
        r.addProperty("refreshToken", t[1]);
        r.addProperty("sessionToken", session);
        r.addProperty("uid", u.uid);
        r.addProperty("firstName", u.firstName);
        r.addProperty("lastName", u.lastName);
        r.add("emailID", emailList(u));
        return r;
    }

    private JsonObject refresh(String auth, String refreshToken) {
        User u = byRefresh.remove(refreshToken);
        if (u == null) return env(false, 1217, "The refresh token is invalid");
        if (u.deleted) return env(false, 1039, "This account has been deleted");
        // The refresh token is single use and both tokens are reissued; the old access token is
        // dropped only if it belongs to the same user.
        if (auth != null && byAccess.get(auth) == u) byAccess.remove(auth);
        String[] t = issue(u);
        JsonObject r = env(true, 200, "Access token refreshed");
        r.addProperty("accessToken", t[0]);
        r.addProperty("refreshToken", t[1]);
        return r;
    }

    private JsonObject triggerEmail(String key, Map<String, String> q) {
        String email = open(key, q.get("email")), type = q.getOrDefault("triggerType", "");
        if (email == null) return env(false, 401, "The request could not be decrypted");
        if (!TRIGGERS.contains(type)) return env(false, 400, "Unknown trigger type: " + type);
        User u = byEmail.get(email.toLowerCase());
        if (u == null) return env(false, 938, "No account exists for this e-mail address");
        if (u.deleted) return env(false, 1039, "This account has been deleted");
        return env(true, 200, "An e-mail (" + type + ") has been sent to " + u.email);
    }

    private JsonObject deleteWallet(User u, String key, JsonObject in) {
        if (u == null) return expired();
        String email = open(key, str(in, "email")), password = open(key, str(in, "password"));
        if (email == null || password == null) return env(false, 401, "The request could not be decrypted");
        if (!u.email.equalsIgnoreCase(email) || !u.password.equals(password))
            return env(false, 966, "The password you entered is incorrect");
        u.deleted = true;
        u.cards.clear();
        byAccess.values().removeIf(v -> v == u);
        byRefresh.values().removeIf(v -> v == u);
        paymentTokens.values().removeIf(p -> p.user() == u);
        return env(true, 200, "The wallet of " + u.email + " has been deleted");
    }

    // ---- payment customer, cards, tokens

    private JsonObject createCustomer(User u, String uid) {
        if (u == null) return expired();
        if (!u.uid.equals(uid)) return mismatch();
        boolean had = u.customer;
        u.customer = true;
        return env(true, 200, had ? "Customer already exists" : "Customer created");
    }

    private JsonObject retrieveCards(User u, String key, JsonObject in, HttpExchange ex) {
        if (u == null) return expired();
        String uid = open(key, str(in, "customerId")), email = open(key, str(in, "emailId"));
        if (uid == null || email == null) return env(false, 401, "The request could not be decrypted");
        if (!u.uid.equals(uid) || !u.email.equalsIgnoreCase(email)) return mismatch();
        if (!u.customer && in.has("customerExists") && in.get("customerExists").getAsBoolean())
            return env(false, 404, "No payment customer exists for this account");
        u.customer = true;
        return cardList(u, "Payment methods retrieved", ex);
    }

    private JsonObject cardList(User u, String message, HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonArray list = new JsonArray();
        for (Card c : u.cards) {
            JsonObject o = new JsonObject();
            o.addProperty("cardType", c.type);
            o.addProperty("custId", u.uid);
            o.addProperty("cardNo", c.no);
            o.addProperty("custNickName", c.nick);
            o.addProperty("imageUrl", "http://" + (host == null ? "127.0.0.1:" + port() : host) + PREFIX
                    + "cardImage/" + URLEncoder.encode(c.type, StandardCharsets.UTF_8) + ".png");
            o.addProperty("tokenNo", c.token);
            o.addProperty("defaultflag", c.def);
            if (c.type.equals("Venmo")) o.addProperty("userName", u.firstName + " " + u.lastName);
            if (c.type.equals("PayPal")) o.addProperty("email", u.email);
            list.add(o);
        }
        JsonObject r = env(true, 200, message);
        r.add("paymentMethodResponse", list);
        return r;
    }

    private JsonObject addCard(User u, JsonObject in) {
        if (u == null) return expired();
        if (!u.uid.equals(str(in, "custId"))) return mismatch();
        if (!u.customer) return env(false, 702, "No payment customer exists for this account");
        String type = str(in, "cardType"), no = str(in, "cardNo"), provider = str(in, "cardProvider");
        // Credit/Debit needs a listed card provider and four digits, such as Visa/1234; a wallet
        // needs type, provider and number all equal, such as PayPal/PayPal/PayPal.
        boolean valid = type.equalsIgnoreCase("Credit/Debit")
                ? CARDS.contains(provider) && no.matches("\\d{4}")
                : WALLETS.contains(type) && type.equals(provider) && type.equals(no);
        if (!valid || str(in, "paymentMethodNounce").isEmpty())
            return env(false, 701, "The payment method details are invalid");
        if (find(u, provider, no) != null) return env(false, 700, "This payment method is already linked");
        Card c = new Card();
        c.type = provider;
        c.no = no;
        c.nick = str(in, "nickName");
        c.token = token();
        // The first card linked becomes the default.
        c.def = u.cards.isEmpty();
        u.cards.add(c);
        return env(true, 200, provider + " " + no + " added");
    }

    private JsonObject setDefault(User u, JsonObject in, HttpExchange ex) {
        if (u == null) return expired();
        if (!u.uid.equals(str(in, "custId"))) return mismatch();
        Card c = find(u, str(in, "cardType"), str(in, "cardNo"));
        if (c == null) return env(false, 404, "Payment method not found");
        for (Card o : u.cards) o.def = o == c;
        return cardList(u, "Default payment method updated", ex);
    }

    private JsonObject deleteCard(User u, JsonObject in) {
        if (u == null) return expired();
        if (!u.uid.equals(str(in, "custId"))) return mismatch();
        Card c = find(u, str(in, "cardType"), str(in, "cardNo"));
        if (c == null) return env(false, 404, "Payment method not found");
        u.cards.remove(c);
        // Deleting the default hands the flag to the first remaining card.
        if (c.def && !u.cards.isEmpty()) u.cards.get(0).def = true;
        paymentTokens.values().removeIf(p -> p.card() == c);
        return env(true, 200, "Payment method deleted");
    }

    private JsonObject clientToken(User u) {
        if (u == null) return expired();
        JsonObject r = env(true, 200, "Client token issued");
        r.addProperty("clientToken", "client-" + u.uid + "-" + token());
        return r;
    }

    private JsonObject paymentToken(User u, JsonObject in) {
        if (u == null) return expired();
        if (!u.uid.equals(str(in, "custId"))) return mismatch();
        Card c = find(u, str(in, "cardType"), str(in, "cardNo"));
        if (c == null) return env(false, 404, "Payment method not found");
        String t = token();
        paymentTokens.put(t, new Pay(u, c));
        JsonObject r = env(true, 200, "Payment token issued");
        r.addProperty("clientToken", t);
        return r;
    }

    // ---- transactions and receipts

    /** Charges a payment token once (the checkout side's join); the receipt is kept for ReceiptsService. */
    /** A sale charged by the store's lane (the same as POST sale). */
    public synchronized JsonObject charge(JsonObject in) {
        return sale(in);
    }

    private JsonObject sale(JsonObject in) {
        // The token is removed only after the amount check, so a request with no amount leaves it
        // usable.
        Pay p = paymentTokens.get(str(in, "paymentToken"));
        if (p == null) return env(false, 404, "Unknown or used payment token");
        if (!in.has("amount")) return env(false, 400, "amount is required");
        paymentTokens.remove(str(in, "paymentToken"));
        String id = token();
        JsonObject row = new JsonObject();
        row.addProperty("amount", in.get("amount").getAsDouble());
        row.addProperty("createdDate", DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US).format(LocalDateTime.now()));
        row.addProperty("transactionId", id);
        row.addProperty("tenderType", p.card().type);
        // Newest sale first.
        p.user().transactions.add(0, row);
        sales.put(id, new Sale(p.user(), obj(in, "receipt")));
        JsonObject r = env(true, 200, "Sale recorded");
        r.addProperty("transactionId", id);
        return r;
    }

    private JsonObject transactions(User u, String uid) {
        if (u == null) return expired();
        if (!u.uid.equals(uid)) return mismatch();
        JsonObject r = env(true, 200, u.transactions.size() + " transactions");
        r.add("transactionHistoryList", GSON.toJsonTree(u.transactions));
        return r;
    }

    private JsonObject receipt(User u, String id) {
        if (u == null) return expired();
        Sale s = sales.get(id);
        if (s == null || s.user() != u) return env(false, 404, "Receipt not found");
        JsonObject r = s.receipt().deepCopy();
        r.addProperty("success", true);
        r.addProperty("message", "Receipt found");
        return r;
    }

    private void cardImage(HttpExchange ex, String name) throws IOException {
        BufferedImage img = new BufferedImage(60, 38, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // ORing 0x404040 keeps each colour channel at or above 0x40, so no card image comes out
        // near black.
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 60, 38);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---- helpers

    private String[] issue(User u) {
        String[] t = {token(), token()};
        byAccess.put(t[0], u);
        byRefresh.put(t[1], u);
        return t;
    }

    private String newSession(User u) {
        String s = token();
        bySession.put(s, u);
        return s;
    }

    private static Card find(User u, String type, String no) {
        for (Card c : u.cards) if (c.type.equalsIgnoreCase(type) && c.no.equals(no)) return c;
        return null;
    }

    private static JsonArray emailList(User u) {
        JsonObject e = new JsonObject();
        e.addProperty("Type", "Primary");
        e.addProperty("Value", u.email);
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject env(boolean success, int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject expired() {
        return env(false, 906, "The access token is invalid or has expired");
    }

    private static JsonObject mismatch() {
        return env(false, 403, "The customer does not match the signed-in account");
    }

    private static JsonObject lrError(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("ErrorCode", code);
        r.addProperty("Message", message);
        r.addProperty("Description", message);
        return r;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String token() {
        return UUID.randomUUID().toString();
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
