package com.galberia.models;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Key;

/**
 * Payload of a device attestation (a JWS); the app reads its basic-integrity verdict, and the
 * nonce and package that tie it to the request.
 */
public class AttestationStatement extends JsonWebSignature.Payload {

    @Key
    private boolean basicIntegrity;

    @Key
    private String nonce;

    @Key
    private String apkPackageName;

    public boolean hasBasicIntegrity() {
        return basicIntegrity;
    }

    public String getNonce() {
        return nonce;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
