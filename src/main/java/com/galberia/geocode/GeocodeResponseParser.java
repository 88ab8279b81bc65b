/*
 * Turns a geocoding JSON body into a GeocodeResponse by walking the results, then each result's
 * address components, formatted address and geometry location. Each field is read only if its key
 * is present, so missing keys leave the defaults of GeocodeResult and AddressComponent in place. A
 * JSON error abandons the rest of parsing and returns the object with whatever was set before it.
 */
package com.galberia.geocode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galberia.app.GalberiaApplication;

public class GeocodeResponseParser {

    public static GeocodeResponse parse(String response){
        GeocodeResponse geocodeResponse = new GeocodeResponse();
        // A null body yields an empty response with null status and results.
        if(response != null) {
            try {
            	JSONObject jsonResponse = new JSONObject(response);
            	if(jsonResponse.has("results")){
            		ArrayList<GeocodeResult> geocodeResults = new ArrayList<GeocodeResult>();
            		JSONArray jsonResults = jsonResponse.getJSONArray("results");
            		for(int i=0; i < jsonResults.length(); i++){
            			GeocodeResult geocodeResult = new GeocodeResult();
            			JSONObject jsonResult = jsonResults.getJSONObject(i);
            			ArrayList<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
            			if(jsonResult.has("address_components")){
            				JSONArray jsonComponents = jsonResult.getJSONArray("address_components");
            				for(int j =0; j<jsonComponents.length(); j++){
            					AddressComponent addressComponent = new AddressComponent();
            					if(jsonComponents.getJSONObject(j).has("long_name"))
            						addressComponent.setLongName(jsonComponents.getJSONObject(j).getString("long_name"));
            					if(jsonComponents.getJSONObject(j).has("short_name"))
            						addressComponent.setShortName(jsonComponents.getJSONObject(j).getString("short_name"));
            					addressComponents.add(addressComponent);
            				}
            			}
            			// Set for every result, so one without address_components gets an empty
            			// list rather than null.
            			geocodeResult.setAddressComponents(addressComponents);
            			if(jsonResult.has("formatted_address"))
            				geocodeResult.setFormattedAddress(jsonResult.getString("formatted_address"));
            			if(jsonResult.has("geometry")){
            				JSONObject jsonGeometry = jsonResult.getJSONObject("geometry");
            				if(jsonGeometry.has("location")){
            					JSONObject jsonLocation = jsonGeometry.getJSONObject("location");
            					if(jsonLocation.has("lat"))
            						geocodeResult.setLatitude(Double.parseDouble(jsonLocation.getString("lat")));
            					if(jsonLocation.has("lng"))
            						geocodeResult.setLongitude(Double.parseDouble(jsonLocation.getString("lng")));
            				}
            			}
            			geocodeResults.add(geocodeResult);
            		}
            		// Set only after every result has parsed, so an error mid-loop leaves results
            		// null.
            		geocodeResponse.setResults(geocodeResults);
            	}
            	if(jsonResponse.has("status"))
                	geocodeResponse.setStatus(jsonResponse.getString("status"));
            } catch (JSONException e) {
            	// Stack traces are printed only in non-release builds.
            	if(!GalberiaApplication.getAppliation().isRelease()){
            		e.printStackTrace();
            	}
            }
        }
        return geocodeResponse;
    }
}
