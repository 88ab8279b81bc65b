/*
 * An abstract base activity for screens that need a signed-in user, plus shared dialog, progress,
 * notification and runtime-permission helpers. onCreate reads the progress-style flag, checks the
 * endpoint, then calls checkLogin(true). When a subclass's finishOnAuthFail() is true and there is
 * no user or token, a blocking dialog routes through performLaunchOnAuthFail, which starts the
 * launcherOnAuthFail() action with EXTRA_INTENT_LOGIN_ON_AUTH_FAIL and finishes. The receiving
 * activity's onResume clears that extra and opens login. Permission dialogs store the permission
 * and request code in fields, which the fragment's Allow, Cancel and Settings callbacks later read
 * back.
 */
package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galberia.api.LocaleContextWrapper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.PeriodKeyFilter;
import com.galberia.auth.SpinKitHelper;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.permission.PermissionDialogFragment;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ApiError;
import com.galberia.request.ErrorUtils;
import com.galberia.util.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;

import tracking.lifecycle.session.ActivityTracker;

/**
 * Subclasses must implement finishOnAuthFail. They may override launcherOnAuthFail,
 * checkForMultiplePunchhes, handleDenialRequestedPermission and the React Native hooks
 * getmReactInstanceManager, getDevSupportEnabled, showDevOptionsDialog and handleReloadJS to
 * change the defaults below.
 */
public abstract class BaseAuthActivity extends android.support.v7.app.AppCompatActivity
        implements PermissionDialogFragment.PermissionDialogListener {

    protected DialogHelper mDialog;
    /**
     * Set only by showNativeProgressDialog and read only when showSpinkitDialog is false; it stays
     * null until the first native progress dialog is shown.
     */
    protected ProgressDialog mProgressDialog = null;
    /**
     * Created in onStart only when getmReactInstanceManager() returns non-null, and consulted in
     * onKeyUp to detect the reload key sequence.
     */
    private PeriodKeyFilter doubleTapReloadRecognizer;

    /**
     * Loaded from a boolean resource in onCreate. It picks which progress implementation is used
     * by isShowingProgressDialog, showProgressDialog and dismissProgressDialog.
     */
    boolean showSpinkitDialog = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the intent that created the
        // activity, so onResume would miss the login-on-auth-fail extra carried by an intent
        // delivered to an existing instance.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSpinkitDialog = getResources().getBoolean(R.bool.showSpinkitDialog);
        // The environment check runs before the login check, so a non-production endpoint error is
        // raised even on screens that then show the session dialog.
        checkEnvironment();
        checkLogin(true);
    }

    private void checkEnvironment() {
        if (!this.getResources().getBoolean(R.bool.isTesting))
            if (!AppHelper.isProductionEndpoint(this))
                AppHelper.showProductionUrlError(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        // The extra is reset to false before login starts, so returning from login and resuming
        // again does not launch login a second time.
        if (getIntent() != null)
            if (getIntent().getBooleanExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false)) {
                getIntent().putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", false);
                startLoginActivityOnAuthFail();
            }
        // Marketing push subscription is synced on every onStart and again on every onResume.
        AppHelper.syncMarketingPnSubscription(this);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
    }

    /**
     * Return true when the screen requires a signed-in user; checkLogin does nothing when this
     * returns false.
     */
    abstract protected boolean finishOnAuthFail();

    /**
     * Maps a permission request code to a dialog icon, and unknown codes fall back to the default
     * icon. Example: 122 gives the location icon, while 124 and 125 both give the camera icon; the
     * camera dialogs pass through the caller's code.
     */
    protected int getPermissionDialogIcon(int requestCode) {
        int permissionIcon = R.drawable.default_permission_icon;
        switch (requestCode) {
            case 121:
                permissionIcon = R.drawable.phone_permission_icon;
                break;
            case 122:
                permissionIcon = R.drawable.location_permission_icon;
                break;
            case 123:
                permissionIcon = R.drawable.storage_permission_icon;
                break;
            case 124:
                permissionIcon = R.drawable.camera_permission_icon;
                break;
            case 125:
                permissionIcon = R.drawable.camera_permission_icon;
                break;
        }
        return permissionIcon;
    }

    /**
     * Any exception from applying the typeface is swallowed, so the view simply keeps its existing
     * fonts.
     */
    protected void setFontFamily() {
        try {
            AppHelper.applyTypeface(this, getWindow().getDecorView(), AppHelper.FontFamily.APPLICATION_FONT, true);
        } catch (Exception e) {
        }
    }

    /**
     * Action string for the intent built in performLaunchOnAuthFail; it defaults to the home
     * action.
     */
    protected String launcherOnAuthFail() {
        return getString(R.string.INTENT_HOME);
    }

    /**
     * Checks whether the app is logged-in or not. If not logged then shows its
     * error on UI thread.
     */
    protected void checkLogin(boolean performLoginOnAuthorizationFailure) {
        // A null user and a user with a null auth token are both treated as logged out.
        if (finishOnAuthFail()) {
            if (GalberiaApplication.getAppliation().getCurrentUser() == null
                    || GalberiaApplication.getAppliation().getCurrentUser().getAuthToken() == null) {
                // With performLoginOnAuthorizationFailure false, the message stays null and the
                // dialog shows only its two buttons.
                String message = null;
                if (performLoginOnAuthorizationFailure) {
                    message = getString(R.string.str_session_required);
                }
                // Login/Signup passes true, so the launched screen opens login from its onResume;
                // Cancel passes false, so the user only lands on that screen. Both paths finish
                // this activity.
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(
                        getString(R.string.str_LoginSignup), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                performLaunchOnAuthFail(true);
                            }
                        }).setNegativeButton(getString(R.string.str_Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                performLaunchOnAuthFail();
                            }
                        }).create();
                // The dialog is made non-cancelable and given a key listener that consumes every
                // key, including Back, so only the two buttons can close it.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                        return true;
                    }
                });
                dialog.show();
            }

        }
    }

    // Helper method to handle VolleyError errors
    public boolean isAuthorizationFailure(VolleyError error, final boolean performLoginOnAuthorizationFailure) {
        ApiError apiError = new ApiError(error);
        if (apiError.handleUnauthorized(this)) {
            processAuthorizationFailure(performLoginOnAuthorizationFailure);
            return true;
        }
        return false;
    }

    protected void processAuthorizationFailure(final boolean performLoginOnAuthorizationFailure) {
        // On OK, navigation happens only when the flag is set, and it uses the no-argument
        // overload, so the destination receives the extra as false and does not open login itself.
        ErrorUtils.showAuthorizationDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (performLoginOnAuthorizationFailure) {
                    performLaunchOnAuthFail();
                }
            }
        });
    }

    /**
     * Same as performLaunchOnAuthFail(false): it navigates without asking the destination to start
     * login.
     */
    protected void performLaunchOnAuthFail() {
        performLaunchOnAuthFail(false);
    }

    protected void performLaunchOnAuthFail(boolean performLoginOnAuthorizationFailure) {
        Intent launcherOnAuthFailIntent = new Intent(launcherOnAuthFail());
        // CLEAR_TOP removes any activities above an existing instance of the target; the extra is
        // then read by that screen's onResume, and this activity finishes.
        launcherOnAuthFailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcherOnAuthFailIntent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL",
                performLoginOnAuthorizationFailure);
        startActivity(launcherOnAuthFailIntent);
        finish();
    }

    protected void startLoginActivityOnAuthFail() {
        startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
    }

    /**
     * The dialog is built on the passed activity rather than this one. A null listener is replaced
     * by one that dismisses, Back and other keys are consumed, and any exception is caught and
     * printed only in non-release builds.
     */
    public void showAlertDialog(Activity activity, String title, String message,
                                DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            if (listener == null) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
            }
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                    return true;
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.ok), listener);
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    /**
     * Like showAlertDialog but with no try/catch, so failures while showing propagate to the
     * caller. A null listener becomes a no-op, and the positive button still closes the dialog.
     */
    public void showErrorAlertDialog(Activity activity, String title, String message,
                                     DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            };
        }
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.ok), listener);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * In SpinKit mode the answer comes entirely from SpinKitHelper; otherwise it is true only for
     * a non-null native dialog that is showing. Exceptions yield false.
     */
    protected boolean isShowingProgressDialog() {
        try {
            if (showSpinkitDialog) {
                return SpinKitHelper.isShowing();
            } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return true;
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return false;
    }

    protected void showProgressDialog(String title, String message, boolean cancellable) {
        if (showSpinkitDialog) {
            showSpinkitProgressDialog(title, message, cancellable);
        } else {
            showNativeProgressDialog(title, message, cancellable);
        }
    }

    /**
     * In SpinKit mode mProgressDialog is never touched, even if one was left over from earlier.
     */
    protected void dismissProgressDialog() {
        try {
            if (showSpinkitDialog) {
                SpinKitHelper.dismissSpinKit();
            } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    /**
     * Any current progress indicator is dismissed first so only one is up. SpinKit receives only
     * the cancellable flag; title and message are used by the native dialog alone.
     */
    protected void showSpinkitProgressDialog(final String title, final String message, final boolean cancellable) {
        dismissProgressDialog();
        try {
            SpinKitHelper.showSpinKit(this, cancellable, true);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    protected void showNativeProgressDialog(final String title, final String message, final boolean cancellable) {
        dismissProgressDialog();
        try {
            // The native dialog is indeterminate (fourth argument true) and replaces the previous
            // reference in mProgressDialog.
            mProgressDialog = ProgressDialog.show(this, title, message, true, cancellable);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    /**
     * Hook that gates startScan; returning false shows the multiple check-in message instead of
     * opening the scanner.
     */
    protected boolean checkForMultiplePunchhes() {
        return true;
    }

    protected void startScan(Card.ValidationType validationType, int requestCode) {
        // check if multiple punch is allowed;
        if (checkForMultiplePunchhes()) {
            // The validation type is stored on the application object before launch. The scanner
            // activity is addressed by a class name from resources in this package,
            // SCAN_TYPE_BARCODE is true only for BAR_CODE, and the result returns to
            // onActivityResult under requestCode.
            GalberiaApplication.getAppliation().setValidationType(validationType);
            Intent intent = new Intent(getString(R.string.INTENT_SCAN));
            intent.setClassName(this, getString(R.string.str_zxing_className));
            intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
            intent.putExtra("SCAN_TYPE_BARCODE", validationType == Card.ValidationType.BAR_CODE);
            startActivityForResult(intent, requestCode);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_rewards));
            builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Returns false and opens the edit-details screen for a result when isUserNotExist reports the
     * current user as missing. Otherwise it returns true, so the caller continues.
     */
    protected boolean startSignupFacebookActivity(int facebookOperationRequestCode) {
        User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        if (GalberiaApplication.getAppliation().isUserNotExist(currentUser)) {
            performEditFacebookDetailActivityLaunch(facebookOperationRequestCode);
            return false;
        }
        return true;
    }

    /**
     * If the text parses as a non-empty JSON array, its first element is returned. Example:
     * ["Invalid code","x"] gives Invalid code, while plain text fails to parse and "[]" has no
     * elements, so both are returned unchanged.
     */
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

    protected void showInfoDialog(String title, String msg) {
        try {
            DialogHelper dialogHelper = new DialogHelper(this);
            // Both listener callbacks are empty, so the dialog is informational only; construction
            // or display errors are caught.
            dialogHelper.showConfirmDialog(title, msg, false, new DialogHelper.ConfirmListener() {
                @Override
                public void onOkListner(String data) {
                }

                @Override
                public void onCancelListner() {

                }
            });
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    protected void performEditFacebookDetailActivityLaunch(int requestCodeForFacebooPersonalInfoRequest) {
        startActivityForResult(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)),
                requestCodeForFacebooPersonalInfoRequest);
    }

    protected void showLoginFailedToast() {
        showToast(getString(R.string.str_login_failed));
    }

    protected void showFacebookLoginFailedToast() {
        showToast(getString(R.string.str_login_with_facebook_failed));
    }

    protected void showFacebookLoginEmailNotReceivedToast() {
        showToast(getString(R.string.str_login_with_facebook_EmptyEmail));
    }

    protected void showToast(String message) {
        // The application context is used, so the toast is not tied to this activity's window.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void startLoginActivityForLoginOnly() {
        // Request code 7003; onActivityResult in this class reacts only to 2012, so handling this
        // result is left to subclasses.
        startActivityForResult(new Intent(getString(R.string.INTENT_LOGIN)),
                7003);
    }

    protected void showNotification(String message,

                                    Context context) {
        // The context parameter is not consulted; the intent is built from this activity. The
        // millisecond timestamp, truncated to int, serves as the notification id, so successive
        // calls post separate notifications.
        Intent notificationIntent = getNotificationIntent(this);
        showForceUpdateNotification(message, notificationIntent, (int) System.currentTimeMillis());
    }

    protected void showAlert(String message, final View.OnClickListener okClickListener, Context context) {
        // The OK handler calls okClickListener with a null View, so listeners must not rely on
        // their argument. Cancel, outside touches and all keys are blocked.
        AlertDialog alert = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(
                context.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (okClickListener != null)
                            okClickListener.onClick(null);
                    }
                }).create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return true;
            }
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2012 is handled here, by finishing; other codes are ignored unless a
        // subclass overrides this method.
        if (requestCode == 2012) {
            finish();
        }
    }

    protected void showForceUpdateNotification(String message, Intent notificationIntent, int notificationId) {
        // On Lollipop and later, BigTextStyle lets a long message expand and the caller's id is
        // used. Older versions post with fixed id 0, so each notification replaces the previous
        // one, and they use a different app-name string for the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notificationBuilder = new Notification.Builder(BaseAuthActivity.this);
            notificationBuilder.setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name)).setContentText(message)
                    .setSmallIcon(R.drawable.launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher))
                    .setContentIntent(PendingIntent.getActivity(BaseAuthActivity.this, 0, notificationIntent, 0))
                    .setAutoCancel(true);
            Notification.BigTextStyle style = new Notification.BigTextStyle(notificationBuilder);
            Notification notification = style.bigText(message).build();
            notificationManager.notify(notificationId, notification);
        } else {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,
                    new android.support.v4.app.NotificationCompat.Builder(BaseAuthActivity.this)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.launcher).setTicker(message)
                            .setContentTitle(getString(R.string.galberia_app_name)).setContentText(message)
                            .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0)).setAutoCancel(true).build());
        }
    }

    protected Intent getNotificationIntent(Context context) {
        Intent notificationIntent = new Intent(context.getString(R.string.INTENT_HOME));
        // SINGLE_TOP together with CLEAR_TOP lets an existing home instance receive the intent
        // through onNewIntent instead of being recreated.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    @Override
    protected void onDestroy() {
        // The banner is dismissed in both onStop and onDestroy.
        AlertBanner.dismiss(this);
        super.onDestroy();
    }

    // Permission Handling

    protected PermissionDialogFragment showPermissionDialogFragment(String title, String message,
                                                                    String permission, String positiveText, String negativeText, int requestCode, int permissionIconResourceId,
                                                                    boolean movetoSetting, boolean canceable) {
        // The permission and code are saved before the visibility check, so even when an existing
        // dialog is kept and null is returned, the Allow callback requests the most recent
        // permission.
        this.permission = permission;
        this.permissionRequestCode = requestCode;
        // Only one permission dialog is shown at a time; a second request while one is visible
        // returns null and shows nothing new.
        if (permissionDialogFragment != null && permissionDialogFragment.isVisible()) {
            return null;
        } else {
            permissionDialogFragment = PermissionDialogFragment.newInstance(title, message, positiveText, negativeText,
                    permissionIconResourceId, movetoSetting);
            permissionDialogFragment.setStyle(PermissionDialogFragment.STYLE_NO_TITLE,
                    R.style.MaterialDialogSheet);
            permissionDialogFragment.setCancelable(canceable);
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(permissionDialogFragment, null).addToBackStack(null);
            // commitAllowingStateLoss avoids an exception when this runs after state is saved, and
            // executePendingTransactions attaches the fragment before it is returned.
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            return permissionDialogFragment;
        }
    }

    protected void requestPermission(int requestCode, String... permission) {
        PermissionUtils.requestPermissions(this, permission, requestCode);
    }

    /**
     * Shared between showPermissionDialogFragment and the dialog callbacks; each new dialog
     * request overwrites them.
     */
    protected PermissionDialogFragment permissionDialogFragment;
    protected String permission;
    protected int permissionRequestCode;

    /**
     * Default response to the dialog's cancel button is to do nothing; subclasses override it to
     * fall back, for example to manual entry.
     */
    protected void handleDenialRequestedPermission() {

    }

    @Override
    public void onAllowButtonAction() {
        // Re-requests the permission that was saved when the dialog was shown.
        requestPermission(permissionRequestCode, permission);
    }

    @Override
    public void onCancelButtonAction() {
        handleDenialRequestedPermission();
    }

    @Override
    public void onSettingsButtonAction() {
        moveToSettingForEnablePermission();
    }

    protected void moveToSettingForEnablePermission() {
        // Opens this package's system app-details screen, where the user can grant a permission
        // after choosing not to be asked again.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    // Permission Handling

    @Override
    protected void onStop() {
        AlertBanner.dismiss(this);
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // On API 24 and above, the base context is wrapped by LocaleContextWrapper before
        // attaching; older versions attach it unchanged.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                LocaleContextWrapper.wrapWithLocale(newBase) :
                newBase);
    }

    /**
     * The React Native dev hooks below default to off: no dialog, no reload, dev support false and
     * no instance manager.
     */
    protected void showDevOptionsDialog() {
    }

    protected void handleReloadJS() {
    }

    protected boolean getDevSupportEnabled() {
        return false;
    }

    protected Object getmReactInstanceManager() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getmReactInstanceManager() != null) {
            doubleTapReloadRecognizer = new PeriodKeyFilter();
        }
        AppHelper.syncMarketingPnSubscription(this);
    }

    // Handle debug option for launch activity from reactNative
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With dev support on, the Menu key opens the dev options dialog, and a key sequence
        // accepted by the recognizer triggers a JS reload; both consume the event.
        if (getDevSupportEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                showDevOptionsDialog();
                return true;
            }
            if (doubleTapReloadRecognizer.filterKey(keyCode, getCurrentFocus())) {
                handleReloadJS();
                return true;
            }

            return super.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    protected void showDenialCameraPermissionDialog(int requestCode) {
        // Camera rationale dialog: the negative button offers barcode entry instead, the dialog is
        // cancelable, and moveToSetting is false, so the positive button leads to a new permission
        // request.
        showPermissionDialogFragment(
                getString(R.string.permission_camera),
                getString(R.string.rationale_camera_request),
                Manifest.permission.CAMERA,
                getString(R.string.str_allow_permission),
                getString(R.string.str_enter_barcode),
                requestCode, getPermissionDialogIcon(requestCode),
                false, true);
    }

    protected void showNeverAskCameraPermissionSettingDialog(int requestCode) {
        // Same as the camera rationale, but moveToSetting is true and the positive label is
        // Settings, for when the system will no longer prompt.
        showPermissionDialogFragment(
                getString(R.string.permission_camera),
                getString(R.string.rationale_camera_ask_again),
                Manifest.permission.CAMERA,
                getString(R.string.str_settings),
                getString(R.string.str_enter_barcode),
                requestCode, getPermissionDialogIcon(requestCode),
                true, true);
    }

    protected void showDenialStoragePermissionDialog() {
        // Storage uses fixed request code 123 for both the dialog and its icon.
        showPermissionDialogFragment(
                getString(R.string.permission_storage),
                getString(R.string.rationale_storage_request),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.str_allow_permission),
                getString(R.string.str_deny_permission),
                123, getPermissionDialogIcon(123),
                false, true);
    }

    protected void showNeverAskStoragePermissionSettingDialog() {
        showPermissionDialogFragment(
                getString(R.string.permission_storage),
                getString(R.string.rationale_storage_request_ask_again),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.str_settings),
                getString(R.string.str_deny_permission),
                123, getPermissionDialogIcon(123),
                true, true);
    }

    protected void showDenialLocationPermission() {
        // Location uses fixed request code 122.
        showPermissionDialogFragment(
                getString(R.string.permission_location),
                getString(R.string.rationale_ask_location_request),
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.str_allow_permission),
                getString(R.string.str_deny_permission),
                122, getPermissionDialogIcon(122),
                false, true);
    }

    protected void showNeverAskLocationPermissionSettingDialog() {
        showPermissionDialogFragment(
                getString(R.string.permission_location),
                getString(R.string.rationale_ask_location_again),
                Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.str_settings),
                getString(R.string.str_deny_permission),
                122, getPermissionDialogIcon(122),
                true, true);
    }

    protected void askDenialPhonePermissionDialog() {
        // Phone-state dialogs use code 121 and pass cancelable false, unlike the camera, storage
        // and location dialogs.
        showPermissionDialogFragment(
                getString(R.string.permission_phone),
                getString(R.string.rationale_ask_phone_state_request),
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.str_allow_permission),
                getString(R.string.str_deny_permission),
                121, getPermissionDialogIcon(121),
                false
                , false);
    }

    protected void showNeverAskPhonePermissionSettingDialog() {
        showPermissionDialogFragment(
                getString(R.string.permission_phone),
                getString(R.string.rationale_ask_phone_state_again),
                Manifest.permission.READ_PHONE_STATE,
                getString(R.string.str_settings),
                getString(R.string.str_deny_permission),
                121, getPermissionDialogIcon(121),
                true,
                false);
    }
}
