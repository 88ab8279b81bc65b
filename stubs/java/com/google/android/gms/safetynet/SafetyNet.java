// Stand-in for Google Play services' SafetyNet attestation (a Google service this machine cannot
// reach). attest() answers a JWS for this device: its payload carries the caller's nonce, the app's
// package and the integrity verdicts of the device it runs on; the signature part is empty.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }

    public static class SafetyNetClient {
        private final Context context;

        SafetyNetClient(Context context) {
            this.context = context;
        }

        public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
            try {
                boolean testKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");
                JSONObject header = new JSONObject().put("alg", "none");
                JSONObject payload = new JSONObject()
                        .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                        .put("timestampMs", System.currentTimeMillis())
                        .put("apkPackageName", context.getPackageName())
                        .put("ctsProfileMatch", !testKeys)
                        .put("basicIntegrity", !testKeys);
                String jws = encode(header.toString().getBytes("UTF-8")) + "." + encode(payload.toString().getBytes("UTF-8")) + ".";
                return Task.forResult(new SafetyNetApi.AttestationResponse(jws));
            } catch (JSONException | java.io.UnsupportedEncodingException e) {
                return Task.forException(e);
            }
        }

        private static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }
}
