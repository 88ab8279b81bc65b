package com.galberia.models;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Key;

/**
 * Payload of a device attestation (a JWS); the app reads its basic-integrity verdict.
 */
public class AttestationStatement extends JsonWebSignature.Payload {

    @Key
    private boolean basicIntegrity;

    public boolean hasBasicIntegrity() {
        return basicIntegrity;
    }
}
