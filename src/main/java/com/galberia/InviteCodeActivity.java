/*
 * Lets a user enter an invite code, sends it to the server as a user update and then moves them on
 * to the home screen. A tap on submit runs startInvite, which checks the trimmed text and the
 * network, shows a progress dialog and queues the request. The success and error listeners both
 * dismiss that dialog before opening an info dialog. Only the success dialog passes navigateOnOk
 * as true, so moveToRewardActivity runs after an OK on success, or straight from the skip button.
 * The back key is swallowed, so those two paths are the ways forward from this screen.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.request.ErrorUtils;
import com.galberia.request.UserUpdateRequest;
import com.galberia.util.DialogHelper;
import com.galberia.models.User;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteCodeActivity extends BaseActivity {

    /*************************
     * UI Widgets
     *******************************/
    protected DialogHelper mDialog;
    protected EditText inviteCodeEditText;

    /*************************
     * Defaults Behaviours
     *******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        mDialog = new DialogHelper(this);
        inviteCodeEditText = (EditText) findViewById(R.id.edittext_invite_code);
    }

    /*************************
     * Click Handler
     *******************************/

    public void onClickHandler(View view) {
        // Hides the soft keyboard before dispatching on the clicked view's id; ids other than
        // submit and skip do nothing.
        AppHelper.hideKeyboard(InviteCodeActivity.this, view);
        if (view.getId() == R.id.btn_submit) {
            startInvite();
        } else if (view.getId() == R.id.invite_code_btn_skip) {
            moveToRewardActivity();
        }
    }

    /*************************
     * Call web services
     *******************************/

    protected void startInvite() {
        Response.Listener<User> userUpdateListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                handleInviteSuccess(user);
            }

            public void handleInviteSuccess(User user) {
                dismissProgressDialog();
                showInfoDialog(getString(R.string.str_success), getString(R.string.str_invite_code_success), true);
            }
        };
        // Handling Network Error Response
        Response.ErrorListener userUpdateErrorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String responseBody = null;
                try {
                    // If the error carries no networkResponse, dereferencing it throws; the catch
                    // swallows that and responseBody stays null for the fallback below.
                    responseBody = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
                // Falls back to a message built from the error object itself when no body could be
                // read.
                if (responseBody == null) {
                    responseBody = ErrorUtils.getErrorMessage(error, InviteCodeActivity.this);
                }
                // Passing false keeps the user on this screen after OK, so they can correct the
                // code and try again.
                showInfoDialog(getString(R.string.str_Error), getErrorMsg(responseBody), false);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // A null field, or a code that is blank after trimming, skips the request and shows the
        // blank-code dialog instead.
        if (inviteCodeEditText != null && inviteCodeEditText.getText().toString().trim().length() > 0) {
            if (AppHelper.isNetworkAvailable(InviteCodeActivity.this)) {
                showProgressDialog("", getString(R.string.str_verifying_invite), false);
                UserUpdateRequest.putIfNotNull("invite_code", inviteCodeEditText.getText().toString().trim(), params);
                RequestQueueHolder.getRequestQueue().add(
                        new UserUpdateRequest(this, params, userUpdateListener, userUpdateErrorlistener, String.valueOf(System.currentTimeMillis()),null));
            } else {
                // Without a network no request is queued and no progress dialog is opened; only
                // the offline banner shows.
                AlertBanner.show(InviteCodeActivity.this);
            }
        } else {
            showBlankInviteCodeError(getString(R.string.str_Error), getString(R.string.info_text_blank_invite_code));
        }
    }

    /**
     * navigateOnOk decides whether pressing OK leaves for the home screen; cancel does nothing in
     * either case.
     */
    protected void showInfoDialog(String title, String message, final boolean navigateOnOk) {
        mDialog.showConfirmDialog(title, message, false, new DialogHelper.ConfirmListener() {

            @Override
            public void onOkListner(String inputString) {
                if (navigateOnOk) {
                    moveToRewardActivity();
                }
            }

            @Override
            public void onCancelListner() {
            }

        });
    }

    @Override
    protected String getErrorMsg(String responseBody) {
        String errorMsgs = responseBody;
        String errorMsg = responseBody;
        // Treats the body as a JSON array of messages and returns its first element, so a body of
        // ["Invalid code"] yields Invalid code.
        try {
            JSONArray array = new JSONArray(responseBody);
            if (array.length() > 0) {
                errorMsg = array.get(0).toString();
                errorMsgs = errorMsg;
            }

        } catch (JSONException e) {
            // A body that is not a JSON array, such as plain text, lands here and is returned
            // unchanged; an empty array is also returned as its raw text.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }

        }

        return errorMsgs;

    }

    /**
     * Move user to the home screen, clearing the activities above it
     **/
    protected void moveToRewardActivity() {
        // Starts the home screen through an implicit intent whose action comes from a string
        // resource; CLEAR_TOP removes any activities above an existing home instance, and finish
        // then drops this screen as well.
        Intent i = new Intent(getString(R.string.INTENT_HOME));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /*************************
     * Technical requirements
     *******************************/

    protected void showBlankInviteCodeError(String title, String message) {
        mDialog.showMessageDialog(message, title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key, so the user cannot leave without a successful submit or a skip.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged in onStart, so the screen event fires again each time the activity returns to the
        // foreground.
        AnalyticsHelper.logEvent(getString(R.string.ga_screen_inviteCode), null);
    }

    @Override
    protected View addBottomBar() {
        return null;
    }

}
