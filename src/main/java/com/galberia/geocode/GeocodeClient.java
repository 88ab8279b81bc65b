/*
 * Builds Google Geocoding request URLs for a free-text address and sends them as text requests on
 * one shared Volley queue. geocodeAddress first replaces the static address prefix with a string
 * resource. It then calls buildGeocodeUrl, which appends the encoded address, the sensor flag and
 * the key to that prefix.
 */
package com.galberia.geocode;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galberia.request.TextRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class GeocodeClient {
	
	private static String latLngUrlPrefix = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
	private static String addressUrlPrefix = "https://maps.googleapis.com/maps/api/geocode/json?address=";
	private static String sensorSuffix = "&sensor=false";
	private static String keySuffix = "&key=";
	private static RequestQueue requestQueue;
	
	/**
	 * Created lazily on first use from the application context, so the queue does not hold on to
	 * the caller's activity. Synchronized so concurrent first calls create only one queue.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context){
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}
			
	public static String buildGeocodeUrl(String address, String key){
		
		// address must be non-null; leading and trailing whitespace is dropped before encoding.
		address = address.trim();
		// Collapses whitespace runs, then turns each space into '+'. For example, " 1 Main   St "
		// becomes "1+Main+St". Other characters are URL-encoded as UTF-8.
		String formattedAddress;
		try {
			formattedAddress = URLEncoder.encode(address.replaceAll("\\s+", " "), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every JVM, so this is not expected in practice.
			throw new RuntimeException(e);
		}
		String url = addressUrlPrefix+formattedAddress+sensorSuffix+keySuffix+key;
		return url;
	}
	
    public static TextRequest geocodeAddress(Context context, String address, 
    		Response.Listener<String> responseListener, Response.ErrorListener errorListener, String key){
    	// Overwrites the shared static prefix, so later direct calls to buildGeocodeUrl also use
    	// the resource value.
    	addressUrlPrefix = context.getString(com.galberia.R.string.geocode_address_url);
    	String url = buildGeocodeUrl(address, key);
    	// One shared queue is reused across calls.
    	RequestQueue requestQueue = getRequestQueue(context);
    	Type type = new TypeToken<String>(){}.getType();
    	TextRequest request = new TextRequest(context, url, type, 
    			responseListener, errorListener, Request.Priority.HIGH);
    	requestQueue.add(request);
    	return request;
    }
}
