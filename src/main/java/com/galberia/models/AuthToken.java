package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The bearer token object of a user response ("auth_token").
 */
public class AuthToken implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
