// Replacement for the Galberia loyalty API (see ApiServer): redemptions of banked rewards and of
// offers. A redemption answers a tracking code that stays valid for the card's redemption_expiry
// minutes; a user holds one live code at a time, and cancelling it gives the value back.
package com.galberia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class RewardRoutes {

    private RewardRoutes() {
    }

    static ApiServer.Reply dispatch(ApiServer server, ApiServer.Call call, String path) {
        if (call.method.equals("POST") && path.equals("redemptions")) {
            return redeem(server, call);
        }
        if (call.method.equals("DELETE") && path.startsWith("redemptions/")) {
            return cancel(server, call.user, path.substring("redemptions/".length()));
        }
        return null;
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
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        redemption.addProperty("id", String.valueOf(server.ids.incrementAndGet()));
        redemption.addProperty("internal_tracking_code", String.format(Locale.US, "%06d", (int) (Math.random() * 1000000)));
        redemption.addProperty("created_at", ApiServer.now());
        redemption.addProperty("expiring_on", format.format(new Date(System.currentTimeMillis() + minutes * 60000L)));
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
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            return format.parse(redemption.get("expiring_on").getAsString()).getTime() > System.currentTimeMillis();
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
