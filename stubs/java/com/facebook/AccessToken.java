// Stand-in for the Facebook SDK's AccessToken (see FacebookSdkState).
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new TreeSet<>(permissions == null ? new ArrayList<String>() : permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * isExpired always answers false in this stub, while the Facebook SDK compares the token's
     * expiry date with the current time.
     */
    public boolean isExpired() {
        return false;
    }
}
