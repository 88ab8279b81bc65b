// Replacement for the Galberia loyalty API (the restaurant's server, not reachable from here).
// A small HTTP server on 127.0.0.1 that serves the paths the app's requests call, in memory:
// accounts and tokens, the card (program config) from server-data.json, points and rewards from
// check-ins, redemptions, news and offers, coupons, history, feedback, the ordering token redirect,
// S3 object uploads (ObjectStore) and store geocoding (Geocoder). Every API call must carry a valid request signature
// (x-pch-hash / x-pch-digest over the app's HMAC secret) and, where the API needs a user, a valid
// Authorization token. Answers are computed from the request and the server's state.
package com.galberia.server;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    public static final int PORT = 8765;
    public static final String API_PREFIX = "/api2/mobile/";
    static final String CLIENT_ID = "YOUR_HMAC_CLIENT_ID";
    static final String SECRET = "YOUR_HMAC_SECRET";

    final Gson gson = new Gson();
    final JsonObject data;
    final JsonObject card;
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, JsonArray> notifications = new ConcurrentHashMap<>();
    final Map<String, JsonArray> rewards = new ConcurrentHashMap<>();
    final Map<String, JsonArray> checkins = new ConcurrentHashMap<>();
    final Map<String, JsonArray> redemptions = new ConcurrentHashMap<>();
    final Map<String, JsonArray> donations = new ConcurrentHashMap<>();
    final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    final Map<String, String> orderingTokens = new ConcurrentHashMap<>();
    final java.util.Set<String> usedBarcodes = ConcurrentHashMap.newKeySet();
    final ObjectStore objectStore;
    final AtomicInteger ids = new AtomicInteger(1000);
    final List<String> requestLog = new ArrayList<>();
    private final HttpServer http;
    /** The lowest app version code the server still supports (the x-max-android header). */
    volatile int minimumAndroidVersion = 0;

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("server-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        card = data.getAsJsonObject("card");
        objectStore = new ObjectStore(card.get("aws_bucket_name").getAsString(), card.get("aws_access_key_id").getAsString());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- request handling

    /** One API call as the server sees it. */
    static class Call {
        String method;
        String path;
        String rawQuery;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        byte[] body;
        HttpExchange exchange;
        JsonObject user;

        String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** An answer: status, body and extra headers. */
    static class Reply {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Reply json(int status, Object value) {
        return new Reply(status, value instanceof JsonElement ? value.toString() : new Gson().toJson(value));
    }

    /** A plain-text answer, for messages the app shows as they are. */
    static Reply text(int status, String message) {
        return new Reply(status, message).header("Content-Type", "text/plain; charset=utf-8");
    }

    static Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return json(status, error);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.exchange = exchange;
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getRawPath();
            call.rawQuery = exchange.getRequestURI().getRawQuery();
            call.query = parseForm(call.rawQuery);
            call.body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                call.form = parseForm(new String(call.body, StandardCharsets.UTF_8));
            }
            synchronized (requestLog) {
                requestLog.add(call.method + " " + call.path);
            }
            reply = route(call);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Internal error: " + e);
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        if (!reply.headers.containsKey("Content-Type")) {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(Call call) {
        if (call.path.startsWith("/pages/") && data.getAsJsonObject("pages").has(call.path.substring(7))) {
            return new Reply(200, data.getAsJsonObject("pages").get(call.path.substring(7)).getAsString())
                    .header("Content-Type", "text/html; charset=utf-8");
        }
        if (call.path.equals("/order")) {
            return Routes.orderingPage(this, call);
        }
        if (call.path.equals(Geocoder.PATH)) {
            return Geocoder.geocode(this, call);
        }
        if (objectStore.serves(call)) {
            return objectStore.handle(call);
        }
        if (!call.path.startsWith(API_PREFIX)) {
            return new Reply(404, "");
        }
        String path = call.path.substring(API_PREFIX.length());
        if (!signatureValid(call)) {
            return error(403, "Invalid request signature");
        }
        call.user = authorizedUser(call.header("Authorization"));
        Reply reply = Routes.dispatch(this, call, path);
        if (reply == null && call.user != null) {
            reply = CheckinRoutes.dispatch(this, call, path);
        }
        if (reply == null && call.user != null) {
            reply = RewardRoutes.dispatch(this, call, path);
        }
        return reply != null ? reply : error(404, "No route for " + call.method + " " + path);
    }

    /**
     * x-pch-hash is md5(secret + hash parameter); x-pch-digest is HMAC-SHA256(secret) of the signed
     * path (with its query, with or without its leading slash) followed by the body.
     */
    boolean signatureValid(Call call) {
        String hash = call.query.get("hash");
        if (!CLIENT_ID.equals(call.query.get("client")) || hash == null) {
            return false;
        }
        if (!hex(digest("MD5", (SECRET + hash).getBytes(StandardCharsets.UTF_8))).equals(call.header("x-pch-hash"))) {
            return false;
        }
        String digest = call.header("x-pch-digest");
        String signed = call.path + "?" + call.rawQuery;
        String body = new String(call.body, StandardCharsets.UTF_8);
        return hmac(signed.substring(1) + body).equals(digest) || hmac(signed + body).equals(digest);
    }

    /** The user a "Bearer <token>" or "Basic base64(<token>:X)" header belongs to, or null. */
    JsonObject authorizedUser(String authorization) {
        if (authorization == null) {
            return null;
        }
        String token = null;
        if (authorization.startsWith("Bearer ")) {
            token = authorization.substring(7);
        } else if (authorization.startsWith("Basic ")) {
            String decoded = new String(Base64.getUrlDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            token = decoded.endsWith(":X") ? decoded.substring(0, decoded.length() - 2) : null;
        }
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    // ---- accounts

    /** Creates an account; the user JSON carries the fields the app reads. */
    public JsonObject createUser(String email, String password, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(ids.incrementAndGet());
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("created_at", now());
        user.addProperty("referral_code", ("R" + Integer.toString(Math.abs(email.hashCode()), 36)).toUpperCase(Locale.US));
        user.addProperty("marketing_pn_subscription", false);
        user.addProperty("marketing_email_subscription", true);
        user.addProperty("points_balance", 0);
        user.addProperty("banked_rewards", 0.0);
        user.addProperty("total_point_credits", 0);
        user.add("user_relations", new JsonArray());
        user.add("profile_field_answers", new JsonObject());
        users.put(id, user);
        passwords.put(id, password == null ? "" : password);
        RewardRoutes.welcome(this, user);
        return user;
    }

    /** The user's list in the given store, created empty on first use. */
    JsonArray list(Map<String, JsonArray> store, JsonObject user) {
        return store.computeIfAbsent(user.get("id").getAsString(), id -> new JsonArray());
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email.equalsIgnoreCase(user.get("email").getAsString())) {
                return user;
            }
        }
        return null;
    }

    boolean passwordMatches(JsonObject user, String password) {
        return password != null && password.equals(passwords.get(user.get("id").getAsString()));
    }

    /** A new session token for the user; the answer is the user with its tokens. */
    public JsonObject signIn(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsString());
        JsonObject answer = user.deepCopy();
        answer.addProperty("authentication_token", token);
        JsonObject authToken = new JsonObject();
        authToken.addProperty("token", token);
        answer.add("auth_token", authToken);
        return answer;
    }

    /** The user as the API shows it, keeping the caller's token. */
    JsonObject userView(JsonObject user, Call call) {
        JsonObject answer = user.deepCopy();
        String authorization = call.header("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            JsonObject authToken = new JsonObject();
            authToken.addProperty("token", authorization.substring(7));
            answer.add("auth_token", authToken);
            answer.addProperty("authentication_token", authorization.substring(7));
        } else if (authorization != null && authorization.startsWith("Basic ")) {
            String decoded = new String(Base64.getUrlDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            answer.addProperty("authentication_token", decoded.replaceFirst(":X$", ""));
        }
        return answer;
    }

    void endSession(Call call) {
        String authorization = call.header("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            tokens.remove(authorization.substring(7));
        } else if (authorization != null && authorization.startsWith("Basic ")) {
            String decoded = new String(Base64.getUrlDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            tokens.remove(decoded.replaceFirst(":X$", ""));
        }
    }

    /** Ends every session of the user, as an expiry on the server does. */
    public void endSessions(JsonObject user) {
        tokens.values().removeIf(user.get("id").getAsString()::equals);
    }

    /** The receipt picture the user uploaded last and no check-in has used, or null. */
    String unusedReceiptPicture(JsonObject user) {
        return objectStore.takeReceiptPicture(user.get("id").getAsString());
    }

    /** The objects uploaded to the bucket, by key. */
    public Map<String, byte[]> uploads() {
        return objectStore.objects;
    }

    public JsonArray checkins(JsonObject user) {
        return list(checkins, user);
    }

    /** Whether an ordering token handed to the app is still unused. */
    public boolean orderingTokenOpen(String token) {
        return orderingTokens.containsKey(token);
    }

    public JsonArray news(JsonObject user) {
        return list(notifications, user);
    }

    public JsonArray offers(JsonObject user) {
        return list(rewards, user);
    }

    public JsonArray redemptions(JsonObject user) {
        return list(redemptions, user);
    }

    /**
     * The till checks the member in for a receipt (as the point of sale does when the member shows
     * the card): the check-in is recorded under a new transaction, whose id the till's push carries.
     */
    public String tillTransaction(JsonObject user, String receiptBarcode) {
        Reply reply = CheckinRoutes.checkIn(this, user, receiptBarcode, null);
        if (reply.status != 200) {
            throw new IllegalStateException(reply.body);
        }
        JsonObject transaction = new JsonObject();
        String id = "T" + ids.incrementAndGet();
        transaction.add("user_id", user.get("id"));
        JsonArray checkinList = new JsonArray();
        checkinList.add(JsonParser.parseString(reply.body));
        transaction.add("checkins", checkinList);
        transaction.add("redemptions", new JsonArray());
        transactions.put(id, transaction);
        return id;
    }

    /** Whether the user holds any live session. */
    public boolean hasSession(JsonObject user) {
        return tokens.containsValue(user.get("id").getAsString());
    }

    public JsonObject card() {
        return card;
    }

    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public void setMinimumAndroidVersion(int versionCode) {
        minimumAndroidVersion = versionCode;
    }

    // ---- helpers

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** A time as the API writes it: ISO 8601 in UTC with milliseconds. */
    static String time(long millis) {
        return timeFormat().format(new Date(millis));
    }

    static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a part that is not form data is skipped
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
