// Stand-in for the Facebook Android SDK, which fronts Facebook's sign-in service (not reachable
// here). The Facebook account that signs in is the one handed to signInAs(me): login succeeds with a
// token for it, and Graph "me" answers from it. With no account handed over, a login is cancelled,
// as when the user backs out of the Facebook dialog. Graph posts answer a new post id.
package com.facebook;

import org.json.JSONObject;

import java.util.UUID;

public final class FacebookSdkState {
    private static JSONObject account;

    private FacebookSdkState() {
    }

    /** The Facebook account that the next login signs in with; null makes logins cancel. */
    public static void signInAs(JSONObject me) {
        account = me;
    }

    public static JSONObject account() {
        return account;
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
