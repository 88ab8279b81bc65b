/*
 * Checks device integrity through the SafetyNet attestation service and reports the outcome on a
 * RootVerificationCallback. The constructor starts the check at once, so the listener must be
 * ready to receive calls before construction returns. checkRootStatus requires Play services, lets
 * emulators pass in non-release builds, and otherwise has attestDevice send a fresh nonce; the
 * returned JWS is parsed by AttestationParser and checked in handleAttestationResult. Every
 * failure path calls onRootVerificationFailed and sendRootVerificationFailedEvent with the same
 * message, except lack of network, which only calls onRootVerificationConnectivityFailed.
 */
package com.galberia.auth;

import com.galberia.R;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.galberia.models.AttestationStatement;
import com.galberia.app.GalberiaApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class RootDetector {

    Context context;
    protected RootVerificationCallback listener;

    public RootDetector(Context context, RootVerificationCallback listener) {
        this.listener = listener;
        this.context = context;
        checkRootStatus();
    }

    /**
     * The nonce is 24 random bytes followed by the current time in milliseconds as decimal text in
     * the default charset, so each request carries a different value.
     */
    private static byte[] generateNonce() {
        String userDataForNonce = String.valueOf(System.currentTimeMillis());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonceBase = new byte[24];
        Random random = new Random();
        random.nextBytes(nonceBase);
        try {
            bytes.write(nonceBase);
            bytes.write(userDataForNonce.getBytes());
        } catch (IOException e) {
            // When this returns null, attestDevice makes no request and calls no listener method.
            return null;
        }

        return bytes.toByteArray();
    }

    private void checkRootStatus() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // second argument is the minimum required Play services version
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context, 13000000);
        if (resultCode == 0) {
            // An emulator in a non-release build passes without contacting the service; in a
            // release build emulators are attested like any device.
            if (isEmulator() && !GalberiaApplication.getAppliation().isRelease()) {
                listener.onRootVerificationPassed();
            } else {
                attestDevice(context);
            }
        } else {
            listener.onRootVerificationFailed(context.getString(R.string.str_play_services_not_avail), false);
            listener.sendRootVerificationFailedEvent(context.getString(R.string.str_root_detection_key), context.getString(R.string.str_play_services_not_avail));
        }
    }

    private void attestDevice(final Context context) {
        // Without network no nonce is made and only the connectivity callback fires.
        if (AppHelper.isNetworkAvailable(context)) {
            final byte[] nonce = generateNonce();
            if (nonce != null) {
                SafetyNet.getClient(context).attest(nonce, context.getString(R.string.device_verification_key))
                        .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.AttestationResponse response) {
                                // Indicates communication with the service was successful.
                                String jwsResult = response.getJwsResult();
                                AttestationParser parser = new AttestationParser();
                                AttestationStatement mAttestationStatement = parser.parseAttestation(jwsResult);
                                if (mAttestationStatement != null) {
                                    // The same nonce array is passed on so the statement can be
                                    // matched to this request.
                                    handleAttestationResult(mAttestationStatement, nonce);
                                } else {
                                    // A null statement means the JWS could not be decoded.
                                    listener.onRootVerificationFailed(context.getString(R.string.str_invalid_signature), true);
                                    listener.sendRootVerificationFailedEvent(context.getString(R.string.str_root_detection_key), context.getString(R.string.str_invalid_signature));
                                }
                            }
                        })
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                listener.onRootVerificationFailed(e.getLocalizedMessage(), true);
                                listener.sendRootVerificationFailedEvent(context.getString(R.string.str_root_detection_key), e.getLocalizedMessage());
                            }
                        });
            }
        } else {
            listener.onRootVerificationConnectivityFailed();
        }
    }

    private void handleAttestationResult(AttestationStatement result, byte[] nonce) {
        // The statement must answer this request: its nonce is this request's, its package this app's.
        if (result != null && result.hasBasicIntegrity()
                && Base64.encodeToString(nonce, Base64.NO_WRAP).equals(result.getNonce())
                && context.getPackageName().equals(result.getApkPackageName())) {
            // Reached only when all four conditions hold; any one failing leads to the failure
            // branch below.
            listener.onRootVerificationPassed();
        } else {
            listener.onRootVerificationFailed(context.getString(R.string.str_device_verification_failed), false);
            listener.sendRootVerificationFailedEvent(context.getString(R.string.str_root_detection_key), context.getString(R.string.str_device_verification_failed));
        }
    }

    private boolean isEmulator() {
        // True when any one build property matches an emulator marker; a single match is enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER
                .contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public interface RootVerificationCallback {
        void onRootVerificationConnectivityFailed();

        /**
         * sendExceptionDetails is true for service and parsing failures and false for missing Play
         * services or a failed integrity check.
         */
        void onRootVerificationFailed(String message, boolean sendExceptionDetails);

        void onRootVerificationPassed();

        void sendRootVerificationFailedEvent(String key, String errorMsg);
    }

}
