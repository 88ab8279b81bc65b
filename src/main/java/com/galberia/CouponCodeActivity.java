/*
 * A coupon-redemption screen: the user types a code and submits it to the server through the
 * shared Volley queue. onClickHandler starts startCouponCode, which rejects blank input, shows a
 * banner when offline, and otherwise shows progress and queues a CouponCodeRequest. On success the
 * progress is dismissed and the server's message is shown in a dialog whose OK goes to news and
 * offers. Errors that are not authorization failures show the extracted server message in a dialog
 * that stays on this screen.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.request.CouponCodeRequest;
import com.galberia.request.ErrorUtils;
import com.galberia.util.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponCodeActivity extends BaseActivity {

    protected EditText couponCodeEditText;
    protected DialogHelper mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_code);
        // Created before any click can reach showInfoDialog or showBlankInviteCodeError, both of
        // which depend on it.
        mDialog = new DialogHelper(this);
        couponCodeEditText = (EditText) findViewById(R.id.edittext_coupon_code);
        // The offline banner is shown on entry but does not block input; startCouponCode checks
        // connectivity again on submit.
        if (!AppHelper.isNetworkAvailable(this))
            AlertBanner.show(this);
    }

    public void onClickHandler(View v) {
        // The keyboard is hidden for every click, and only btn_submit triggers submission.
        AppHelper.hideKeyboard(this, v);
        if (v.getId() == R.id.btn_submit) {
            startCouponCode();
        }
    }

    protected void startCouponCode() {

        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                final String json = (String) object;
                handleSuccess(json);
            }

            public void handleSuccess(String json) {
                dismissProgressDialog();
                showInfoDialog(getString(
                        R.string.str_success),
                        getSuccessMsg(json),
                        true);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final com.android.volley.VolleyError error) {
                dismissProgressDialog();
                // Authorization failures are left to the base class with login-on-fail enabled;
                // only other errors reach the dialog below.
                if (!isAuthorizationFailure(error, true)) {
                    String errorString = null;
                    try {
                        // The raw response body is decoded as UTF-8; if there is no network
                        // response the exception is caught and the generic message from ErrorUtils
                        // is used instead.
                        errorString = new String(error.networkResponse.data, "utf-8");
                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                    }
                    if (errorString == null)
                        errorString = ErrorUtils.getErrorMessage(error, CouponCodeActivity.this);
                    showInfoDialog(getString(
                            R.string.str_Error),
                            getErrorMsg(errorString),
                            false);
                }
            }
        };
        // Input is trimmed before checking. Example: "  " gives length 0 and shows the blank-code
        // error, while " AB12 " is sent as "AB12".
        if (couponCodeEditText != null
                && couponCodeEditText.getText().toString().trim().length() > 0) {
            if (AppHelper.isNetworkAvailable(CouponCodeActivity.this)) {
                showProgressDialog("", getString(R.string.str_verifying_invite), false);
                // The current time in milliseconds is passed as a string alongside the trimmed
                // code and both listeners.
                CouponCodeRequest codeRequest = new CouponCodeRequest(couponCodeEditText.getText().toString().trim(), listener,
                        errorListener, String.valueOf(System.currentTimeMillis()));
                RequestQueueHolder.getRequestQueue().add(codeRequest);
            } else {
                AlertBanner.show(this);
            }
        } else {
            showBlankInviteCodeError(getString(R.string.str_Error),
                    getString(R.string.info_text_blank_coupon_code));

        }
    }

    /**
     * navigateOnOk is true only for the success path, so OK after an error leaves the user on this
     * screen.
     */
    protected void showInfoDialog(String title, String msg, final boolean navigateOnOk) {
        mDialog.showConfirmDialog(title, msg, false, new DialogHelper.ConfirmListener() {
            @Override
            public void onOkListner(String data) {
                if (navigateOnOk)
                    moveToNewsOffers();
            }

            @Override
            public void onCancelListner() {

            }
        });
    }

    @Override
    protected String getErrorMsg(String errorStr) {
        try {
            JSONArray jsonArrayError = new JSONArray(errorStr);
            if (jsonArrayError.length() > 0) {
                errorStr = jsonArrayError.get(0).toString();
            }
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return errorStr;
    }

    /**
     * Uses the same first-element extraction as getErrorMsg: a JSON array body yields its first
     * entry, and anything else is shown as is.
     */
    protected String getSuccessMsg(String btNumber) {
        try {
            JSONArray jsonArrayError = new JSONArray(btNumber);
            if (jsonArrayError.length() > 0) {
                btNumber = jsonArrayError.get(0).toString();
            }
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return btNumber;
    }

    protected void moveToNewsOffers() {
        Intent offetrs = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
        // CLEAR_TOP reuses an existing offers screen in the stack, and finishing removes this
        // screen.
        offetrs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(offetrs);
        finish();
    }

    protected void showBlankInviteCodeError(String title, String message) {
        mDialog.showMessageDialog(message, title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper
                .logEvent(getString(R.string.ga_screen_couponCode), null);

    }

    @Override
    protected View addBottomBar() {
        return null;
    }


}
