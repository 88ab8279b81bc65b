// Replacement for the Galberia loyalty API (see ApiServer): check-ins and their feedback.
// A receipt is recognised by the barcode the till printed on it (the server's receipt list in
// server-data.json) or, for stores that validate by photo, by the receipt picture the app uploaded
// to the object store just before. Each whole dollar earns a point; every redemption mark of points
// is banked as a reward of the card's banked reward value.
package com.galberia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CheckinRoutes {

    private CheckinRoutes() {
    }

    static ApiServer.Reply dispatch(ApiServer server, ApiServer.Call call, String path) {
        switch (call.method + " " + path) {
            case "POST checkins":
                return checkIn(server, call.user, call.param("bar_code"), call.param("receipt_amount"));
            case "GET users/account_history":
                return ApiServer.json(200, history(server, call.user));
            case "GET checkins":
                return ApiServer.json(200, server.list(server.checkins, call.user));
            case "POST feedbacks":
                return createFeedback(server, call);
            default:
                break;
        }
        if (call.method.equals("GET") && path.startsWith("transactions/")) {
            JsonObject transaction = server.transactions.get(path.substring("transactions/".length()));
            return transaction == null || !transaction.get("user_id").equals(call.user.get("id"))
                    ? ApiServer.json(404, Routes.single("Transaction not found.")) : ApiServer.json(200, transaction);
        }
        if (call.method.equals("PUT") && path.startsWith("feedbacks/")) {
            return updateFeedback(server, call);
        }
        return null;
    }

    static ApiServer.Reply checkIn(ApiServer server, JsonObject user, String barcode, String enteredAmount) {
        JsonObject checkin = new JsonObject();
        int points;
        String picture = server.unusedReceiptPicture(user);
        if (picture != null) {
            points = 0;
            checkin.addProperty("receipt_picture_url", picture);
            checkin.addProperty("status", "pending");
            checkin.addProperty("pending_refresh", true);
        } else if (barcode == null || barcode.isEmpty()) {
            return ApiServer.text(406, "Please take a picture of your receipt to check in.");
        } else {
            JsonObject receipt = receipt(server, barcode);
            if (receipt == null) {
                return ApiServer.text(406, "We could not recognise this barcode. Please type the number printed under it.");
            }
            if (server.usedBarcodes.contains(digits(barcode))) {
                return ApiServer.json(422, Routes.single("This receipt has already been used to check in."));
            }
            String amount = receipt.has("amount") ? receipt.get("amount").getAsString() : enteredAmount;
            if (amount == null || amount.isEmpty()) {
                return ApiServer.json(412, Routes.single("Please enter the amount on your receipt."));
            }
            points = (int) Double.parseDouble(amount);
            server.usedBarcodes.add(digits(barcode));
            checkin.add("location_id", receipt.get("location_id"));
            checkin.addProperty("location_name", locationName(server, receipt.get("location_id").getAsInt()));
            checkin.addProperty("status", "approved");
        }
        JsonArray history = server.list(server.checkins, user);
        checkin.addProperty("id", String.valueOf(server.ids.incrementAndGet()));
        checkin.addProperty("created_at", ApiServer.now());
        checkin.addProperty("points_earned", points);
        checkin.addProperty("first_galberia_at_business", history.size() == 0);
        checkin.addProperty("allows_rating", true);
        checkin.addProperty("max_rating", 5);
        checkin.addProperty("survey_url", server.data.get("survey_url").getAsString());
        credit(server, user, points);
        history.add(checkin);
        return ApiServer.json(200, checkin);
    }

    /** The user's check-ins and redemptions, newest first; a live code can be opened again. */
    private static JsonArray history(ApiServer server, JsonObject user) {
        java.util.List<JsonObject> events = new java.util.ArrayList<>();
        for (JsonElement element : server.list(server.checkins, user)) {
            JsonObject checkin = element.getAsJsonObject();
            JsonObject event = new JsonObject();
            event.addProperty("event_name", "Checkin");
            event.addProperty("title", checkin.has("location_name") ? checkin.get("location_name").getAsString() : "Receipt picture");
            event.add("date", checkin.get("created_at"));
            event.addProperty("event_value", "+" + checkin.get("points_earned").getAsInt() + " points");
            event.add("pending_refresh", checkin.has("pending_refresh") ? checkin.get("pending_refresh") : new com.google.gson.JsonPrimitive(false));
            events.add(event);
        }
        for (JsonElement element : server.list(server.redemptions, user)) {
            JsonObject redemption = element.getAsJsonObject();
            JsonObject event = new JsonObject();
            event.addProperty("event_name", "Redemption");
            event.add("title", redemption.get("redeemed_item"));
            event.add("date", redemption.get("created_at"));
            event.addProperty("event_value", redemption.get("code_status").getAsString());
            if (RewardRoutes.live(redemption)) {
                event.add("event_details", redemption);
            }
            events.add(event);
        }
        events.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        JsonArray answer = new JsonArray();
        events.forEach(answer::add);
        return answer;
    }

    /** Adds the points; each full redemption mark becomes a banked reward. */
    static void credit(ApiServer server, JsonObject user, int points) {
        int mark = server.card.get("redemption_mark").getAsInt();
        int balance = user.get("points_balance").getAsInt() + points;
        double banked = user.get("banked_rewards").getAsDouble();
        while (balance >= mark) {
            balance -= mark;
            banked += server.card.get("banked_reward_value").getAsDouble();
        }
        user.addProperty("points_balance", balance);
        user.addProperty("banked_rewards", banked);
        user.addProperty("total_point_credits", user.get("total_point_credits").getAsInt() + points);
    }

    /** The receipt with this barcode; leading zeros do not count, as scanners pad short codes. */
    private static JsonObject receipt(ApiServer server, String barcode) {
        for (JsonElement receipt : server.data.getAsJsonArray("receipts")) {
            if (digits(barcode).equals(digits(receipt.getAsJsonObject().get("bar_code").getAsString()))) {
                return receipt.getAsJsonObject();
            }
        }
        return null;
    }

    private static String digits(String barcode) {
        return barcode.replaceFirst("^0+", "");
    }

    private static String locationName(ApiServer server, int locationId) {
        for (JsonElement location : server.card.getAsJsonArray("locations")) {
            if (location.getAsJsonObject().get("id").getAsInt() == locationId) {
                return location.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    private static JsonObject ownCheckin(ApiServer server, JsonObject user, String checkinId) {
        for (JsonElement checkin : server.list(server.checkins, user)) {
            if (checkin.getAsJsonObject().get("id").getAsString().equals(checkinId)) {
                return checkin.getAsJsonObject();
            }
        }
        return null;
    }

    /** A comment, rating and media on one of the user's check-ins; the values come in the query. */
    private static ApiServer.Reply createFeedback(ApiServer server, ApiServer.Call call) {
        JsonObject checkin = ownCheckin(server, call.user, call.query.get("checkin_id"));
        if (checkin == null) {
            return ApiServer.json(422, Routes.single("Check-in not found."));
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", String.valueOf(server.ids.incrementAndGet()));
        feedback.addProperty("checkin_id", checkin.get("id").getAsString());
        for (String key : new String[]{"message", "republishable", "rating", "photo_url", "video_url", "fb_id"}) {
            Routes.copy(call.query, key, feedback, key);
        }
        checkin.add("feedback", feedback);
        return ApiServer.json(200, feedback);
    }

    /** Attaches an uploaded photo or video to the check-in's feedback. */
    private static ApiServer.Reply updateFeedback(ApiServer server, ApiServer.Call call) {
        JsonObject checkin = ownCheckin(server, call.user, call.query.get("checkin_id"));
        if (checkin == null || !checkin.has("feedback")) {
            return ApiServer.json(422, Routes.single("Feedback not found."));
        }
        JsonObject feedback = checkin.getAsJsonObject("feedback");
        Routes.copy(call.query, "photo_url", feedback, "photo_url");
        Routes.copy(call.query, "video_url", feedback, "video_url");
        return ApiServer.json(200, feedback);
    }
}
