/*
 * Immutable holder for the profile fields and access token from a Facebook login, which
 * LoginManager.loginWithFacebook reads; being Serializable, it can be put in an Intent extra or a
 * Bundle.
 */
package com.galberia.facebook;

import java.io.Serializable;

/**
 * The Facebook profile and token that a Facebook login hands back to the app.
 */
public class FacebookUser implements Serializable {

    /**
     * Changing the fields without changing this value can stop previously serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and are set only by the constructor, which does no null checks.
     */
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String facebookId;
    private final String accessToken;
    private final String pictureUrl;
    private final String birthday;

    public FacebookUser(String email, String firstName, String lastName, String facebookId,
                        String accessToken, String pictureUrl, String birthday) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.facebookId = facebookId;
        this.accessToken = accessToken;
        this.pictureUrl = pictureUrl;
        this.birthday = birthday;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
