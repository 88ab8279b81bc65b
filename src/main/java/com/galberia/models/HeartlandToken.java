/*
 * Sends card details out to get a token and models the token reply. getHeartlandToken wraps the
 * card fields from convertCardToJson in a JSON body that also sets object to token and token_type
 * to supt. It then queues the body as an AuthenticatedJsonRequest, and the JSON reply goes to the
 * listener. Unlike the other request helpers, it uses its own lazily built Volley queue instead of
 * RequestQueueHolder. The instance fields, including the nested HeartlandCard, describe a token
 * reply for Gson.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.Volley;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.request.AuthenticatedJsonRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartlandToken implements Serializable {
    /**
     * JSON key names used when building the request body.
     */
    private static final String Param_CARD = "card";
    private static final String Param_OBJECT = "object";
    private static final String Param_TOKEN_TYPE = "token_type";
    private static final String Param_CARD_NUMBER = "number";
    private static final String Param_CARD_EXP_MONTH = "exp_month";
    private static final String Param_CARD_EXP_YEAR = "exp_year";
    private static final String Param_CARD_CVC = "cvc";

    /**
     * Created once and reused; guarded by the synchronized getter below.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Synchronized so two threads can't each build a queue; the application context keeps the
     * queue from holding on to an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    @Expose
    @SerializedName("object")
    private String object;

    @Expose
    @SerializedName("token_value")
    private String tokenValue;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    @Expose
    @SerializedName("token_expire")
    private String tokenExpire;

    @Expose
    @SerializedName("card")
    private HeartlandCard card;

    /**
     * Values are sent exactly as passed, as strings, so a month of 07 keeps its leading zero.
     * JSONException is declared by org.json's put and would be thrown before anything is queued.
     */
    public static AuthenticatedJsonRequest getHeartlandToken( Context context,
                                                              String cardNumber,
                                                              String monthString,
                                                              String yearString,
                                                              String cscString,
                                                              Listener<JSONObject> listener,
                                                              ErrorListener errorListener) throws JSONException {

        // All calls share one RequestQueue built from the application context.
        RequestQueue volleyQueue = getRequestQueue(context);
        // JSONObject is not generic, so this TypeToken gives the same Type as JSONObject.class.
        Type responseType = new TypeToken<JSONObject>() {}.getType();

        /* prepare parameters*/
        JSONObject jsonObject = new JSONObject();

        /* prepare card json and add it to jsonObject */
        JSONObject jsonObjectCard = HeartlandToken.convertCardToJson(cardNumber,
                monthString, yearString,
                cscString);

        /* add jsonObjectCard to jsonObject*/
        jsonObject.put(Param_CARD, jsonObjectCard);

        /* add object to jsonObject*/
        jsonObject.put(Param_OBJECT, "token");

        /* add token type to jsonObject*/
        jsonObject.put(Param_TOKEN_TYPE, "supt");

        /* sending json string*/
        AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(jsonObject,
                responseType, listener, errorListener);
        volleyQueue.add(request);

        // Returning the request lets the caller cancel it.
        return request;
    }

    /**
     * Builds a card object with number, exp_month, exp_year and cvc keys from the four strings. A
     * null argument leaves its key out, because org.json's put with a null value removes the
     * mapping.
     */
    public static JSONObject convertCardToJson(String cardNumber,
                                         String monthString,
                                         String yearString,
                                         String cscString) throws JSONException {

        /*preparing card object while converting JSONObject*/
        JSONObject jsonObjectCard = new JSONObject();

        //add card number
        jsonObjectCard.put(Param_CARD_NUMBER, cardNumber);

        //add card month
        jsonObjectCard.put(Param_CARD_EXP_MONTH, monthString);

        //add card year
        jsonObjectCard.put(Param_CARD_EXP_YEAR, yearString);

        //add card CVC
        jsonObjectCard.put(Param_CARD_CVC, cscString);

        return jsonObjectCard;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public HeartlandCard getCard() {
        return card;
    }

    public void setCard(HeartlandCard card) {
        this.card = card;
    }

    /**
     * A non-static inner class, so each card belongs to an enclosing HeartlandToken; it maps only
     * the number key of the reply's card object.
     */
    public class HeartlandCard implements Serializable {
        @Expose
        @SerializedName("number")
        private String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
