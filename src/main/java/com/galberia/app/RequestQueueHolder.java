package com.galberia.app;

import android.content.Context;

import com.android.volley.m;
import com.android.volley.toolbox.f;
import com.galberia.api.ApiConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class RequestQueueHolder {

    private static m requestQueue;

    static void init(Context context) {

        requestQueue = createRequestQueue(context);
    }

    private static m createRequestQueue(Context context) {

        com.b.a.a.a_2.a(context);
        try {
            // The base URL comes from ApiConfig, so ApiConfig.loadConfig must run before init.
            // onCreate keeps that order.
            URL apiUrl = new URL(ApiConfig.getBaseApiUrl());
            String hostName = apiUrl.getHost();
            // Stack uses a socket factory bound to the API host
            f stack = new f(null, com.b.a.a.a_2.a().a(hostName));
            return com.android.volley.toolbox.m.a(context, stack);
        } catch (MalformedURLException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static m getRequestQueue() {

        // Throws before init runs and also after init failed to build a queue.
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return requestQueue;
    }
}
