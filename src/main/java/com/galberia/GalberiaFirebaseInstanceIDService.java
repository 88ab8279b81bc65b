/*
 * On a Firebase token refresh, saves the new token in PreferenceStore under "GCM_TOKEN" and then
 * acts on the current user's auth token. An auth token containing "Basic" only sets a hold flag,
 * any other non-null token sends the new token to the user endpoint, and when there is no user or
 * no token nothing more happens.
 */
package com.galberia;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.GenericPostRequest;
import com.galberia.util.EndpointUrls;
import com.galberia.util.PreferenceStore;
import com.galberia.models.User;

import java.util.HashMap;
import java.util.Map;

public class GalberiaFirebaseInstanceIDService extends FirebaseInstanceIdService {


    /**
     * Called when the InstanceID token is refreshed.
     */
    @Override
    public void onTokenRefresh() {

         String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("GalberiaFCMService", "Refreshed token received");

        //galberia integration
        PreferenceStore.getInstance(this).putString("GCM_TOKEN", refreshedToken);

        //check the status of current login
        User currUser = ((GalberiaApplication)getApplicationContext()).getCurrentUser();
        if(currUser!=null && currUser.getAuthToken()!=null){
            // A "Basic" token is treated as the not-logged-in case, so the token is only flagged
            // as held.
            if(currUser.getAuthToken().contains("Basic")){
                //not logged in case
                //set flag that gcm refresh token is stored
                PreferenceStore.getInstance(this).putBoolean("IS_GCM_TOKEN_HOLD", true);
            }else{
                //send token to server
                sendTokenToServer(refreshedToken);
            }
        }
    }

    private void sendTokenToServer(final String refreshedToken) {

        try{
            Map<String, String> params = new HashMap<String, String>();
            params.put("gcm_token", refreshedToken);
            params.put("gcm_token_readability", "1");

            // The request is queued with null listeners, so its outcome is not handled here; the
            // catch only covers failures while building or queueing it.
            RequestQueueHolder.getRequestQueue().add(new GenericPostRequest(this,EndpointUrls.getInstance().getUserUrl(), GalberiaApplication.getAppliation().getEndPoint(R.string.API_User),params, null, null, String.valueOf(System.currentTimeMillis()) ));

        }catch(Exception e){
            if(!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }
}
