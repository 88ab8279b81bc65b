// Replacement for the Galberia loyalty API (see ApiServer): news and offers, their read marks and
// deletion, promo codes, donations of offers to social causes, and redemptions of banked rewards
// and of offers. A redemption answers a tracking code that stays valid for the card's
// redemption_expiry minutes; a user holds one live code at a time, and cancelling it gives the
// value back.
package com.galberia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class RewardRoutes {

    private RewardRoutes() {
    }

    static ApiServer.Reply dispatch(ApiServer server, ApiServer.Call call, String path) {
        switch (call.method + " " + path) {
            case "PUT user_notifications":
                return markRead(server, call);
            case "POST coupons":
                return applyCoupon(server, call);
            case "GET social_causes":
                return ApiServer.json(200, server.data.get("social_causes"));
            case "POST social_causes":
                return donate(server, call);
            default:
                break;
        }
        if (call.method.equals("DELETE") && path.startsWith("user_notifications/")) {
            JsonArray news = server.list(server.notifications, call.user);
            return take(news, path.substring("user_notifications/".length())) == null
                    ? ApiServer.json(404, Routes.single("News not found.")) : new ApiServer.Reply(200, "");
        }
        if (call.method.equals("POST") && path.equals("redemptions")) {
            return redeem(server, call);
        }
        if (call.method.equals("DELETE") && path.startsWith("redemptions/")) {
            return cancel(server, call.user, path.substring("redemptions/".length()));
        }
        return null;
    }

    /** Gives a new member the program's welcome news and offers, dated from now. */
    static void welcome(ApiServer server, JsonObject user) {
        JsonObject welcome = server.data.getAsJsonObject("welcome");
        for (JsonElement news : welcome.getAsJsonArray("notifications")) {
            JsonObject item = news.getAsJsonObject().deepCopy();
            item.addProperty("id", String.valueOf(server.ids.incrementAndGet()));
            item.addProperty("created_at", ApiServer.now());
            server.list(server.notifications, user).add(item);
        }
        for (JsonElement offer : welcome.getAsJsonArray("rewards")) {
            server.list(server.rewards, user).add(offer(server, offer.getAsJsonObject()));
        }
    }

    /** In the user's birthday month the birthday reward is added, once a year. */
    static void birthdayReward(ApiServer server, JsonObject user) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        String month = String.format(Locale.US, "-%02d-", today.get(java.util.Calendar.MONTH) + 1);
        String year = String.valueOf(today.get(java.util.Calendar.YEAR));
        if (user.has("birthday") && !user.get("birthday").isJsonNull() && user.get("birthday").getAsString().contains(month)
                && !(user.has("birthday_reward_year") && user.get("birthday_reward_year").getAsString().equals(year))) {
            user.addProperty("birthday_reward_year", year);
            server.list(server.rewards, user).add(offer(server, server.data.getAsJsonObject("birthday_reward")));
        }
    }

    /** A reward for the user from a template whose "days" says how long it stays valid. */
    private static JsonObject offer(ApiServer server, JsonObject template) {
        JsonObject reward = template.deepCopy();
        long days = reward.remove("days").getAsLong();
        reward.addProperty("id", server.ids.incrementAndGet());
        reward.addProperty("created_at", ApiServer.now());
        reward.addProperty("expiring_at", ApiServer.time(System.currentTimeMillis() + days * 86400000L));
        return reward;
    }

    /** Marks news items (comma-separated ids) or one reward read, with how it was read. */
    private static ApiServer.Reply markRead(ApiServer server, ApiServer.Call call) {
        String ids = call.param("notification_ids") != null ? call.param("notification_ids") : call.param("reward_id");
        JsonArray items = server.list(call.param("notification_ids") != null ? server.notifications : server.rewards, call.user);
        if (ids == null || call.param("event_type") == null) {
            return ApiServer.json(422, Routes.single("Nothing to mark read."));
        }
        for (String id : ids.split(",")) {
            for (JsonElement item : items) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                    item.getAsJsonObject().addProperty("read_at", ApiServer.now());
                    item.getAsJsonObject().addProperty("read_via", call.param("event_type"));
                }
            }
        }
        return new ApiServer.Reply(200, "");
    }

    /** A promo code adds its offer once per user. */
    private static ApiServer.Reply applyCoupon(ApiServer server, ApiServer.Call call) {
        String code = call.param("code") == null ? "" : call.param("code").trim().toUpperCase(Locale.US);
        JsonObject coupon = server.data.getAsJsonObject("coupons").getAsJsonObject(code);
        if (coupon == null) {
            return ApiServer.json(422, Routes.single("This promo code is not valid."));
        }
        JsonArray used = call.user.has("coupons") ? call.user.getAsJsonArray("coupons") : new JsonArray();
        if (used.contains(new com.google.gson.JsonPrimitive(code))) {
            return ApiServer.json(422, Routes.single("You have already used this promo code."));
        }
        used.add(code);
        call.user.add("coupons", used);
        JsonObject reward = offer(server, coupon);
        server.list(server.rewards, call.user).add(reward);
        return ApiServer.json(200, Routes.single(reward.get("name").getAsString() + " was added to your offers."));
    }

    /** Gives one of the user's offers to a social cause; the offer leaves the user's list. */
    private static ApiServer.Reply donate(ApiServer server, ApiServer.Call call) {
        JsonObject cause = null;
        for (JsonElement candidate : server.data.getAsJsonArray("social_causes")) {
            if (candidate.getAsJsonObject().get("id").getAsString().equals(call.param("social_cause_id"))) {
                cause = candidate.getAsJsonObject();
            }
        }
        if (cause == null || !"reward".equals(call.param("donation_type"))) {
            return ApiServer.json(422, Routes.single("This cause is not available."));
        }
        JsonObject reward = take(server.list(server.rewards, call.user), call.param("item_to_donate"));
        if (reward == null) {
            return ApiServer.json(422, Routes.single("This offer is no longer available."));
        }
        server.list(server.donations, call.user).add(reward);
        return ApiServer.json(200, Routes.single("Thank you! Your " + reward.get("name").getAsString()
                + " was donated to " + cause.get("name").getAsString() + "."));
    }

    private static ApiServer.Reply redeem(ApiServer server, ApiServer.Call call) {
        JsonArray redemptions = server.list(server.redemptions, call.user);
        for (JsonElement redemption : redemptions) {
            if (live(redemption.getAsJsonObject())) {
                return ApiServer.json(406, Routes.single("You already have a redemption code. Use or cancel it first."));
            }
        }
        JsonObject redemption = new JsonObject();
        String rewardId = call.param("reward_id");
        if (rewardId != null) {
            JsonObject reward = take(server.list(server.rewards, call.user), rewardId);
            if (reward == null) {
                return ApiServer.json(422, Routes.single("This offer is no longer available."));
            }
            redemption.add("reward", reward);
            redemption.add("redeemed_item", reward.get("name"));
            redemption.add("redeemed_points", reward.get("discount_amount"));
        } else {
            double amount = call.param("redeemed_points") == null ? 0 : Double.parseDouble(call.param("redeemed_points"));
            double banked = call.user.get("banked_rewards").getAsDouble();
            if (amount <= 0 || amount > banked) {
                return ApiServer.json(422, Routes.single("You do not have enough banked rewards."));
            }
            call.user.addProperty("banked_rewards", banked - amount);
            redemption.addProperty("redeemed_points", amount);
            redemption.addProperty("redeemed_item", "$" + amount + " reward");
        }
        int minutes = server.card.get("redemption_expiry").getAsInt();
        redemption.addProperty("id", String.valueOf(server.ids.incrementAndGet()));
        redemption.addProperty("internal_tracking_code", String.format(Locale.US, "%06d", (int) (Math.random() * 1000000)));
        redemption.addProperty("created_at", ApiServer.now());
        redemption.addProperty("expiring_on", ApiServer.time(System.currentTimeMillis() + minutes * 60000L));
        redemption.addProperty("redemption_expiry", minutes);
        redemption.addProperty("code_status", "active");
        redemptions.add(redemption);
        return ApiServer.json(200, redemption);
    }

    private static ApiServer.Reply cancel(ApiServer server, JsonObject user, String id) {
        for (JsonElement element : server.list(server.redemptions, user)) {
            JsonObject redemption = element.getAsJsonObject();
            if (redemption.get("id").getAsString().equals(id) && live(redemption)) {
                redemption.addProperty("code_status", "cancelled");
                if (redemption.has("reward")) {
                    server.list(server.rewards, user).add(redemption.get("reward"));
                } else {
                    user.addProperty("banked_rewards", user.get("banked_rewards").getAsDouble()
                            + redemption.get("redeemed_points").getAsDouble());
                }
                return new ApiServer.Reply(200, "");
            }
        }
        return ApiServer.json(422, Routes.single("This code cannot be cancelled."));
    }

    /** A code that is neither cancelled nor expired. */
    static boolean live(JsonObject redemption) {
        if (!"active".equals(redemption.get("code_status").getAsString())) {
            return false;
        }
        try {
            return ApiServer.timeFormat().parse(redemption.get("expiring_on").getAsString()).getTime() > System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** Removes the reward with the id from the list and answers it, or null. */
    static JsonObject take(JsonArray rewards, String rewardId) {
        for (int i = 0; i < rewards.size(); i++) {
            if (rewards.get(i).getAsJsonObject().get("id").getAsString().equals(rewardId)) {
                return rewards.remove(i).getAsJsonObject();
            }
        }
        return null;
    }
}
