// Stand-in for the Facebook SDK's GraphRequest (see FacebookSdkState): "me" answers the fields asked
// for from the signed-in account, a POST answers a new object id; the answer arrives on the main
// thread. Without a valid token the answer carries an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The answer is built here at once on the calling thread from FacebookSdkState, with no
        // network call, and only the callback is posted to the main thread; the Facebook SDK sends
        // the request from a background thread.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        JSONObject account = FacebookSdkState.account();
        if (token == null || token != AccessToken.getCurrentAccessToken() || account == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        try {
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            // A POST answers only a new id made from the account id, whatever the path and
            // parameters, where the Graph API would act on the path.
            if (method == HttpMethod.POST) {
                return new GraphResponse(new JSONObject().put("id", account.optString("id") + "_" + FacebookSdkState.newId()), null);
            }
            if (path.equals("me")) {
                JSONObject answer = new JSONObject();
                String fields = parameters == null ? null : parameters.getString("fields");
                String[] names = fields == null ? new String[]{"id", "name"} : fields.split(",");
                for (String name : names) {
                    if (account.has(name.trim())) {
                        answer.put(name.trim(), account.get(name.trim()));
                    }
                }
                return new GraphResponse(answer, null);
            }
            return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + path));
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
