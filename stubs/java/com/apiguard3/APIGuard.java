// Stand-in for the APIGuard bot-defence SDK (proprietary, not served; its service is not reachable
// here). It is initialised like the real one and adds no headers of its own to requests.
package com.apiguard3;

import android.app.Application;
import android.util.Log;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIGuard {
    private Callback callback;

    public interface Callback {
        void checkCertificates(List<Certificate> certificates, String host);

        void log(String message);
    }

    public void initialize(Application application, Callback callback, int configResource, int logLevel, String environment) {
        this.callback = callback;
        callback.log("APIGuard stand-in initialised for " + application.getPackageName() + " (" + environment + ")");
    }

    public Map<String, String> getRequestHeaders(String url) {
        return new HashMap<>();
    }

    public void parseResponseHeaders(Map<String, String> headers) {
        if (callback != null && headers != null) {
            Log.d("APIGuard", "response headers: " + headers.keySet());
        }
    }
}
