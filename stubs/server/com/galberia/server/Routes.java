// Replacement for the Galberia loyalty API (see ApiServer): the API paths and their rules.
package com.galberia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by joining its method and path into one key. Open routes (card config,
 * version check, sign-up, login, password reset, social sign-in) are answered first; every other
 * route gets a 401 when the call carries no user, and null when no case matches. Handlers read
 * form fields through the call and change the user JsonObjects kept in the server's shared maps,
 * then answer through ApiServer's json, error or text helpers. A token made by secureToken is
 * stored in orderingTokens and removed by the first orderingPage call that presents it, so each
 * token opens the page once. After sign-up, social sign-in and updates, any stored birthday is
 * rewritten as yyyy-MM-dd, or null when it cannot be read as a date.
 */
final class Routes {

    private Routes() {
    }

    static ApiServer.Reply dispatch(ApiServer server, ApiServer.Call call, String path) {
        String route = call.method + " " + path;
        switch (route) {
            case "GET cards":
                return cards(server);
            case "GET versions":
                return version(server, call);
            case "POST users/signup":
                return signUp(server, call);
            case "POST users/login":
                return login(server, call);
            case "POST users/forgot_password":
                return forgotPassword(server, call);
            case "POST users/connect_with_facebook":
                return connectFacebook(server, call);
            default:
                break;
        }
        if (call.user == null) {
            return ApiServer.error(401, "You need to sign in or sign up before continuing.");
        }
        switch (route) {
            case "GET users":
            case "GET users/session":
            case "POST users":
                return updateUser(server, call);
            case "PUT users":
                return updateUser(server, call);
            case "DELETE users/logout":
                server.endSession(call);
                return new ApiServer.Reply(200, "");
            case "GET users/balance":
                return ApiServer.json(200, balance(server, call.user));
            case "GET user_notifications":
                return ApiServer.json(200, newsAndRewards(server, call.user));
            case "POST secure_tokens":
                return secureToken(server, call);
            case "POST beacons":
            case "DELETE beacons":
                return beacon(server, call);
            default:
                return null;
        }
    }

    // ---- program config

    private static ApiServer.Reply cards(ApiServer server) {
        JsonArray cards = new JsonArray();
        cards.add(server.card);
        ApiServer.Reply reply = ApiServer.json(200, cards);
        if (server.minimumAndroidVersion > 0) {
            reply.header("x-max-android", String.valueOf(server.minimumAndroidVersion));
        }
        return reply;
    }

    private static ApiServer.Reply version(ApiServer server, ApiServer.Call call) {
        int version = 0;
        try {
            version = Integer.parseInt(call.query.get("version"));
        } catch (NumberFormatException e) {
            // an app that sends no version is treated as the oldest
        }
        JsonObject notes = new JsonObject();
        boolean force = version < server.minimumAndroidVersion;
        notes.addProperty("note", force
                ? "This version of the app is no longer supported. Please update to continue."
                : "A new version of the app is available.");
        notes.addProperty("force_upgrade", force);
        notes.addProperty("notification_style", "popup");
        return ApiServer.json(200, notes);
    }

    // ---- accounts

    private static ApiServer.Reply signUp(ApiServer server, ApiServer.Call call) {
        String email = call.param("user[email]");
        String password = call.param("user[password]");
        JsonObject errors = new JsonObject();
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("email", single("is invalid"));
        } else if (server.userByEmail(email) != null) {
            errors.add("email", single("has already been taken"));
        }
        if (password == null || password.length() < 6) {
            errors.add("password", single("is too short (minimum is 6 characters)"));
        }
        if (errors.size() > 0) {
            JsonObject answer = new JsonObject();
            answer.add("errors", errors);
            return ApiServer.json(422, answer);
        }
        JsonObject user = server.createUser(email, password, call.param("user[first_name]"), call.param("user[last_name]"));
        copy(call.form, "user[phone]", user, "phone");
        copy(call.form, "user[birthday]", user, "birthday");
        birthdayAsDate(user, false);
        copy(call.form, "user[gcm_token]", user, "gcm_token");
        if ("1".equals(call.param("user[marketing_email_subscription]"))) {
            user.addProperty("marketing_email_subscription", true);
        }
        return ApiServer.json(200, server.signIn(user));
    }

    private static ApiServer.Reply login(ApiServer server, ApiServer.Call call) {
        JsonObject user = server.userByEmail(String.valueOf(call.param("user[email]")));
        if (user == null || !server.passwordMatches(user, call.param("user[password]"))) {
            return ApiServer.error(422, "Incorrect email or password.");
        }
        copy(call.form, "user[gcm_token]", user, "gcm_token");
        return ApiServer.json(200, server.signIn(user));
    }

    private static ApiServer.Reply forgotPassword(ApiServer server, ApiServer.Call call) {
        String email = call.param("email");
        if (email == null || server.userByEmail(email) == null) {
            return ApiServer.error(404, "We could not find an account for that email address.");
        }
        return ApiServer.text(200, "You will receive an email with instructions on how to reset your password at " + email + ".");
    }

    private static ApiServer.Reply connectFacebook(ApiServer server, ApiServer.Call call) {
        String fbUid = call.param("fb_uid");
        String email = call.param("email");
        if (fbUid == null || fbUid.isEmpty() || call.param("access_token") == null) {
            return ApiServer.error(422, "Facebook account details are missing.");
        }
        JsonObject user = null;
        for (JsonObject candidate : server.users.values()) {
            if (candidate.has("fb_uid") && fbUid.equals(candidate.get("fb_uid").getAsString())) {
                user = candidate;
            }
        }
        if (user == null && email != null && !email.isEmpty()) {
            user = server.userByEmail(email);
        }
        boolean created = user == null;
        if (created) {
            user = server.createUser(email == null || email.isEmpty() ? fbUid + "@facebook.com" : email, null,
                    call.param("first_name"), call.param("last_name"));
            copy(call.form, "birthday", user, "birthday");
            birthdayAsDate(user, true);
        }
        user.addProperty("fb_uid", fbUid);
        copy(call.form, "gcm_token", user, "gcm_token");
        JsonObject answer = server.signIn(user);
        answer.addProperty("facebook_signup", created);
        return ApiServer.json(200, answer);
    }

    private static final Pattern RELATION = Pattern.compile("user_relations_attributes\\]?\\[(\\d+)\\]\\[(\\w+)\\]");

    /** Updates the user from a form or a JSON body and answers the user. */
    private static ApiServer.Reply updateUser(ApiServer server, ApiServer.Call call) {
        JsonObject user = call.user;
        if (!"GET".equals(call.method)) {
            Map<String, String> fields = call.form;
            String contentType = call.header("Content-Type");
            if (contentType != null && contentType.startsWith("application/json")) {
                JsonObject body = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    user.add(entry.getKey(), entry.getValue());
                }
                fields = java.util.Collections.emptyMap();
            }
            String inviteCode = fields.get("invite_code");
            if (inviteCode != null) {
                JsonObject referrer = null;
                for (JsonObject candidate : server.users.values()) {
                    if (candidate != user && inviteCode.equalsIgnoreCase(candidate.get("referral_code").getAsString())) {
                        referrer = candidate;
                    }
                }
                if (referrer == null) {
                    return ApiServer.json(422, single("Invite code is invalid."));
                }
                user.addProperty("invite_code", inviteCode.toUpperCase());
            }
            JsonObject relations = new JsonObject();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                Matcher relation = RELATION.matcher(field.getKey());
                if (relation.find()) {
                    if (!relations.has(relation.group(1))) {
                        relations.add(relation.group(1), new JsonObject());
                    }
                    relations.getAsJsonObject(relation.group(1)).addProperty(relation.group(2), field.getValue());
                } else if (!field.getKey().equals("invite_code") && !field.getKey().startsWith("user[")) {
                    String key = field.getKey();
                    if (key.equals("marketing_email_subscription") || key.equals("marketing_pn_subscription")
                            || key.equals("wants_menu_notifications")) {
                        user.addProperty(key, field.getValue().equals("1") || field.getValue().equalsIgnoreCase("true"));
                    } else {
                        user.addProperty(key, field.getValue());
                    }
                }
            }
            if (relations.size() > 0) {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> relation : relations.entrySet()) {
                    JsonObject kid = relation.getValue().getAsJsonObject();
                    if (!kid.has("id")) {
                        kid.addProperty("id", String.valueOf(server.ids.incrementAndGet()));
                    }
                    list.add(kid);
                }
                user.add("user_relations", list);
            }
            birthdayAsDate(user, false);
        }
        return ApiServer.json(200, server.userView(user, call));
    }

    /** The points card of the user: points toward the redemption mark and banked rewards. */
    static JsonObject balance(ApiServer server, JsonObject user) {
        JsonObject balance = new JsonObject();
        balance.addProperty("first_name", user.get("first_name").getAsString());
        balance.addProperty("last_name", user.get("last_name").getAsString());
        balance.addProperty("email", user.get("email").getAsString());
        balance.addProperty("points_balance", user.get("points_balance").getAsDouble());
        balance.addProperty("banked_rewards", user.get("banked_rewards").getAsDouble());
        balance.addProperty("total_point_credits", user.get("total_point_credits").getAsDouble());
        balance.addProperty("banked_reward_value", server.card.get("banked_reward_value").getAsInt());
        balance.addProperty("net_balance", user.get("banked_rewards").getAsDouble());
        return balance;
    }

    // ---- beacons

    /** The member walked into (POST) or out of (DELETE) range of one of the business's beacons. */
    private static ApiServer.Reply beacon(ApiServer server, ApiServer.Call call) {
        String uuid = call.param("beacon_uuid");
        if (uuid == null || !uuid.equalsIgnoreCase(server.card.get("beacon_uuid").getAsString())) {
            return ApiServer.json(422, single("Unknown beacon."));
        }
        JsonArray visits = call.user.has("beacon_visits") ? call.user.getAsJsonArray("beacon_visits") : new JsonArray();
        call.user.add("beacon_visits", visits);
        if (call.method.equals("POST")) {
            JsonObject visit = new JsonObject();
            visit.addProperty("beacon_major", call.param("beacon_major"));
            visit.addProperty("beacon_minor", call.param("beacon_minor"));
            visit.addProperty("entered_at", ApiServer.now());
            visits.add(visit);
        } else {
            for (JsonElement visit : visits) {
                if (!visit.getAsJsonObject().has("exited_at")) {
                    visit.getAsJsonObject().addProperty("exited_at", ApiServer.now());
                }
            }
        }
        return ApiServer.json(200, single("ok"));
    }

    // ---- online ordering

    /** A one-time token for the ordering site, handed over as a redirect to it. */
    private static ApiServer.Reply secureToken(ApiServer server, ApiServer.Call call) {
        if (!"ordering".equals(call.param("service"))) {
            return ApiServer.json(422, single("Unknown service."));
        }
        String token = java.util.UUID.randomUUID().toString();
        server.orderingTokens.put(token, call.user.get("id").getAsString());
        return new ApiServer.Reply(302, "").header("Location",
                server.data.get("ordering_url").getAsString() + "?source=galberia&security_token=" + token);
    }

    /** The ordering site's page, signed in with the token the app was given. */
    static ApiServer.Reply orderingPage(ApiServer server, ApiServer.Call call) {
        String userId = server.orderingTokens.remove(String.valueOf(call.query.get("autologin-secret-key")));
        JsonObject user = userId == null ? null : server.users.get(userId);
        String body = user == null ? "<h1>Please sign in to order.</h1>"
                : "<h1>Order online</h1><p>Ordering as " + user.get("first_name").getAsString() + ".</p>";
        return new ApiServer.Reply(user == null ? 401 : 200, body).header("Content-Type", "text/html; charset=utf-8");
    }

    // ---- news and offers

    /** The user's news and rewards, with the redeemables they refer to. */
    static JsonObject newsAndRewards(ApiServer server, JsonObject user) {
        RewardRoutes.birthdayReward(server, user);
        JsonObject answer = new JsonObject();
        answer.add("notifications", server.list(server.notifications, user));
        answer.add("rewards", server.list(server.rewards, user));
        answer.add("redeemables", server.data.get("offer_items"));
        answer.add("badges", new JsonArray());
        return answer;
    }

    // ---- helpers

    static JsonArray single(String message) {
        JsonArray array = new JsonArray();
        array.add(message);
        return array;
    }

    /**
     * Keeps the user's birthday as a date field does: year first when the first part has four
     * digits, else day/month/year (month/day/year as Facebook gives it when monthFirst), stored
     * as yyyy-MM-dd; empty, partial or not a date is null.
     */
    private static void birthdayAsDate(JsonObject user, boolean monthFirst) {
        if (!user.has("birthday") || user.get("birthday").isJsonNull()) {
            return;
        }
        String[] parts = user.get("birthday").getAsString().trim().split("[-/]");
        JsonElement date = JsonNull.INSTANCE;
        try {
            boolean yearFirst = parts[0].length() == 4;
            int month = monthFirst && !yearFirst ? 0 : 1;
            date = new JsonPrimitive(LocalDate.of(Integer.parseInt(parts[yearFirst ? 0 : 2]), Integer.parseInt(parts[month]),
                    Integer.parseInt(parts[yearFirst ? 2 : 1 - month])).toString());
        } catch (RuntimeException notADate) {
            // stays null
        }
        user.add("birthday", date);
    }

    static void copy(Map<String, String> form, String formKey, JsonObject target, String key) {
        String value = form.get(formKey);
        if (value != null) {
            target.addProperty(key, value);
        }
    }
}
