// Replacement for the Google Geocoding API that the store search calls (see ApiServer): the
// address is looked up in a small gazetteer of Florida places (server-data.json "places"), by
// place name or postal code, and answered in the Geocoding API's JSON shape.
package com.galberia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class Geocoder {

    static final String PATH = "/maps/api/geocode/json";

    private Geocoder() {
    }

    static ApiServer.Reply geocode(ApiServer server, ApiServer.Call call) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        String address = call.query.get("address");
        // Any non-empty key is accepted here, whereas the Google Geocoding API answers
        // REQUEST_DENIED for a key it does not recognize.
        if (call.query.get("key") == null || call.query.get("key").isEmpty()) {
            answer.addProperty("status", "REQUEST_DENIED");
        } else if (address == null || address.trim().isEmpty()) {
            answer.addProperty("status", "INVALID_REQUEST");
        } else {
            String query = address.toLowerCase(Locale.US);
            for (JsonElement element : server.data.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                // Unlike the real API, only a substring match on a gazetteer place's name or
                // postal code counts, so any other address gives ZERO_RESULTS.
                if (query.contains(place.get("name").getAsString().toLowerCase(Locale.US))
                        || query.contains(place.get("postal_code").getAsString())) {
                    results.add(result(place));
                }
            }
            answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        answer.add("results", results);
        return ApiServer.json(200, answer);
    }

    private static JsonObject result(JsonObject place) {
        JsonObject result = new JsonObject();
        JsonArray components = new JsonArray();
        for (String key : new String[]{"name", "state", "postal_code"}) {
            JsonObject component = new JsonObject();
            component.add("long_name", place.get(key));
            component.add("short_name", place.get(key));
            components.add(component);
        }
        result.add("address_components", components);
        result.addProperty("formatted_address", place.get("name").getAsString() + ", " + place.get("state").getAsString()
                + " " + place.get("postal_code").getAsString() + ", USA");
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        return result;
    }
}
