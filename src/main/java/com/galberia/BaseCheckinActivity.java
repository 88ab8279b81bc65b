/*
 * Runs the check-in flow shared by the app's reward screens: beacon and Bluetooth prompting,
 * deep-link routing, card refresh, pending-checkin popups and receipt-photo capture. onCreate,
 * onRestart, onResume and onPause drive it. A broadcast receiver is registered on resume and
 * removed on pause, and it re-runs the pending-checkin check whenever a checkin broadcast arrives.
 * A receipt goes through these steps in order: optional amount popup, price stored, confirmation
 * dialog, camera permission, camera intent with request 7005, then compression and the animation
 * screen in onActivityResult. Subclasses supply performResumeAction, which runs when no popup is
 * due, and performFetchOperation, which notifications and logout-state checks call.
 */
package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.api.ApiConfig;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.auth.BluetoothBeaconManager;
import com.galberia.constants.AppConstants;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ApiError;
import com.galberia.request.CardMetadataRequest;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.DialogHelper;
import com.galberia.util.PreferenceStore;
import com.galberia.util.SerializationHelper;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseCheckinActivity extends DrawerBaseActivity implements PermissionUtils.PermissionCallbacks {

    /**
     * Sent as the "manual" extra when startGalberiaAnimationActivity opens the animation screen.
     */
    protected boolean manual;

    /**
     * Card shown by this screen. It is loaded from the application in onCreate, replaced by
     * reSetView and compared against by the amount popup.
     */
    protected Card mCurrentCard;
    /**
     * Created in checkForBeacon during onCreate; onRestart and the 1008 activity result call
     * requestBluetooth on it again.
     */
    protected BluetoothBeaconManager mBeaconUtility = null;

    /**
     * Overwritten by every checkIfUserAuthorized call with the checkin model stored in
     * preferences, or with null when none can be deserialized.
     */
    protected CheckinDetails mUserCheckinObj;

    /**
     * Holds the most recent card request created by performCardFetchOperation.
     */
    protected CardMetadataRequest<ArrayList<Card>> lCardRequest;
    protected Intent serviceintent;
    protected DialogHelper customDialog;
    /**
     * Absolute path of the receipt photo. launchCameraIntentForReceiptCheckin sets it before the
     * camera starts, so the 7005 result can find the file, and the result handler may swap it for
     * the compressed copy.
     */
    protected String imageUri;
    /**
     * Output directory and receipt file of the latest camera launch.
     */
    protected File _dir, _file;

    /**
     * Image loader
     */
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * Crash and update registration and the beacon prompt run here. Deep links are handled only
     * after the current card has been read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForUpdates();
        customDialog = new DialogHelper(this);
        mCurrentCard = GalberiaApplication.getAppliation().getCurrentCard();
        checkForBeacon();
        checkForDeepLink();
    }

    /**
     * Routes a deep link only when a user is logged in, the intent carries the from-deep-linking
     * flag set to true and the link extra is non-empty. onCreate and onNewIntent both call it, so
     * a link delivered to an already running instance is handled too.
     */
    protected void checkForDeepLink() {
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            if (getIntent().getExtras() != null && getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false)) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra(getString(R.string.link_str)))) {
                    deepLinkingRedirection(this, getIntent().getStringExtra(getString(R.string.link_str)));
                }
            }
        }
    }

    /**
     * Calls checkForDeepLink again, but that method reads getIntent(), not the new intent passed
     * in here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForDeepLink();
    }

    /**
     * Opens the screen named by a deep link.
     *
     * @param context the Context
     * @param action  action type present in deep-link
     * @return true if a screen was opened
     */
    protected boolean deepLinkingRedirection(Context context, String action) {
        // Logged-out users are never redirected; the method returns false at the end.
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user != null) {
            String target = "";
            // Only the part before the first '?' is matched, so an action such as "X?id=5" is
            // compared as "X". The comparison ignores case and uses the string resources, so the
            // accepted names can be localized resources, not fixed literals.
            if (!TextUtils.isEmpty(action)) {
                target = action.split("\\?")[0];
            }
            if (!TextUtils.isEmpty(target)) {
                if (target.equalsIgnoreCase(context.getString(R.string.edit_profile))) {
                    context.startActivity(new Intent(context.getString(R.string.INTENT_EDIT_PROFILE)));
                    return true;
                } else if (target.equalsIgnoreCase(context.getString(R.string.account_history))) {
                    context.startActivity(new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY)));
                    return true;
                } else if (target.equalsIgnoreCase(context.getString(R.string.invite_friends))) {
                    context.startActivity(new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS)));
                    return true;
                } else if (target.equalsIgnoreCase(context.getString(R.string.coupons))) {
                    context.startActivity(new Intent(context.getString(R.string.INTENT_COUPON_CODE)));
                    return true;
                } else if (target.equalsIgnoreCase(context.getString(R.string.news))) {
                    context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds the beacon manager bound to this activity and asks right away for Bluetooth to be
     * enabled.
     */
    protected void checkForBeacon() {
        // Beacon
        mBeaconUtility = new BluetoothBeaconManager(BaseCheckinActivity.this);
        mBeaconUtility.requestBluetooth();
    }

    @Override
    protected void onRestart() {
        // On return to the screen, the card view is refreshed first and Bluetooth is requested
        // again unless the application has recorded that Bluetooth is disabled.
        super.onRestart();
        checkReDraw();
        checkIfBluetoothEnabled();
    }

    protected void checkIfBluetoothEnabled() {
        if (!GalberiaApplication.getAppliation().isBluetoothDisabled()) {
            mBeaconUtility.requestBluetooth();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // finish() after super makes sure this activity is removed even when the superclass keeps
        // it open.
        super.onBackPressed();
        finish();
    }

    /**
     * If metadata was updated in the background, the flag is cleared before redrawing so the
     * redraw happens once per update. Otherwise a network fetch runs only when the cached card is
     * stale, which avoids a server call on every restart.
     */
    private void checkReDraw() {
        if (GalberiaApplication.getAppliation().isMetadataUpdatedInBackground()) {
            GalberiaApplication.getAppliation().setMetadataUpdatedInBackground(false);
            reSetView();
        } else {
            if (isCardUpdationNeeded()) {
                performCardFetchOperation();
            }
        }
    }

    /**
     * Measures the card's age from its last-updated timestamp in milliseconds. Integer division
     * truncates to whole hours, so 8h59m gives 8 and returns false, while 9h00m gives 9 and
     * returns true. In practice the card must be at least nine hours old.
     */
    protected boolean isCardUpdationNeeded() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        Date currentDate = Calendar.getInstance().getTime();
        long diff = currentDate.getTime() - card.getCardLastUpdatedOn();
        // milliseconds to hours
        int hours = (int) (diff / 3600000L);
        if (hours > 8) {
            return true;
        }
        return false;
    }

    /**
     * Subclasses can override this to redraw. The base version only reloads the card from the
     * application, which discards any card assigned to mCurrentCard just before.
     */
    protected void reSetView() {
        mCurrentCard = GalberiaApplication.getAppliation().getCurrentCard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes: 1008 is the Bluetooth-enable result, 7005 the camera, 7006 the step that
        // picks a location and validation type, and 7007 the step that leads to redemption.
        // Anything else goes to the superclass.
        switch (requestCode) {
            case 1008:
                if (resultCode == RESULT_OK) {
                    mBeaconUtility.requestBluetooth();
                }
                break;
            case 7005:
                // A photo is accepted only if the camera returned OK and a target path was
                // recorded before launch. Compression is best effort: if getCompressedImageURI
                // returns null, the uncompressed receipt.jpg path is kept.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(imageUri)) {
                    String compressedImageUri = getCompressedImageURI();
                    if (!TextUtils.isEmpty(compressedImageUri)) {

                        imageUri = compressedImageUri;
                    }
                    // The photo path is saved under the "current_user" preferences, and the
                    // validation type is set to IMAGE, before the animation screen starts.
                    SharedPreferences sharedPref = getSharedPreferences("current_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPref.edit();
                    edit.putString(getString(R.string.image), imageUri.toString());
                    edit.commit();
                    mAppState.setValidationType(Card.ValidationType.IMAGE);
                    Intent animationIntent = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
                    // NEW_TASK together with TASK_ON_HOME starts the animation screen in its own
                    // task, so back from it returns to the home screen and not to this activity.
                    animationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    animationIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    startActivity(animationIntent);
                } else {
                    Toast.makeText(this, getString(R.string.PictureNotTaken), Toast.LENGTH_SHORT).show();
                }
                break;
            case 7006:
                if (resultCode == RESULT_OK) {
                    // The 7006 result reads its choices from preferences, not from the returned
                    // intent. Nothing happens unless a location was selected.
                    String locId = getSharedPreferences("current_user", Context.MODE_PRIVATE).getString(getString(R.string.selectd_location), null);
                    String valiType = getSharedPreferences("current_user", Context.MODE_PRIVATE).getString(getString(R.string.validation_type), null);
                    // For image validation, checkForMultiplePunchhes decides whether another
                    // checkin is allowed. If it is, the receipt flow starts with a null price,
                    // which removes the stored price key. If it is not, an informational dialog
                    // appears instead.
                    if (locId != null && getString(R.string.validation_image).equals(valiType)) {
                        if (checkForMultiplePunchhes()) {
                            resultImageScan(intent, null);
                        } else {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseCheckinActivity.this);
                            dialogBuilder.setTitle(getString(R.string.str_rewards));
                            dialogBuilder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            final AlertDialog alert = dialogBuilder.create();
                            alert.show();
                        }
                    } else {
                        // For barcode validation, a scan starts with request code 7002.
                        if (locId != null && getString(R.string.bar_code).equals(valiType)) {
                            startScan(Card.ValidationType.BAR_CODE, 7002);
                        }
                    }
                }
                break;
            case 7007:
                if (resultCode == RESULT_OK) {
                    // If no location id was stored, -1 is used and sent on as the string "-1".
                    int locId = getSharedPreferences("current_user", Context.MODE_PRIVATE).getInt(getString(R.string.location_id), -1);
                    startRedeemAnimationActivity(Integer.toString(locId));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * To process Logout button click
     */
    @Override
    protected void processLogoutClick() {
        // After the superclass logout handling, the subclass's resume logic runs so the screen
        // reflects the logged-out state.
        super.processLogoutClick();
        performResumeAction();
    }

    // Re-checks pending checkins whenever a checkin broadcast arrives
    protected BroadcastReceiver mReceiverCheckin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkForPendingCheckins();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registration errors are swallowed. Stack traces are printed only in non-release
            // builds, the same pattern used for every caught exception in this class.
            registerReceiver(mReceiverCheckin,
                    new IntentFilter(AppConstants.checkinReceiverIntentFilter));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Pending checkins are checked on every resume, not only when the broadcast arrives.
        checkForPendingCheckins();
        checkForCrashes();
    }

    /**
     * To process Notification
     *
     * @param context the Context
     * @param intent  the Intent
     */
    @Override
    protected void onReceiveNotification(final Context context, final Intent intent) {
        // A notification triggers a silent fetch, with no progress dialog, through the subclass.
        super.onReceiveNotification(context, intent);
        performFetchOperation(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was never registered throws, for example if
            // registration failed in onResume. The catch keeps onPause from crashing.
            unregisterReceiver(mReceiverCheckin);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when no pending checkin or transaction popup is due, after logout, and when POS
     * checkin is disabled or no user is logged in.
     */
    protected abstract void performResumeAction();

    @Override
    protected void checkLogin() {
        // When no user is logged in, stored checkins are wiped, data is fetched silently and the
        // badge count is recomputed.
        if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
            clearCheckins();
            performFetchOperation(true);
            setBadgeCounter();
        }
    }

    protected void clearCheckins() {
        // Clears checkins by overwriting the user-checkins resource with an empty string.
        DeviceResourceStore.getInstance().saveString("", ApiConfig.fileUserCheckins);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a rewards screen view each time the activity becomes visible.
        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), null);
    }

    /**
     * start login Activity
     *
     */
    protected void startLoginActivity() {

        // Uses request code 7001, which onActivityResult here does not handle, so its result falls
        // through to the superclass.
        Intent i = new Intent(getString(R.string.INTENT_LOGIN));
        startActivityForResult(i, 7001);
    }

    /**
     * Same as the one-argument overload with no location, so no location extra is added.
     */
    protected void startRedeemAnimationActivity() {
        startRedeemAnimationActivity(null);
    }

    protected void startRedeemAnimationActivity(String locationId) {
        Intent mIntent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
        if (locationId != null) {
            mIntent.putExtra(getString(R.string.location_id), locationId);
        }
        startActivity(mIntent);
    }

    /**
     * start Redeem Animation Activity
     */
    protected void startRedeemAnimationActivity(int pointsToRedeem, int redeemableId, String value, int locationId) {
        // Points, redeemable id and location are always sent. The redeem value is added only when
        // it is non-empty, so the receiving screen must handle its absence.
        Intent mIntent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
        mIntent.putExtra("PointsToRedeem", pointsToRedeem);
        mIntent.putExtra("RedeemableId", redeemableId);
        if (value != null && !value.isEmpty()) {
            mIntent.putExtra("RedeemValue", value);
        }
        mIntent.putExtra("LocationId", locationId);
        startActivity(mIntent);
    }


    protected void startGalberiaAnimationActivity() {
        Intent mIntent = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
        mIntent.putExtra("manual", manual);
        startActivity(mIntent);
    }

    protected void checkForPendingCheckins() {
        try {
            // Both the build-level POS checkin switch and a logged-in user are required. Otherwise
            // the screen just runs its resume action.
            if (getResources().getBoolean(R.bool.pos_checkin_enabled)
                    && GalberiaApplication.getAppliation().getCurrentUser() != null) {
                PreferenceStore prefStore = PreferenceStore.getInstance(BaseCheckinActivity.this);
                // The order of this condition matters. checkIfUserAuthorized deserializes
                // mUserCheckinObj as a side effect, so the null test after it sees the freshly
                // loaded model. If authorization passes only through the stored user id, the model
                // can still be null, and control falls to the transaction branch.
                if (prefStore.getBoolean(AppConstants.checkinPushReceivedPref, false) && checkIfUserAuthorized(prefStore)
                        && mUserCheckinObj != null) {
                    // show the congrats popup, then the checkin details
                    DialogHelper dialogHelper = new DialogHelper(this);
                    // Non-cancelable congrats dialog with the push payload message. Only its
                    // positive button moves on to the checkin details screen, and cancel does
                    // nothing.
                    dialogHelper.showCustomConfirmDialog(
                            getString(R.string.str_congrats),
                            mUserCheckinObj.getPayloadMessage(),
                            false, getString(R.string.str_next) ,"",  new DialogHelper.ConfirmListener() {
                                @Override
                                public void onOkListner(String custom) {
                                    startActivity(new Intent(getString(R.string.INTENT_CHECKIN_DETAILS)));
                                }

                                @Override
                                public void onCancelListner() {

                                }
                            });
                } else if (prefStore.getBoolean(AppConstants.transactionPushReceivedPref, false) && checkIfUserAuthorized(prefStore)) {
                    startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
                } else {
                    performResumeAction();
                }
            } else {
                performResumeAction();
            }

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param prefStore
     * @return true if user is authorized for notification to show else false
     * @Method check if user is authorized for notification to show
     */
    protected boolean checkIfUserAuthorized(PreferenceStore prefStore) {
        // Authorization passes in two ways. The first is when the deserialized checkin model's
        // user id equals the current user's. The second is when the separately stored user-id
        // preference equals it. The caller must ensure a current user exists, because its id is
        // dereferenced without a null check.
        mUserCheckinObj = (CheckinDetails) SerializationHelper.deserialize(
                prefStore.getString(AppConstants.checkinPushModelPref));
        if (mUserCheckinObj != null && GalberiaApplication.getAppliation().getCurrentUser().getUserId().equals(mUserCheckinObj.getUserId())) {
            return true;
        } else {
            String userIdPref = prefStore.getString(AppConstants.userIdPref);
            if (GalberiaApplication.getAppliation().getCurrentUser().getUserId().equals(userIdPref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crash reporting is registered again on every resume.
     */
    private void checkForCrashes() {
        net.hockeyapp.android.CrashManager.register(this, getString(R.string.HOCKEYAPP_ID));
    }

    /**
     * In-app update checks are registered only when the API base URL differs from the production
     * URL, so production builds skip them.
     */
    private void checkForUpdates() {
        if (!ApiConfig.getBaseApiUrl().equals(getString(R.string.BASE_PRODUCTION_API))) {
            net.hockeyapp.android.UpdateManager.register(this, getString(R.string.HOCKEYAPP_ID));
        }
    }

    /**
     * Asks the user to confirm before the receipt picture is taken.
     *
     * @param listener called when the user confirms
     */
    protected void confirmUserForImageCapture(DialogInterface.OnClickListener listener) {
        // Picks a Holo light dialog theme on Honeycomb and later, and the plain light no-title
        // theme on older versions.
        ContextThemeWrapper cw = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                cw);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The dialog body is the custom receipt-request layout inflated without a parent. Its text
        // and image come from the layout, not from this method.
        View view = layoutInflater.inflate(R.layout.dialog_receipt_picture_request, null);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        // The caller's listener runs only on OK. Cancel has an empty handler, so the dialog just
        // closes and the camera is never launched.
        dialogBuilder.setPositiveButton(getString(R.string.str_Ok), listener);
        dialogBuilder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Asks for the bill amount and checks it against the card's minimum checkin amount.
     *
     * @param data an Intent passed on to resultImageScan
     */
    protected void showPricePopup(final Intent data) {

        // Number input with the decimal flag allows values such as "12.5" but no sign.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                BaseCheckinActivity.this);
        dialogBuilder.setTitle(getString(R.string.enter_amt));
        dialogBuilder.setMessage(getString(R.string.receipt_amt_popup));
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        try {
                            // The amount is accepted when it is non-empty, a card is loaded and
                            // the parsed value is at least the card's parsed minimum. With a
                            // minimum of "10", "12.5" passes and "9.99" shows the toast. A value
                            // that cannot be parsed, on either side, ends in the catch and shows
                            // the same toast.
                            if (!value.equals("") && mCurrentCard != null
                                    && Float.parseFloat(value) >= Float.parseFloat(mCurrentCard
                                            .getMinCheckinAmt())) {
                                dialog.dismiss();
                                resultImageScan(data, value);
                                // Lock the input once the amount is accepted.
                                input.setFocusable(false);
                                input.setEnabled(false);
                            } else {
                                Toast.makeText(
                                        mAppState,
                                        (getString(R.string.valid_amt)
                                                + " "
                                                + (mCurrentCard != null ? mCurrentCard
                                                .getMinCheckinAmt() : "")),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(
                                    mAppState,
                                    (getString(R.string.valid_amt)
                                            + " " + (mCurrentCard != null ? mCurrentCard
                                            .getMinCheckinAmt() : "")), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        dialogBuilder.setNegativeButton(getString(R.string.str_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.show();
    }

    /**
     * @param data     an Intent
     * @param priceVal the entered price
     */
    public void resultImageScan(Intent data, String priceVal) {
        // The price is stored before the confirmation dialog so the later image-checkin screens
        // can read it. A null price removes the key, per SharedPreferences.Editor.putString.
        SharedPreferences sharedPref = getSharedPreferences("current_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(getString(R.string.price), priceVal);
        edit.commit();
        // The camera is launched only if the user confirms the receipt dialog.
        confirmUserForImageCapture(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchCamera();
            }
        });
    }

    /**
     * Check for camera permission and launch camera
     */
    protected void launchCamera() {
        // When the camera permission is missing, it is requested with code 125.
        // onPermissionsGranted then resumes with launchCameraIntentForReceiptCheckin, and
        // onPermissionsDenied shows the denial or settings dialogs.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            launchCameraIntentForReceiptCheckin();
        } else {
            // Go with Permission Requested flow
            requestPermission(125, Manifest.permission.CAMERA);
        }

    }

    /**
     * Launch Camera Intent checkin
     */
    protected void launchCameraIntentForReceiptCheckin() {
        // Every capture reuses the same receipt.jpg, so a new photo overwrites the previous one.
        // Failure to create the file is only logged, and the camera is still launched.
        createDirectoryForPictures();
        _file = new File(_dir, "receipt.jpg");
        try {
            _file.createNewFile();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        imageUri = _file.getAbsolutePath();
        // The camera gets a FileProvider content URI under this app's authority, not a raw file
        // path, and writes the full-size image there. onActivityResult then reads it through
        // imageUri.
        Uri uri = FileProvider.getUriForFile(this, getProviderAuthority(), _file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 7005);
    }

    /**
     * Creates/gets the directory where taken pictures should be saved
     */
    protected void createDirectoryForPictures() {
        // Setup output directory for pictures
        _dir = this.getExternalFilesDir(getString(R.string.app_dir_temp));
        // Falls back to internal storage when external storage is unavailable and
        // getExternalFilesDir returns null.
        if (_dir == null) {
            _dir = this.getFilesDir();
        }
    }

    /**
     * Subclasses can override the authority. It must match the FileProvider declared for the app,
     * or getUriForFile will fail.
     */
    protected String getProviderAuthority() {
        return getString(R.string.app_provider_authority);
    }

    /**
     * To launch LocationSelectorActivity
     */
    protected void startLocationSelectorActivity() {
        // Opens the location selector in checkin mode.
        startLocationSelectorActivity(LocationSelectorType.CHECKIN);
    }

    /**
     * fetch the card from the server
     */
    protected void performCardFetchOperation() {
        // Shows a blocking, non-cancelable progress dialog. Both the success and error listeners
        // dismiss it first.
        showProgressDialog(null, getString(R.string.loading_wait_message), false);
        lCardRequest = Card.getCardBasedOnKey(this,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleCardResponse((ArrayList) response);
                    }

                    /**
                     * handle the card response
                     */
                    public void handleCardResponse(ArrayList<Card> response) {
                        dismissProgressDialog();
                        try {
                            // Takes the first card in the response. An empty list throws, the
                            // exception is caught, and then no caching or view reset happens.
                            mCurrentCard = response.get(0);
                            cacheRedeemableImages();
                            reSetView();
                        } catch (Exception e) {
                            if (!GalberiaApplication.getAppliation().isRelease()) {
                                e.printStackTrace();
                            }
                        }
                    }

                    private void cacheRedeemableImages() {
                        // Prefetches each redeemable's image into the memory and disk caches,
                        // without a target view, so later screens can show them without a network
                        // wait. The list is read from the application's current card, not from the
                        // response.
                        ArrayList<RedeemableItem> redeemables = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
                        if (redeemables != null && redeemables.size() > 0) {
                            com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                    .cacheInMemory(true).cacheOnDisk(true).build();
                            for (int i = 0; i < redeemables.size(); i++) {
                                RedeemableItem item = redeemables.get(i);
                                imageLoader.loadImage(item.getImage(), defaultOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String arg0, View arg1) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                                        // Only failures are logged. The other loader callbacks are
                                        // intentionally empty.
                                        Log.e(getString(R.string.str_image_loading_error), arg2.toString());
                                    }

                                    @Override
                                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0, View arg1) {
                                    }
                                });
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        try {
                            // On an authorization failure the screen simply finishes, presumably
                            // after the superclass has handled the auth error. Any other error
                            // shows the API error body and finishes when the user dismisses the
                            // alert.
                            if (!isAuthorizationFailure(error, true)) {
                                showAlertDialog(BaseCheckinActivity.this,
                                        null,
                                        new ApiError(error).getBodyText(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                            } else {
                                finish();
                            }
                        } catch (Exception e) {
                            if (!GalberiaApplication.getAppliation().isRelease()) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onPermissionsGranted(final int requestCode, List<String> perms) {

        // Only code 125, the receipt camera request, continues to the camera. Other granted codes
        // are ignored here.
        if (requestCode == 125) {
            launchCameraIntentForReceiptCheckin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionUtils, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        // A denial without rationale means "never ask again", so the user is sent toward the
        // settings dialog. A plain denial shows the denial explanation. Codes 124 and 125 are
        // treated the same way.
        if (PermissionUtils.hasNoRationale(this, perms)) {
            if (requestCode == 124) {
                // User Click on Never Ask
                showNeverAskCameraPermissionSettingDialog(requestCode);
            } else if (requestCode == 125) {
                // User Click on Never Ask
                showNeverAskCameraPermissionSettingDialog(requestCode);
            }
        } else {
            // User Click on Deny
            if (requestCode == 124) {
                showDenialCameraPermissionDialog(requestCode);
            } else if (requestCode == 125) {
                showDenialCameraPermissionDialog(requestCode);
            }
        }
    }
    /**
     *
     * @return compressed image URI
     */
    protected String getCompressedImageURI() {

        // Resizes the captured photo, then writes it as JPEG at quality 100 to new_receipt.jpg in
        // the same directory, with the same fallback, as the original. It returns that path, or
        // null when resizing yields no bitmap or any step throws.
        Bitmap bitmap;
        try {
            bitmap = AppHelper.resizeImage(imageUri);
            if (bitmap != null) {
                File dir;
                dir = this.getExternalFilesDir(getString(R.string.app_dir_temp));
                if (dir == null) {
                    dir = this.getFilesDir();
                }
                File imageCompressedFile = new File(dir, "new_receipt.jpg");
                imageCompressedFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(imageCompressedFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return imageCompressedFile.getAbsolutePath();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * isSilent true means the fetch runs without visible progress. Notifications and the
     * logged-out check both pass true.
     */
    protected abstract void performFetchOperation(boolean isSilent);

}
