/*
 * Runs a loyalty check-in and then moves on to the check-in details page. performDefaultAction
 * sets up the layout, the "manual" flag from the launching intent, the sound and the check-in
 * controller. createCheckins, reached through getCheckins, then asks that controller to check in.
 * On success the balance is requested while a progress dialog shows; when the balance arrives,
 * this page finishes and opens the details page with the check-in attached. A 406 failure opens
 * manual card entry instead.
 */
package com.galberia.toojays;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.request.ApiError;
import com.galberia.request.BalanceRequest;
import com.galberia.util.SoundPlayer;
import com.galberia.models.BalanceDetails;
import com.galberia.models.CheckinDetails;
import com.galberia.auth.RedeemCheckinController;
import com.galberia.base.CheckinAnimationActivity;

/**
 * The page which plays the check-in animation sequence.
 * <p>
 * It checks the user in, fetches the balance and then launches the check-in details page.
 */
public class CustomGalberiaAnimationPagePointsBased extends CheckinAnimationActivity {

    protected BalanceRequest<BalanceDetails> mBalanceRequest;
    private RedeemCheckinController mCardGalberiaUtility;

    public CustomGalberiaAnimationPagePointsBased() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void performDefaultAction() {
        setContentView(R.layout.activity_galberia_animation);

        // Read here and later passed to the controller's checkin call; it is false when the intent
        // has no "manual" extra.
        manual = getIntent().getBooleanExtra("manual", false);

        mSoundPlayer = new SoundPlayer(this);
        // Must exist before createCheckins runs, since that method calls it without a null check.
        mCardGalberiaUtility = new RedeemCheckinController(this);
        mSoundFileId = mSoundPlayer.loadSound(R.raw.three_hole_punch_press);
        mAppState = (GalberiaApplication) getApplicationContext();
    }

    @Override
    protected void getCheckins() {
        createCheckins();
    }


    @Override
    protected void createCheckins() {
        mCardGalberiaUtility.checkin(manual, new RedeemCheckinController.CheckinListener() {
            @Override
            public void hasCheckinSucceded(CheckinDetails mCheckinDetail) {
                getBalanceDetail(mCheckinDetail);
            }

            // Only 406 is acted on; any other response code is dropped without a message.
            @Override
            public void hasCheckinFailed(int responseCode) {
                // 406: let the user enter the card number manually
                if (responseCode == 406) {
                    Intent launchManualIntent = new Intent(CustomGalberiaAnimationPagePointsBased.this, CustomManualBarCodeActivity.class);
                    // Request code 7004 identifies the manual-entry page in the result callback.
                    startActivityForResult(launchManualIntent, 7004);
                }
            }
        });
    }


    private void getBalanceDetail(final CheckinDetails currentCheckin) {
        // The dialog stays up until the error listener dismisses it or the page finishes; with no
        // current user, no balance request is made.
        showProgressDialog("", getString(R.string.fetching_details), false);
        if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {

            Response.Listener<BalanceDetails> mBalanceDetailResponseListener = new Response.Listener<BalanceDetails>() {
                @Override
                public void onResponse(BalanceDetails bal) {
                    // Arrival of the balance triggers the hand-off to the details page; the
                    // check-in is then saved on the current user as the last one.
                    startCheckinDetailActivity(currentCheckin);

                    mAppState.getCurrentUser().setLastCheckinDetails(currentCheckin);
                }
            };

            Response.ErrorListener mErrorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    try {
                        // When isAuthorizationFailure reports an authorization failure, no alert
                        // is shown here; otherwise the API error body text appears in an alert
                        // whose button only closes the alert.
                        if (!isAuthorizationFailure(error, true)) {
                            showAlertDialog(CustomGalberiaAnimationPagePointsBased.this, null, new ApiError(
                                            error).getBodyText(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        // An exception while building or showing the alert is printed and
                        // otherwise swallowed, so the page stays open.
                        e.printStackTrace();
                    }
                }
            };
            mBalanceRequest = BalanceDetails.getBalance(getApplicationContext(), mBalanceDetailResponseListener, mErrorListener);
        }
    }

    @Override
    protected void startCheckinDetailActivity(final CheckinDetails currentCheckin) {

        // Finishing before starting the details page keeps this animation page off the back stack;
        // FLAG_ACTIVITY_CLEAR_TOP also drops any activities above an existing details page.
        finish();

        Intent detailIntent = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
        detailIntent.putExtra("EXTRA_Checkin_Detail", currentCheckin);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailIntent);

    }
}
