package com.galberia.auth;

import com.galberia.models.AttestationStatement;

public class AttestationParser {

    public AttestationStatement parseAttestation(String attestationJWS) {
            try {
                return (AttestationStatement)
                        com.google.a.a.a.b.a_2
                                .a(com.google.a.a.a.a.a_2.a())
                                .a(AttestationStatement.class)
                                .a(attestationJWS)
                                .a();
            } catch (Exception e) {
                return null;
            }
    }

}
