/*
 * Shows the outcome of one transaction: the points earned at check-in and any rewards redeemed. On
 * creation it reads the stored transaction id, queues a Volley request for its details, and builds
 * a map from redeemable id to item out of the current card's redeemables. The response listener
 * keeps the first check-in and fills the text views through setPointsEarned, which uses that map
 * to name redeemed items. When a check-in was received, the Next button and the back key store it
 * on the current user and open the feedback screen; otherwise Next just closes this screen.
 * clearData runs last in setup and deletes the stored transaction id that the fetch has already
 * read.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.RequestQueueHolder;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.models.TransactionDetail;
import com.galberia.request.ApiError;
import com.galberia.request.TransactionDetailRequest;
import com.galberia.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Transaction Detail Activity. It shows details of a Transaction, like, Points
 * Earned after a Checkin and redeemed rewards.
 *
 */

public class TransactionDetailsActivity extends BaseAuthActivity {

    /* To get any preferences that have been stored */
    protected PreferenceStore mDeviceResourceHandler = null;

    /* Holds Checkin Details */
    protected CheckinDetails mCurrentCheckin = null;

    /* Class for displaying Progress */
    protected ProgressDialog mProgressDialog = null;

    protected TextView mTvCheckin = null;
    protected TextView mTvRedeem = null;
    protected TextView mTvOffer = null;
    protected Button mBtnNext = null;
    protected ArrayList<RedeemableItem> redeemableItemList = null;
    /**
     * Keyed by RedeemableItem.getId(); setPointsEarned uses it to turn a redemption's redeemable
     * id into an item name, so ids missing from the map produce no offer text.
     */
    protected HashMap<String, RedeemableItem> redeemableItemMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        performDefaultAction();
    }


    protected void performDefaultAction() {

        setContentView(R.layout.activity_transaction_details);

        mTvCheckin = (TextView) findViewById(R.id.txtCheckinMsg);

        mTvRedeem = (TextView) findViewById(R.id.txtRedeemMsg);
        mTvOffer = (TextView) findViewById(R.id.txtOfferMsg);
        /* Initialization of Preferences Manager Object */
        mDeviceResourceHandler = PreferenceStore.getInstance(this);

        startFetchingDetails();
        // A failure while reading the card is caught and logged only in non-release builds,
        // leaving the map partly filled or empty, so offer messages for unmapped ids are skipped.
        try {
            if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
                redeemableItemList = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
                if (redeemableItemList != null && redeemableItemList.size() > 0) {
                    for (RedeemableItem redeemableItem : redeemableItemList) {
                        redeemableItemMap.put(redeemableItem.getId(), redeemableItem);
                    }
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        mBtnNext = (Button) findViewById(R.id.btnMoveNext);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentCheckin is still null if no response has arrived yet, if the response
                // had no check-ins, or if the request failed; in each of those cases the button
                // only finishes.
                if (null != mCurrentCheckin) {
                    GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
                    startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
                } else {
                    finish();
                }
            }
        });

        // Also sets the application's check-in dirty flag; this runs after the request is queued,
        // so the transaction id is already captured in startFetchingDetails.
        clearData();
    }

    /**
     * This method is meant to Fetch Transaction Details from server.
     */
    protected void startFetchingDetails() {
        showProgressDialog("", getString(R.string.str_Updating), false);
        // Read once here into a final local, so the request keeps the id after clearData removes
        // the preference.
        final String transactionId = PreferenceStore.getInstance(this)
                .getString(AppConstants.transactionIdPref);

        try {

            Response.Listener<TransactionDetail> resCheckinListener = new Response.Listener<TransactionDetail>() {
                @Override
                public void onResponse(TransactionDetail transactionDetail) {

                    Log.e("RESPONSE", "Success:" + transactionDetail);
                    if (transactionDetail != null) {
                        // Only the first check-in is used; its location id is also handed to the
                        // application before the view is updated.
                        if (transactionDetail.getCheckins().size() >= 1) {
                            mCurrentCheckin = transactionDetail.getCheckins().get(0);
                            GalberiaApplication.getAppliation().setCheckinLocation(mCurrentCheckin.getLocationId());
                        } else
                            mCurrentCheckin = null;

                    } else
                        mCurrentCheckin = null;

                    // The dialog is dismissed on both the success path and in the error listener,
                    // whatever the response holds.
                    dismissProgressDialog();

                    /* Setting the transaction details for further process */
                    if (transactionDetail != null)
                        setPointsEarned(transactionDetail);

                    /* Logging an event for the successful transaction */
                    Bundle analyticsEvents = new Bundle();
                    // The success event is logged even when transactionDetail is null and nothing
                    // was shown.
                    analyticsEvents.putString(getString(R.string.ga_event_TransactionPush),
                            getString(R.string.ga_action_TransactionSuccessful));
                    AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards),
                            analyticsEvents);

                }
            };

            // Listener to handle transaction detail error.
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // The failure event is logged only when isAuthorizationFailure returns false;
                    // mCurrentCheckin stays null either way, so Next just closes the screen.
                    if (!isAuthorizationFailure(error, true)) {
                        Log.e("RESPONSE", "Error:" + new ApiError(error).getBodyText());

                        /* Logging an event for the failed transaction */
                        Bundle analyticsEvents = new Bundle();
                        analyticsEvents.putString(getString(R.string.ga_event_TransactionPush),
                                getString(R.string.ga_action_TransactionFailure));
                        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards),
                                analyticsEvents);
                    }

                }
            };

            // The last argument is the current time in milliseconds as a string, so each request
            // built here carries a different value.
            RequestQueueHolder.getRequestQueue().add(new TransactionDetailRequest(
                    this, transactionId, resCheckinListener, errorListener, String.valueOf(System.currentTimeMillis())));

        } catch (Exception e) {
            // Catches only failures while building or queuing the request; errors reported by the
            // server arrive through errorListener instead.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Method for Setting the Points Earned msg in this Activity
     *
     * @param transactionDetail {@link TransactionDetail} from where points details are picked
     */
    protected void setPointsEarned(TransactionDetail transactionDetail) {

        // Only the first check-in's points are shown, matching the check-in kept in onResponse.
        if (transactionDetail.getCheckins().size() >= 1)
            mTvCheckin.setText("You have earned " + transactionDetail.getCheckins().get(0).getPointsEarned() + " points");

        // Each redemption overwrites the same views, so the last match wins: with two cash
        // redemptions of 5 and then 10, mTvRedeem ends as "You have redeemed $10". A redemption
        // whose id is not in redeemableItemMap changes nothing.
        if (transactionDetail.getRedemptions().size() >= 1) {
            for (int i = 0; i < transactionDetail.getRedemptions().size(); i++) {
                if (transactionDetail.getRedemptions().get(i).getRedeemableId() == null)
                    mTvRedeem.setText("You have redeemed $" + transactionDetail.getRedemptions().get(i).getPointsRequested());
                else if (redeemableItemMap.get(transactionDetail.getRedemptions().get(i).getRedeemableId()) != null)
                    mTvOffer.setText("You have redeemed " + redeemableItemMap.get(transactionDetail.getRedemptions().get(i).getRedeemableId()).getName());
            }
        }
    }

    /**
     * Method for calling the FeeBack Activity
     *
     * @param checkinId   the Checkin Id
     * @param firstGalberia whether it is first Galberia or not.
     */
    protected void startFeedbackActivity(String checkinId, Boolean firstGalberia) {
        // All extras come from mCurrentCheckin, not from the parameters; FLAG_ACTIVITY_CLEAR_TOP
        // closes any activities above an existing instance of the target in the task. The screen
        // finishes whether or not feedback was started.
        if (null != mCurrentCheckin) {
            Intent feedbackIntent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
            feedbackIntent.putExtra("EXTRA_Checkin_Id", mCurrentCheckin.getCheckinId());
            feedbackIntent.putExtra("EXTRA_Is_First_Galberia", mCurrentCheckin.isFirstGalberia());
            feedbackIntent.putExtra("EXTRA_Check_Referrals", true);
            feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(feedbackIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // With a check-in, back behaves like Next: it records the check-in and opens feedback
        // before the default back handling runs.
        if (null != mCurrentCheckin) {
            GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
            startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
        }
        super.onBackPressed();
    }


    protected void clearData() {
        GalberiaApplication.getAppliation().setCheckinDirty(true);
        try {
            if (null != mDeviceResourceHandler) {
                // Removes the push-received flag, the transaction id and the user id from the
                // shared preference store in one pass.
                mDeviceResourceHandler.remove(AppConstants.transactionPushReceivedPref);
                mDeviceResourceHandler.remove(AppConstants.transactionIdPref);
                mDeviceResourceHandler.remove(AppConstants.userIdPref);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected boolean finishOnAuthFail() {
        // Returns true, while the store selector's override returns false; the base class decides
        // what this value controls.
        return true;
    }
}
