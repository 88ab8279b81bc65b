package com.galberia.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all the helper functions for Parsing JSON Responses
 */
public class JsonParser {

    /**
     * This method accepts String and returns a User object in case of response comes as success and user details along with token/session details else returns null
     *
     * @param json
     * @return
     */
    public static User parseUser(String json) {
        // Gson gives null for empty input, and any parse exception also leaves user null, so
        // callers must handle a null result.
        User user = null;
        try {
            user = new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            if (user != null) {
                user.setCreationStatus(false);
            }
        }
        return user;
    }

    /**
     * This method accepts String and returns ArrayList of User object in case of response comes as success and user details along with token/session details else returns null
     *
     * @param json
     * @return ArrayList<User>
     */
    public static ArrayList<User> parseUserList(String json) {
        try {
            Type listType = new TypeToken<ArrayList<User>>() {
            }.getType();
            // Malformed JSON returns null instead of throwing, and nothing is logged on this path.
            ArrayList<User> userList = new Gson().fromJson(json, listType);
            return userList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Extracts error message field from server API reponse to show on notification/screen
     *
     * @param json
     * @return
     */
    public static String extractError(String json) {
        String modifiedError = "", errorKey = null;
        try {
            if(json!=null)
            {
                JSONObject obj = new JSONObject(json);
                // A top-level "error" key wins over "errors", and with neither key the result is
                // null. Input that is not a JSON object comes back unchanged from the catch below,
                // and null input is returned as null.
                if (obj.has("error")) {
                    modifiedError = obj.getString("error");
                    obj = null;
                } else if (obj.has("errors")) {
                    obj = obj.getJSONObject("errors");

                    @SuppressWarnings("unchecked")
                    Iterator<String> it = obj.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        // Each value is the raw string of that field's entry, such as ["is
                        // taken"], cut down to its last quoted text.
                        errorKey = extractQuotedValue(obj.getString(key));
                        // Each pair is put in front, so fields come out in reverse of key order.
                        // For example, a→x then b→y builds "b y, a x, ".
                        modifiedError = key + " " + errorKey + ", " + modifiedError;
                    }

                    // This drops the trailing ", " left by the last pair, so the example above
                    // gives "b y, a x".
                    if (modifiedError.length() >= 2) {
                        modifiedError = modifiedError.substring(0, modifiedError.length() - 2);
                    }
                    obj = null;
                } else {
                    obj = null;
                    modifiedError = null;
                }
            }
            else
            {
                modifiedError = json;
            }

        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            modifiedError = json;
        }

        return modifiedError;
    }

    /**
     * Extract content inside double quotes from the passed message from server API reponse to show on notification/screen
     *
     * @param message
     * @return
     */
    public static String extractQuotedValue(String message) {
        // The last quoted substring is returned, or null when there is none. For example,
        // ["a","b"] gives "b".
        Pattern regex = Pattern.compile("\"([^\"]*)\"");
        Matcher matcher = regex.matcher(message);
        String match = null;
        while (matcher.find()) {
            match = matcher.group(1);
        }
        return match;
    }

    /**
     * This method accepts String and returns ArrayList of Checkin Details object
     *
     * @param json
     * @return ArrayList<CheckinDetails>
     */
    public static ArrayList<CheckinDetails> parseCheckins(String json) {
        try {
            Type listType = new TypeToken<ArrayList<CheckinDetails>>() {
            }.getType();
            ArrayList<CheckinDetails> checkinList = new Gson().fromJson(json, listType);
            // The list comes back in reverse of the JSON array order. When Gson gives null for
            // empty input, reverse throws and null is returned.
            Collections.reverse(checkinList);
            return checkinList;
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * This method converts the delivery Coordinates string in the object to ArrayList<LatLong> object
     *
     * @param businessLocations
     * @return
     */
    public static ArrayList<BusinessLocation> parsePolygonLocations(ArrayList<BusinessLocation> businessLocations) {
        try {
            for (int i = 0; i < businessLocations.size(); i++) {
                // A new list is made for each location, so points never carry over between
                // locations.
                ArrayList<BusinessLocation.LatLong> polygonArray = new ArrayList<BusinessLocation.LatLong>();
                if (businessLocations.get(i) != null && businessLocations.get(i).getLocationExtra() != null && businessLocations.get(i).getLocationExtra().getDeliveryCoordinates() != null) {
                    String deliveryCoordinates = businessLocations.get(i).getLocationExtra().getDeliveryCoordinates();
                    if (deliveryCoordinates != null && deliveryCoordinates.length() > 0) {
                        // The expected format is lat:lng pairs separated by commas. For example,
                        // "12.5:-3.25,13:4" gives two points, (12.5, -3.25) and (13, 4).
                        try {
                        String[] coordinates = deliveryCoordinates.split(",");
                        for (int j = 0; j < coordinates.length; j++) {
                            String[] coordinate = coordinates[j].split(":");
                            // LatLong is an inner class, so each point must be created from its
                            // enclosing location.
                            BusinessLocation.LatLong latLong = businessLocations.get(i).new LatLong();
                            latLong.setLatitude(Double.parseDouble(coordinate[0]));
                            latLong.setLongitude(Double.parseDouble(coordinate[1]));
                            polygonArray.add(latLong);
                        }
                        // The polygon is set only after every pair parses. A bad pair leaves
                        // only this location without a polygon, and later locations are still
                        // parsed. The list passed in is changed in place and returned.
                        businessLocations.get(i).getLocationExtra().setPolygonArray(polygonArray);
                        } catch (Exception e) {
                            if (!GalberiaApplication.getAppliation().isRelease()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return businessLocations;
    }

}
