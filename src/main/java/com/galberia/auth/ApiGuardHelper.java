package com.galberia.auth;

import com.android.volley.NetworkResponse;
import com.apiguard3.APIGuard;

import java.util.Map;

/**
 * Passes the protected calls (sign-up, sign-in, forgot password) through APIGuard: its headers
 * are added to the request, and each response's headers are handed back to it.
 */
public class ApiGuardHelper {

    public static Map<String, String> applyGuardHeaders(String url, Map<String, String> headers, APIGuard apiGuard) {
        if (apiGuard != null) {
            headers.putAll(apiGuard.getRequestHeaders(url));
        }
        return headers;
    }

    public static void parseGuardResponse(NetworkResponse response, APIGuard apiGuard) {
        if (apiGuard != null && response != null) {
            apiGuard.parseResponseHeaders(response.headers);
        }
    }
}
