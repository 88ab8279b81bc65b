/*
 * Runs the startup screen: it optionally waits for a device verification result, then checks
 * connectivity, loads API config, reads deep-link extras and shows the app version. It then either
 * asks for the phone-state permission or fetches the current card, refreshing a Basic-auth user
 * first when needed. The card result leads to an optional version-note check and finally to the
 * edit-details screen or the home screen, carrying any deep link along. hasVerificationResponse
 * and isFetchStarted are shared between the lifecycle, permission and verification callbacks so
 * the fetch only starts once verification has answered. Pending card and version requests are
 * cancelled on back press and on destroy.
 */
package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import com.galberia.api.ApiConfig;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.RootDetector;
import com.galberia.constants.AppConstants;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ApiError;
import com.galberia.request.CardMetadataRequest;
import com.galberia.request.UserRequest;
import com.galberia.request.VersionRequest;
import com.galberia.models.Card;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.Version_Notes;
import com.galberia.util.LoadingTask;
import com.galberia.util.LoginDataUpdateService;
import com.galberia.util.PreferenceStore;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the permission result receiver and the root verification receiver, so the startup
 * flow can resume from either callback rather than from onCreate alone.
 */
public class BaseSplashActivity extends BaseAuthActivity implements PermissionUtils.PermissionCallbacks, RootDetector.RootVerificationCallback {

    protected LoadingTask handler;
    /**
     * Held so cancelRequests can cancel the card request. It stays null until a card request is
     * actually queued.
     */
    protected CardMetadataRequest<ArrayList<Card>> lCardRequest;
    /**
     * Held for cancellation like lCardRequest; it is set only when the first card asks for a
     * version check.
     */
    protected VersionRequest<Version_Notes> lVersionNotesRequest;
    /**
     * Set to the first element of the card response before the version check or home launch.
     */
    protected Card mCurrentCard = null;
    protected ImageLoader imageLoader;
    /**
     * Deep-link payload copied from the launching intent and forwarded to the home screen only
     * when from_deeplink is true.
     */
    protected String link = null;
    protected boolean from_deeplink = false;
    /**
     * True once verification has passed, failed on connectivity or is disabled by resource.
     * onResume and onPermissionsGranted both wait for it before fetching.
     */
    protected boolean hasVerificationResponse;
    /**
     * Set at the start of performFetchOperation; onResume checks it so returning to the screen
     * does not queue a second card fetch.
     */
    private boolean isFetchStarted;

    public BaseSplashActivity() {
        // Takes the shared ImageLoader instance used later to warm the redeemable image cache.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // With verification enabled, startup waits for a RootDetector callback instead of
        // continuing here; otherwise it marks the verification as answered and proceeds at once.
        if (getResources().getBoolean(R.bool.enableDeviceVerification)) {
            new RootDetector(this, this);
        } else {
            hasVerificationResponse = true;
            initAppConfigs();
        }
    }

    /**
     * Without connectivity, only the delayed alert is scheduled and no config or fetch work runs.
     * The login-data service check below runs in both branches.
     */
    protected void initAppConfigs() {
        initializeFirebaseAnalytic();
        if (!checkConnectivity()) {
            performNoConnectionAction();
        } else {
            // Marks check-in data as stale and clears it so later screens reload it after this
            // launch.
            GalberiaApplication.getAppliation().setCheckinDirty(true);
            GalberiaApplication.getAppliation().setCheckinDetails(null);
            createProductionKey();
            processDefaultBehaviour();
        }
        // Any failure while deciding to start the update service is swallowed, and its stack trace
        // is printed only in non-release builds.
        try {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null && getResources().getBoolean(R.bool.isLoginDataUpdate)) {
                startServicesUserUpdate();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The alert's only action dismisses it and closes the splash, so the user cannot go on without
     * a connection.
     */
    protected void showConnectionAlert() {
        showAlertDialog(this, null, getResources().getString(R.string.internet_connection_failed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        BaseSplashActivity.this.finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Cancels in-flight requests before leaving, so their listeners do not navigate after the
        // user backs out.
        cancelRequests();
        super.onBackPressed();
    }

    protected void performNoConnectionAction() {

        // The tick interval equals the total duration, so onTick does nothing useful and the alert
        // simply appears once, after 4 seconds.
        CountDownTimer timer = new CountDownTimer(4000L, 4000L) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                showConnectionAlert();
            }
        };

        timer.start();

    }

    protected boolean checkConnectivity() {
        if (!AppHelper.isNetworkAvailable(this)) {
            return false;
        }
        return true;
    }

    /**
     * Computes a SHA digest of each signing certificate, Base64-encodes it and logs it under the
     * "KeyHash:" tag. A missing package or algorithm is silently ignored.
     */
    private void createProductionKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getApplication().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the splash screen event on every start, including returns from the permission
        // settings screen.
        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Splash), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the fetch when the user comes back, for example from settings, once
        // verification has answered, no fetch is running, the permission is not skipped by
        // resource, the device is online, and the app has either the phone-state permission or a
        // stored DEVICE_ID. If skipReadPhoneStatePermission is true, this path never fetches.
        if (hasVerificationResponse
                && !isFetchStarted
                && !getResources().getBoolean(R.bool.skipReadPhoneStatePermission)
                && checkConnectivity()
                && (PermissionUtils.hasReadPhoneStatePermission(this)
                || !TextUtils.isEmpty(PreferenceStore.getInstance(BaseSplashActivity.this).getString("DEVICE_ID")))) {
            // Closes a still-visible permission dialog before moving on, because the condition
            // above already holds.
            if (permissionDialogFragment != null && permissionDialogFragment.isVisible()) {
                permissionDialogFragment.dismiss();
            }
            performFetchOperation();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 2012 is the one both force-upgrade launches in checkVersionNote use.
        // Whatever the result, returning from that screen closes the splash.
        if (requestCode == 2012) {
            finish();
        }
    }

    protected void processDefaultBehaviour() {

        // Loads the API configuration before any request below is built.
        ApiConfig.loadConfig(this);

        // Deep-link values are read only when the intent has extras; otherwise from_deeplink stays
        // false and link stays null.
        if (getIntent().getExtras() != null) {
            from_deeplink = getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false);
            link = getIntent().getStringExtra(getString(R.string.link_str));
        }
        // getVersionName returns null on failure, in which case the version label is left
        // unchanged.
        String versionName = getVersionName();
        if (versionName != null) {
            TextView versionTxt = (TextView) findViewById(R.id.SplashScreen_tv_version_name);
            // Concatenates the localized label with the version name; for example, a label
            // "Version " and versionName "3.2" give "Version 3.2".
            versionName = String.format("%s%s", getText(R.string.version_Name), versionName);
            versionTxt.setText(versionName);
        }
        if (checkConnectivity()) {
            // The permission is requested only when it is missing and no DEVICE_ID has been
            // stored. Either one is enough to fetch cards now. When offline, neither branch runs.
            if (!PermissionUtils.hasReadPhoneStatePermission(this) && TextUtils.isEmpty(PreferenceStore.getInstance(BaseSplashActivity.this).getString("DEVICE_ID"))) {
                askPhoneStatePermission();
            } else {
                performFetchOperation();
            }
        }
    }


    /**
     * Returns the installed package's versionName, or null when the lookup throws.
     */
    protected String getVersionName() {

        String versionName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    protected void performFetchOperation() {
        // Set before any request is queued so an onResume during the request does not start
        // another fetch.
        isFetchStarted = true;


        // Create new listener
        Listener<ArrayList<Card>> listener = new Listener<ArrayList<Card>>() {

            @Override
            public void onResponse(ArrayList<Card> response) {
                try {
                    handleCards(response);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }

            private void handleCards(ArrayList<Card> response) {
                // Only the first card is used. An empty list throws here, and onResponse catches
                // it, so the screen stays put without navigating.
                mCurrentCard = response.get(0);
                loadRedeemableImages();
                if (getResources().getBoolean(R.bool.showVersionPopUp) && mCurrentCard.showForceUpdate()) {
                    checkVersionNote();
                } else {
                    launchHomeActivity();
                }
            }

            private void loadRedeemableImages() {
                // Reads the card held by the application rather than the response, and preloads
                // each redeemable image into memory and disk cache with no target view, so later
                // screens can show them from cache.
                Card card = GalberiaApplication.getAppliation().getCurrentCard();
                ArrayList<RedeemableItem> redeemableItems = card.getRedeemables();
                if (redeemableItems != null && redeemableItems.size() > 0) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true).build();

                    for (int i = 0; i < redeemableItems.size(); i++) {
                        RedeemableItem item = redeemableItems.get(i);
                        imageLoader.loadImage(item.getImage(), options,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // Failed preloads are only logged and do not stop the
                                        // startup flow.
                                        Log.e("Image loading error", failReason.toString());
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });
                    }
                }
            }
        };
        // Create new Listener Error
        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Authorization failures close the screen. When offline with a cached card,
                    // the app still goes on to home. Any other error shows the server's body text
                    // in a dialog whose OK button closes the splash.
                    if (isAuthorizationFailure(error, true)) {
                        finish();
                    } else if (!checkConnectivity()
                            && GalberiaApplication.getAppliation().getCurrentCard() != null) {
                        launchHomeActivity();
                    } else {
                        showAlertDialog(BaseSplashActivity.this, null, new ApiError(error).getBodyText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                BaseSplashActivity.this.finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // A user with a Basic auth token is refreshed first, then the cards are fetched.
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user != null && user.getAuthToken() != null
                && user.getAuthToken().contains("Basic")) {
            // On this branch lCardRequest stays null until the user refresh succeeds, because the
            // card request is only built inside the user listener.
            updateUserAuthenticationToken(listener, errorListener);
        } else {
            lCardRequest = Card.getCardBasedOnKey(BaseSplashActivity.this,
                    listener, errorListener);
        }
    }


    /**
     * Chains two requests: a user request whose success saves the returned user and then queues
     * the card request with the caller's listeners. A user-request failure is routed to the card
     * error listener, so both failures share one handling path.
     */
    protected void updateUserAuthenticationToken(Listener<ArrayList<Card>> cardListener, ErrorListener cardErrorListener) {
        Listener<User> userListener = new Listener<User>() {

            @Override
            public void onResponse(User response) {
                saveUserAndFetchCards(response);

            }

            public void saveUserAndFetchCards(User response) {
                User.saveUpdatedUser(response);
                lCardRequest = Card.getCardBasedOnKey(BaseSplashActivity.this,
                        cardListener, cardErrorListener);
            }

        };

        ErrorListener userErrorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Passing the error on means a failed token refresh gets the same finish,
                // offline-home or alert handling as a failed card fetch.
                cardErrorListener.onErrorResponse(error);
            }
        };

        RequestQueue queue = RequestQueueHolder.getRequestQueue();
        Type type = new TypeToken<User>() {
        }.getType();
        // The user request goes straight onto the shared queue and is not kept in a field. The
        // current time in milliseconds, as a string, is its last argument.
        queue.add(new UserRequest(this, type, userListener, userErrorListener, String
                .valueOf(System.currentTimeMillis())));
    }

    protected void launchHomeActivity() {
        checkForVerifyDetailScreen();
    }

    /**
     * A signed-in user whom isUserNotExist reports as not yet created is sent to finish their
     * details: Facebook users through performEditFacebookDetailActivityLaunch, app users through
     * the edit-details intent. If the user is neither kind, nothing is launched and the splash
     * stays open. Signed-out users and existing users go to home.
     */
    protected void checkForVerifyDetailScreen() {

        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            if (GalberiaApplication.getAppliation().isUserNotExist(
                    GalberiaApplication.getAppliation().getCurrentUser())) {
                // if the user has been logged in with fb and has not been created.
                if (GalberiaApplication.getAppliation().getCurrentUser().isFbUser()) {
                    performEditFacebookDetailActivityLaunch(8888);
                } else if (GalberiaApplication.getAppliation().getCurrentUser().isGalberiaUser()) {
                    // In this case if the user is galberia user then just navigate to editUser intent
                    startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
                    finish();
                }
            } else {
                startRewardsActivity();
            }
        } else {
            startRewardsActivity();
        }
    }

    protected void startServicesUserUpdate() {
        // Starts LoginDataUpdateService; initAppConfigs calls this only when a user is signed in
        // and the isLoginDataUpdate resource is true.
        Intent intent = new Intent(this, LoginDataUpdateService.class);
        this.startService(intent);
    }

    protected void startRewardsActivity() {
        // Both branches open the home intent and finish the splash; the deep-link branch also
        // passes the flag and the link extra.
        if (from_deeplink) {
            Intent intent = new Intent(getString(R.string.INTENT_HOME));
            intent.putExtra(getString(R.string.str_from_deep_linking), true);
            intent.putExtra(getString(R.string.link_str), link);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(getString(R.string.INTENT_HOME)));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        cancelRequests();
        super.onDestroy();
    }

    /**
     * Called from both onBackPressed and onDestroy, so each request is cancelled only if it exists
     * and is not already cancelled.
     */
    protected void cancelRequests() {
        //check for the validatity of the card request.
        if (lCardRequest != null && !lCardRequest.isCanceled()) {
            lCardRequest.cancel();
        }

        if (lVersionNotesRequest != null && !lVersionNotesRequest.isCanceled()) {
            lVersionNotesRequest.cancel();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Queues a version-notes request. Every path either opens a force-upgrade screen or gates the
     * home launch on AppHelper.isProductionEndpoint, showing the production URL error instead when
     * that check is false.
     */
    protected void checkVersionNote() {

        Listener<Version_Notes> listener = new Listener<Version_Notes>() {

            @Override
            public void onResponse(Version_Notes response) {
                try {
                    handleVersionNotes(response);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }

            private void handleVersionNotes(Version_Notes response) {

                // A null body is treated like a request error: it goes on to home when the
                // endpoint check passes.
                if (response != null) {
                    // The notification style picks between an in-app popup (this branch) and a
                    // system notification (the else branch). A null style throws, and onResponse
                    // catches it, so no navigation happens.
                    if (response.getNotificationStyle().equals(getString(R.string.popup))) {
                        if (response.isForceUpgrade()) {
                            //Logging analytics event.
                            Bundle params = new Bundle();
                            params.putString(getString(R.string.ga_event_ForceUpdate), getString(R.string.ga_action_ForceUpdate));
                            AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Splash), params);
                            // Logs a force-update analytics event, then opens the force-upgrade
                            // screen by intent action with request code 2012, so onActivityResult
                            // closes the splash when it returns.
                            startActivityForResult(new Intent(getString(R.string.INTENT_FORCE_UPGRADE)).putExtra("EXTRA_Version_Note", response.getVersionNote())
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 2012);
                        } else {
                            // A non-forced note shows a dialog that cannot be dismissed, and its
                            // OK button runs the endpoint check before going home.
                            showAlert(response.getVersionNote(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (AppHelper.isProductionEndpoint(BaseSplashActivity.this)) {
                                        launchHomeActivity();
                                    } else {
                                        AppHelper.showProductionUrlError(BaseSplashActivity.this);
                                    }
                                }
                            });
                        }
                    } else {
                        // The system notification is posted whether or not the upgrade is forced.
                        showNotification(response.getVersionNote());
                        if (response.isForceUpgrade()) {
                            // Opens ForceUpgradeActivity directly by class rather than by intent
                            // action, with the same extras, flags and request code 2012 as the
                            // popup path.
                            startActivityForResult(
                                    new Intent(BaseSplashActivity.this,
                                            ForceUpgradeActivity.class).putExtra("EXTRA_Version_Note", response.getVersionNote())
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 2012);
                        } else {
                            if (AppHelper.isProductionEndpoint(BaseSplashActivity.this)) {
                                launchHomeActivity();
                            } else {
                                AppHelper.showProductionUrlError(BaseSplashActivity.this);
                            }
                        }
                    }
                } else {
                    if (AppHelper.isProductionEndpoint(BaseSplashActivity.this)) {
                        launchHomeActivity();
                    } else {
                        AppHelper.showProductionUrlError(BaseSplashActivity.this);
                    }
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("VolleyError", new ApiError(error).getBodyText());
                // A failed version check does not block startup: it is logged and handled like a
                // missing note.
                if (AppHelper.isProductionEndpoint(BaseSplashActivity.this)) {
                    launchHomeActivity();
                } else {
                    AppHelper.showProductionUrlError(BaseSplashActivity.this);
                }
            }
        };

        lVersionNotesRequest = Version_Notes.getServerVersion(getApplicationContext(), listener, errorListener);

    }

    /**
     * Method to create Alert Dialog
     */
    protected void showAlert(final String message, final View.OnClickListener listener) {
        final AlertDialog errorDialog = (new AlertDialog.Builder(BaseSplashActivity.this))
                .setMessage(message)
                .setPositiveButton(
                        getString(R.string.str_Ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                arg0.dismiss();
                                if (listener != null) {
                                    // call on click method
                                    listener.onClick(null);
                                }
                            }
                        }).create();
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        // Consumes every key event, including back, so the dialog can only be closed with its OK
        // button, which then calls the listener with a null view.
        errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1,
                                 KeyEvent arg2) {
                return true;
            }
        });
        errorDialog.show();
    }

    protected void showNotification(String versionNote) {

        // The current time in milliseconds, truncated to int, serves as the notification id, so
        // repeated calls normally post separate notifications instead of replacing one.
        showForceUpdateNotification(versionNote, getNotificationIntent(this), (int) System.currentTimeMillis());
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant that arrives before verification has answered is ignored here. onResume picks up
        // the fetch later, once hasVerificationResponse is true.
        if (hasVerificationResponse) {
            performFetchOperation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the user has blocked further prompts, the denial is remembered so
        // askPhoneStatePermission skips straight to the settings dialog next time. Otherwise the
        // user is asked again.
        if (PermissionUtils.hasNoRationale(this, perms)) {
            PreferenceStore.getInstance(this)
                    .putBoolean(AppConstants.phoneStateDeniedPermission, true);
            showNeverAskPhonePermissionSettingDialog();
        } else {
            askDenialPhonePermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 121, the one askPhoneStatePermission uses, is forwarded to
        // PermissionUtils.
        switch (requestCode) {
            case 121:
                PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults,
                        this);
                break;
        }
    }

    @Override
    protected void handleDenialRequestedPermission() {
        // Declining the permission prompt closes the splash.
        finish();
    }

    protected void askPhoneStatePermission() {
        // Waits for the delay in milliseconds given by the permission_dialog_delay resource, on
        // the main thread, before prompting.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isDenied = PreferenceStore.getInstance(BaseSplashActivity.this)
                        .getBoolean(AppConstants.phoneStateDeniedPermission, false);
                // A stored denial flag bypasses the system prompt, because the system would no
                // longer show it.
                if (!isDenied) {
                    requestPermission(121, Manifest.permission.READ_PHONE_STATE);
                } else {
                    showNeverAskPhonePermissionSettingDialog();
                }
            }
        }, getResources().getInteger(R.integer.permission_dialog_delay));
    }

    protected void initializeFirebaseAnalytic() {

        AnalyticsHelper.init(BaseSplashActivity.this);
    }

    @Override
    public void onRootVerificationPassed() {
        // Continues with the normal startup once verification succeeds.
        hasVerificationResponse = true;
        initAppConfigs();
    }

    @Override
    public void sendRootVerificationFailedEvent(String failureType, String response) {

    }

    @Override
    public void onRootVerificationFailed(String msg, boolean connectionFailed) {
        if (!isFinishing()) {
            // A verification that fails only because of connectivity still lets startup continue.
            // Any other failure shows the message in a dialog that cannot be dismissed, and its
            // button closes the screen. Nothing happens if the activity is already finishing.
            if (connectionFailed) {
                hasVerificationResponse = true;
                initAppConfigs();
            } else {
                // show the verification error and close the screen
                AppHelper.showPositiveDialog(BaseSplashActivity.this, getString(R.string.str_device_verifcation), msg,
                        "Okay", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface arg0,
                                                 int arg1, KeyEvent arg2) {
                                return true;
                            }
                        });
            }
        }
    }

    @Override
    public void onRootVerificationConnectivityFailed() {
        // Only shows a banner; startup waits for a later verification callback.
        AlertBanner.show(BaseSplashActivity.this);
    }

    @Override
    protected boolean finishOnAuthFail() {
        // Reports false to BaseAuthActivity. The card error listener in performFetchOperation
        // calls finish itself when an authorization failure occurs.
        return false;
    }
}
