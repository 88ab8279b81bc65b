/*
 * Decodes a compact JWS string into an AttestationStatement by reading its JSON payload with the
 * Jackson factory.
 */
package com.galberia.auth;

import com.galberia.models.AttestationStatement;

public class AttestationParser {

    public AttestationStatement parseAttestation(String attestationJWS) {
            try {
                return (AttestationStatement)
                        com.google.api.client.json.webtoken.JsonWebSignature
                                .parser(com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance())
                                .setPayloadClass(AttestationStatement.class)
                                .parse(attestationJWS)
                                .getPayload();
            } catch (Exception e) {
                // Any failure, including a null or malformed input, yields null, which the caller
                // treats as a statement that could not be read.
                return null;
            }
    }

}
