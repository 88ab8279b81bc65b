/*
 * Describes one game level as read by Gson (game, level, rewards, extra_punchhs, redeemable id,
 * kind) and offers static helpers that queue requests on the shared queue from RequestQueueHolder.
 * getGamingLevelInfo fetches the level list through a high-priority LevelRequest. The three score
 * helpers each queue a GameScoreRequest. They differ only in whether they pass a user id and an
 * extra_punchhs value or leave them null. Every request ends with the current time in milliseconds
 * as a string.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.GameScoreRequest;
import com.galberia.request.LevelRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class GamingLevel implements Serializable {

    private static final long serialVersionUID = -3295602057251900391L;

    public static void getGamingLevelInfo(Context context,
                                   Listener<List<GamingLevel>> listener,
                                   ErrorListener errorListener) {
        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();

        // The anonymous TypeToken keeps the element type, giving List<GamingLevel> at runtime
        // where a class literal could only give List.
        Type responseType = new TypeToken<List<GamingLevel>>() {
        }.getType();

        LevelRequest request = new LevelRequest(
                context,
                true,
                responseType,
                listener,
                errorListener,
                Request.Priority.HIGH,
                String.valueOf(System.currentTimeMillis())
        );
        volleyQueue.add(request);
    }

    /**
     * Sends the score with a null user id and no extra value; note the order here is pointsEarned,
     * then securityHash.
     */
    public static void gameAchievement(Context context, String pointsEarned,
                                       String securityHash, String gameType, Listener<String> listener,
                                       ErrorListener errorListener) {
        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();

        GameScoreRequest request = new GameScoreRequest(context, null,
                securityHash, pointsEarned, null, gameType, listener,
                errorListener, String.valueOf(System.currentTimeMillis()));

        volleyQueue.add(request);
    }

    /**
     * Like the six-argument gameAchievement, but forwards extraPunchhs in place of null.
     */
    public static void gameAchievementRequest(Context context,
                                              String points_earned, String securityHash, String extraPunchhs,
                                              String gameType, Listener<String> listener,
                                              ErrorListener errorListener) {
        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();

        GameScoreRequest request = new GameScoreRequest(context, null,
                securityHash, points_earned, extraPunchhs, gameType, listener,
                errorListener,
                String.valueOf(System.currentTimeMillis()));

        volleyQueue.add(request);
    }

    /**
     * Differs from the six-argument gameAchievement by count alone. Here userId comes first and
     * secHash precedes pointsEarned, the reverse of that overload, and all are Strings, so swapped
     * arguments compile without error.
     */
    public static void gameAchievement(Context context, String userId,
                                       String secHash, String pointsEarned, String gameType,
                                       Listener<String> listener, ErrorListener errorListener) {
        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();

        GameScoreRequest request = new GameScoreRequest(context, userId,
                secHash, pointsEarned, null, gameType, listener, errorListener,
                String.valueOf(System.currentTimeMillis()));

        volleyQueue.add(request);
    }

    @SerializedName("game")
    private String game;

    /**
     * level and rewards are kept as strings, not numbers.
     */
    @SerializedName("level")
    private String level;

    @SerializedName("rewards")
    private String rewards;

    /**
     * The JSON key extra_punchhs fills extraGalberia.
     */
    @SerializedName("extra_punchhs")
    private String extraGalberia;

    /**
     * Public as well as behind accessors, so writes through either path reach the same field. An
     * absent redeemable_id leaves 0.
     */
    @SerializedName("redeemable_id")
    public int redeemableId;

    @SerializedName("kind")
    public String kind;

    /**
     * Gson uses this no-arg constructor when building levels from JSON.
     */
    public GamingLevel() {
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRewards() {
        return rewards;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getExtraGalberia() {
        return extraGalberia;
    }

    public void setExtraGalberia(String extraGalberia) {
        this.extraGalberia = extraGalberia;
    }

    public int getRedeemableId() {
        return redeemableId;
    }

    public void setRedeemableId(int redeemableId) {
        this.redeemableId = redeemableId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

}
