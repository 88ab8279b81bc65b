/*
 * Builds the single Volley request queue whose HTTPS connections use TrustKit's pinning socket
 * factory for the base API host. init must run after ApiConfig has loaded, and getRequestQueue
 * throws if init never ran or the base URL could not be parsed.
 */
package com.galberia.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.galberia.api.ApiConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class RequestQueueHolder {

    private static RequestQueue requestQueue;

    static void init(Context context) {

        requestQueue = createRequestQueue(context);
    }

    private static RequestQueue createRequestQueue(Context context) {

        // TrustKit must be initialized from the network security configuration before getInstance
        // is called below.
        com.datatheorem.android.trustkit.TrustKit.initializeWithNetworkSecurityConfiguration(context);
        try {
            URL apiUrl = new URL(ApiConfig.getBaseApiUrl());
            String hostName = apiUrl.getHost();
            // Stack uses a socket factory bound to the API host
            HurlStack stack = new HurlStack(null, com.datatheorem.android.trustkit.TrustKit.getInstance().getSSLSocketFactory(hostName));
            return com.android.volley.toolbox.Volley.newRequestQueue(context, stack);
        } catch (MalformedURLException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // A malformed base URL leaves requestQueue null, so every later getRequestQueue call
        // throws.
        return null;
    }

    public static RequestQueue getRequestQueue() {

        // Fails fast with IllegalStateException instead of returning null to callers.
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return requestQueue;
    }
}
