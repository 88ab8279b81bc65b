/*
 * Turns Volley errors into user-facing text and status codes, and shows an authorization-error
 * dialog that cannot be cancelled. getErrorMessage classifies an error in a fixed order: timeout
 * first, then server or auth failure, whose text may come from the response body, then network
 * errors. Anything else gets a message chosen by current connectivity.
 */
package com.galberia.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

public class ErrorUtils {

  /**
   * The error may be any object; one that matches none of the types falls through to the
   * connectivity check in the last branch.
   */
  public static String getErrorMessage(Object error, Context mContext){

    if(error instanceof TimeoutError){
      //TimeOutError
      return mContext.getResources().getString(R.string.generic_server_down);
    }else if(isServerError(error)){
      return getServerMessage(error, mContext);
    }else if(isNetworkError(error)){
      return mContext.getResources().getString(R.string.no_internet);
    }else{
      if(AppHelper.isNetworkAvailable(mContext)){
        return mContext.getResources().getString(R.string.generic_error);
      }else{
        return mContext.getResources().getString(R.string.internet_connection_failed);
      }
    }

  }

  /**
   * Returns 0 when the error has no network response, for example after a timeout: the
   * NullPointerException is caught and the initial value is kept.
   */
  public static int getStatusCode(VolleyError error) {
    int statusCode=0;
    try {
      statusCode = error.networkResponse.statusCode;
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
    return statusCode;
  }

  /**
   * The given listener handles OK; when it is null, the default logs out, finishes the activity
   * and dismisses the dialog.
   */
  public static void showAuthorizationDialog(final Activity activity,DialogInterface.OnClickListener onClickListener){
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getString(R.string.str_Error));
    builder.setMessage(activity.getString(R.string.str_authorization_error));

    if(onClickListener==null) {
      onClickListener=  new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          try{
            GalberiaApplication.getAppliation().logout(activity);
            activity.finish();
            dialog.dismiss();
          } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
              e.printStackTrace();
            }
          }
        }
      };
    }
    // With cancelling disabled, the user can leave only through the OK button.
    builder.setCancelable(false);
    builder.setPositiveButton(activity.getString(R.string.ok),onClickListener );
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private static boolean isNetworkError(Object error){
    if(error instanceof NetworkError || error instanceof NoConnectionError){
      //NoConnectionError
      return true;
    }
    return false;
  }

  /**
   * AuthFailureError counts as a server error, so a 401 is handled by getServerMessage.
   */
  private static boolean isServerError(Object error){
    if (error instanceof ServerError){
      //ServerError
      return true;
    }else if(error instanceof AuthFailureError ){
      return  true;
    } else {
      return false;
    }
  }

  /**
   * The cast holds because the caller passes only ServerError or AuthFailureError. For example, a
   * 422 returns the body text, decoded with the platform charset; a 500 gives generic_server_down;
   * and no response gives generic_error.
   */
  private static String getServerMessage(Object error, Context mContext) {
    VolleyError volleyError  = (VolleyError) error;
    NetworkResponse response = volleyError.networkResponse;
    if(response!=null) {
      int status = response.statusCode;
      switch (status) {
        case 404:
        case 422:
        case 401:
          // A null body makes the String constructor throw, and the error's own message is
          // returned instead.
          try {
            return new String(response.data);
          } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
              e.printStackTrace();
            }
            return volleyError.getMessage();
          }
        default:
          return mContext.getResources().getString(R.string.generic_server_down);
      }
    }
    return mContext.getResources().getString(R.string.generic_error);
  }
}
