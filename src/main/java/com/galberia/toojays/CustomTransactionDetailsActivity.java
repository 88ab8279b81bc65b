/*
 * Loads the transaction named by the stored transactionIdPref and turns it into the check-in
 * details screen. startFetchingDetails queues a TransactionDetailRequest. On success, the first
 * check-in becomes the current one, is saved on the current user and as the app's check-in
 * location, and startCheckinDetailActivity replaces this screen with the details screen. A
 * response with no check-ins, or an error, just finishes the activity. Each outcome logs a success
 * or failure analytics event under the rewards screen.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.TransactionDetailsActivity;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.TransactionDetail;
import com.galberia.request.TransactionDetailRequest;
import com.galberia.util.PreferenceStore;

public class CustomTransactionDetailsActivity extends TransactionDetailsActivity {
    @Override protected void startFetchingDetails() {
        String transaction_id = PreferenceStore.getInstance(this)
                .getString(AppConstants.transactionIdPref);

        // The catch covers only building and queuing the request; failures of the request itself
        // arrive in errorListener.
        try {
            Response.Listener<TransactionDetail> responseListener = new Response.Listener<TransactionDetail>() {
                @Override public void onResponse(TransactionDetail transactionDetail) {
                    // Only the first check-in is used when several come back, and a null detail or
                    // an empty list clears mCurrentCheckin and closes the screen. The success
                    // event is logged in both branches, because the request itself succeeded.
                    if (transactionDetail != null && transactionDetail.getCheckins().size() >= 1) {
                        mCurrentCheckin = transactionDetail.getCheckins().get(0);
                        GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
                        GalberiaApplication.getAppliation().setCheckinLocation(mCurrentCheckin.getLocationId());
                        startCheckinDetailActivity(mCurrentCheckin);
                    } else {
                        mCurrentCheckin = null;
                        finish();
                    }

                    Bundle params = new Bundle();
                    params.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionSuccessful));
                    AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), params);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    finish();
                    Bundle params = new Bundle();
                    params.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionFailure));
                    AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), params);
                }
            };
            TransactionDetailRequest request = new TransactionDetailRequest(this, transaction_id, responseListener, errorListener, String.valueOf(System.currentTimeMillis()));
            RequestQueue queue = RequestQueueHolder.getRequestQueue();
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCheckinDetailActivity(CheckinDetails checkinDetails) {
        // finish is called before the new activity starts, and CLEAR_TOP is set, so this loading
        // screen does not stay on the back stack behind the details.
        finish();
        Intent detailsIntent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        detailsIntent.putExtra("EXTRA_Checkin_Detail", checkinDetails);
        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailsIntent);
    }
}
