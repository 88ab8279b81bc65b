/*
 * Shares one flag across the asynchronous steps: whether the upload receiver is registered, so the
 * receiver and onDestroy never both unregister it. The work starts in onPostCreate, after the
 * subclass's onCreate has finished, and only on a first creation. Subclasses supply
 * createCheckins, which a manual barcode result also runs, and getCheckinPostExecute, which always
 * gets a non-null list.
 */
package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.auth.RedeemCheckinController;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.request.ApiError;
import com.galberia.service.AmazonUploadService;
import com.galberia.util.SoundPlayer;

import java.util.ArrayList;

/**
 * Base of the check-in screen. Once the screen is created it loads the user's check-ins and hands
 * them to getCheckinPostExecute, which makes the new check-in. For a receipt-photo check-in the
 * receipt is first uploaded (AmazonUploadService) and the check-in follows once the upload
 * reports its URL.
 */
public abstract class CheckinBaseActivity extends BaseActivity {

    /**
     * Comes from the launch intent's "manual" extra and is false when that extra is absent; the
     * manual barcode screen's result overwrites it before createCheckins runs again.
     */
    protected boolean manual;
    protected int mSoundFileId = -1;
    protected SoundPlayer mSoundPlayer;
    protected RedeemCheckinController mGalberiaUtility;
    /**
     * True from the registration in uploadReceipt until the receiver itself or onDestroy
     * unregisters it.
     */
    private boolean receiptReceiverRegistered;

    private final BroadcastReceiver receiptUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles a single broadcast. It unregisters itself and clears the flag so that
            // onDestroy does not unregister it a second time, which Android rejects with an
            // IllegalArgumentException.
            unregisterReceiver(this);
            receiptReceiverRegistered = false;
            dismissProgressDialog();
            // Only an explicit true extra lets the check-in go on; a missing extra counts as a
            // failed upload.
            if (intent.getBooleanExtra(getString(R.string.bool_procced_checkin), false)) {
                getCheckins();
            } else {
                showAlertDialog(CheckinBaseActivity.this, null, getString(R.string.str_image_loading_error), null);
            }
        }
    };

    protected abstract void createCheckins();

    protected abstract void getCheckinPostExecute(ArrayList<CheckinDetails> checkins);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manual = getIntent().getBooleanExtra("manual", false);
        mGalberiaUtility = new RedeemCheckinController(this);
        mSoundPlayer = new SoundPlayer(this);
        mSoundFileId = mSoundPlayer.loadSound(R.raw.three_hole_punch_press);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen rebuilt from saved state starts nothing, so a recreation does not upload the
        // receipt or check in a second time.
        if (savedInstanceState != null) {
            return;
        }
        // The validation type in the app state picks the path: IMAGE uploads the receipt first,
        // and any other type loads the check-ins at once.
        if (mAppState.getValidationType() == Card.ValidationType.IMAGE) {
            uploadReceipt();
        } else {
            getCheckins();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manual barcode screen opened on a refused check-in (406): its barcode is checked in.
        if (requestCode == 7004 && resultCode == RESULT_OK) {
            mAppState.setBarCode(data.getStringExtra("SCAN_RESULT"));
            manual = data.getBooleanExtra("manual", false);
            createCheckins();
        }
    }

    @Override
    protected void onDestroy() {
        if (receiptReceiverRegistered) {
            unregisterReceiver(receiptUploadReceiver);
            receiptReceiverRegistered = false;
        }
        super.onDestroy();
    }

    private void uploadReceipt() {
        // Registered before the service starts, so the upload's broadcast cannot arrive before
        // anything is listening for it.
        registerReceiver(receiptUploadReceiver, new IntentFilter(getString(R.string.url_receiver_action)));
        receiptReceiverRegistered = true;
        showProgressDialog(null, getString(R.string.str_uploading), false);
        // The receipt's path is read from the current_user preferences under the image key and
        // passed to the upload service as its media URI extra.
        String receiptPath = getSharedPreferences("current_user", Context.MODE_PRIVATE).getString(getString(R.string.image), null);
        startService(new Intent(this, AmazonUploadService.class)
                .putExtra(getString(R.string.bool_image_upload), true)
                .putExtra(getString(R.string.media_uri), receiptPath));
    }

    /** Loads the user's check-ins, then hands them to getCheckinPostExecute. */
    protected void getCheckins() {
        CheckinDetails.getCheckins(this, new Response.Listener<ArrayList<CheckinDetails>>() {
            @Override
            public void onResponse(ArrayList<CheckinDetails> checkins) {
                // A null response becomes an empty list, so subclasses need no null check.
                getCheckinPostExecute(checkins == null ? new ArrayList<CheckinDetails>() : checkins);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // isAuthorizationFailure handles authorization failures; any other error shows the
                // server's body text.
                if (!isAuthorizationFailure(error, true)) {
                    showAlertDialog(CheckinBaseActivity.this, null, new ApiError(error).getBodyText(), null);
                }
            }
        });
    }
}
