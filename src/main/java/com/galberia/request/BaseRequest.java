/*
 * Abstract base for requests that share a login id, parameter map, listener and context, which
 * subclasses fill in. It offers helpers to save a user from a response string, to queue a
 * push-token update and to start beacon tracking. Each delivery marks check-in data dirty before
 * it invokes the listener.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.util.DeviceResourceStore;
import com.galberia.models.User;
import com.galberia.auth.BluetoothBeaconManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {

  protected String loginId;
  protected Map<String, String> params = null;
  protected Listener<T> listener = null;
  protected Context context = null;

  public BaseRequest(int method, String url, ErrorListener listener) {
    super(method, url, listener);
  }

  /**
   * Passes the loginId field through, so a subclass must set it before parsing or null is passed
   * to User.saveUser.
   */
  protected User saveUser(String responseString, User.LoginType loginType) {
    User existingUser = User.saveUser(responseString, loginType, loginId);
    return existingUser;
  }

  @Override
  protected void deliverResponse(T response) {
    // The flag is set even when the response is null. The listener is called only for a non-null
    // response and must have been set by the subclass.
    GalberiaApplication.getAppliation().setCheckinDirty(true);
    // Invoke callback
    if (response != null) {
      listener.onResponse(response);
    }
  }

  protected void registerGcmToken(String gcmId, User user) {
    // The stored flag is reset before the update is queued, so it reads false even when no request
    // is sent.
    DeviceResourceStore.getInstance().saveBoolean(false,
        "IS_SERVER_UPDATED");
    try {
      if (user != null) {
        // An update is queued only when the user has an auth token and a token id was given;
        // otherwise nothing is sent.
        if (user.getAuthToken() != null
            && gcmId != null) {
          Map<String, String> params = new HashMap<String, String>();
          UserUpdateRequest.putIfNotNull("gcm_token", gcmId, params);
          // The payload argument is the current time in milliseconds as a string, and no listeners
          // are attached.
          UserUpdateRequest registerRequest = new UserUpdateRequest(context,
              params, null, null, String.valueOf(System.currentTimeMillis()),
              null);
          RequestQueueHolder.getRequestQueue().add(registerRequest);
        }
      }
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
  }

  protected void trackBeacons() {
    try {
      // Tracking starts only when the doTrackBeaconsForCampaign resource is true; any exception is
      // swallowed.
      if(context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
        BluetoothBeaconManager btbm = new BluetoothBeaconManager(context);
        btbm.syncServiceState();
      }
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()){
        e.printStackTrace();
      }
    }
  }
}
