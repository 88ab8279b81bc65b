/*
 * Serves as the process-wide Application singleton. onCreate stores the instance for the static
 * getAppliation accessor, then sets the locale, loads the API config, builds the request queue and
 * image loader, starts location updates if permission is already granted, and initializes
 * APIGuard. Session state (current user, card, balance, check-ins, favourite locations, FB message
 * and subject) is kept as serialized strings in preferences; the user, card and balance getters
 * also cache the value in a field and read storage only while that field is null. logout and
 * forceLogout stop background services and reset this shared state, forceLogout only once the
 * server answers.
 */
package com.galberia.app;

import com.galberia.R;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apiguard3.APIGuard;
import com.galberia.api.ApiConfig;
import com.galberia.auth.IntPrefs;
import com.galberia.auth.LocationProvider;
import com.galberia.auth.LoginManager;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotificationV2;
import com.galberia.permission.PermissionUtils;
import com.galberia.service.FeedbackUploadService;
import com.galberia.service.UploadNotificationService;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.LoginDataUpdateService;
import com.galberia.util.PreferenceStore;
import com.galberia.util.SerializationHelper;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements APIGuard.Callback so this instance can be passed to apiGuard.initialize; both
 * callback methods below have empty bodies.
 */
public class GalberiaApplication extends android.support.multidex.MultiDexApplication implements APIGuard.Callback {

    /**
     * Set only in onCreate. Before that, getAppliation returns null, and every catch block that
     * calls getAppliation().isRelease() depends on it being set.
     */
    private static GalberiaApplication galberiaApplication;
    public String serverDate = "";
    public Locale appLocale;
    /**
     * One field backs both the check-in id accessors and the create-feedback id accessors, so
     * setting either one replaces the other.
     */
    protected String checkinId = "";
    private User currentUser;
    private BalanceDetails balanceDetails = null;
    private String mBarCode = "";
    private Card.ValidationType mValidationType;
    /**
     * Starts true, and logout and clearUserData set it back to true; only setCheckinDirty(false)
     * clears it.
     */
    private boolean isCheckinDirty = true;
    private boolean metadataUpdatedInBackground = false;
    private boolean isIBeaconInrange = false;
    private Card currentCard = null;
    /**
     * Created on first use by getDeviceResourceHandler, so read it through that getter because the
     * field may still be null.
     */
    private PreferenceStore deviceResourceHandler = null;

    private Location location = null;

    protected LocationProvider locationManager;

    private boolean isBluetoothDisabled = false;

    /**
     * getUserNotifications returns this same list object, so a caller that changes it changes the
     * shared state.
     */
    private ArrayList<UserNotificationV2> userNotifications = new ArrayList<>();

    private APIGuard apiGuard = new APIGuard();

    public GalberiaApplication() throws Throwable {
    }

    public APIGuard getApiGuard() {
        return apiGuard;
    }

    public void setApiGuard(APIGuard apiGuard) {
        this.apiGuard = apiGuard;
    }

    private String HMacClientId = null;
    private String HMacSecretId = null;
    private String httpHeaderValue = null;

    /**
     * Defaults to true, which keeps the catch blocks in this class quiet; stack traces print only
     * after setRelease(false).
     */
    private boolean isRelease = true;

    public static GalberiaApplication getAppliation() {

        return galberiaApplication;
    }

    private static void setAppliation(GalberiaApplication app) {

        GalberiaApplication.galberiaApplication = app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because later steps and any catch block reach this instance through
        // getAppliation().
        GalberiaApplication.setAppliation(this);

        // Without an admin URL, drop a cached server that is not the production one
        if (TextUtils.isEmpty(DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL")) && !TextUtils.isEmpty(DeviceResourceStore.getInstance().getString("SP_CACHE_SERVER")) && !DeviceResourceStore.getInstance().getString("SP_CACHE_SERVER").equalsIgnoreCase(getString(R.string.BASE_PRODUCTION_API))) {
            // Both cache keys are removed together, so a saved-server flag is never left without
            // its server value.
            getDeviceResourceHandler().remove("SP_CACHE_IS_SERVER_SAVED");
            getDeviceResourceHandler().remove("SP_CACHE_SERVER");
        }

        // setKeys has an empty body here; an override runs before the locale is applied and before
        // the API config loads.
        setKeys();
        setLocale(getLocaleLanguage());
        // Must precede RequestQueueHolder.init, because building the queue reads
        // ApiConfig.getBaseApiUrl() to find the host to pin.
        ApiConfig.loadConfig(this);
        RequestQueueHolder.init(this);
        ImageLoaderConfig.initImageLoader(this);
        // Updates start only when fine-location permission was already granted; nothing here asks
        // for it.
        checkRuntimeLocationPermission();

        initAPIGUARD();
    }

    protected void setKeys() {

    }

    protected void initAPIGUARD() {
        // Passes this instance as both the context and the callback, along with the
        // R.xml.shape_config resource; the remaining arguments go to the library unchanged.
        apiGuard.initialize(this, this, R.xml.shape_config, 2, "default");
    }


    public String getCheckinId() { return checkinId; }

    public void setCheckinId(String checkinId) {

        this.checkinId = checkinId;
    }

    public String getCreateFeedbackId() { return checkinId; }

    public void setCreateFeedbackId(String checkinId) {

        this.checkinId = checkinId;
    }

    /**
     * Applies lang to Locale.setDefault and to this app's resources. On API 24 and later the
     * resources' configuration object is updated in place; earlier versions go through
     * updateConfiguration.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);

        Locale.setDefault(myLocale);

        Configuration config = new Configuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(myLocale);
            getBaseContext().createConfigurationContext(config);
            getResources().getConfiguration().setLocale(myLocale);
        }
        else {
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        }

        // appLocale is read back from the resources rather than built from lang, so it holds what
        // the configuration actually carries; getLocal returns it.
        appLocale = getResources().getConfiguration().locale;
        Log.e("appLocale : ", "" + appLocale);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<CheckinDetails> getCheckinDetails() {

        SharedPreferences prefs = this.getSharedPreferences("current_user", Context.MODE_PRIVATE);
        ArrayList<CheckinDetails> checkinDetails = null;
        try {
            // Check-ins are stored per user under "CheckinsArray" plus the user id. With no
            // current user, getUserId() is called on null and the catch returns null, which is the
            // same result as when nothing is stored.
            String serializedStates = prefs.getString("CheckinsArray" + getCurrentUser().getUserId(), null);
            if (serializedStates != null) {
                checkinDetails = (ArrayList<CheckinDetails>) SerializationHelper.deserialize(serializedStates);
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return checkinDetails;
    }

    public void setCheckinDetails(ArrayList<CheckinDetails> checkinDetails) {

        try {
            // Without a user and user id nothing is written, so check-ins are never stored under a
            // key built from a null id.
            if (getCurrentUser() != null && getCurrentUser().getUserId() != null) {
                SharedPreferences prefs = this.getSharedPreferences("current_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                String serializedState = SerializationHelper.serialize(checkinDetails);
                editor.putString("CheckinsArray" + getCurrentUser().getUserId(), serializedState);
                // apply writes asynchronously, so a read right after this call may still see the
                // old value on disk, though the in-process preferences already hold it.
                editor.apply();
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a recency list of location ids. For example, stored [A, B, C] with locationId B gives
     * [A, C, B], and a new id D gives [A, B, C, D]; duplicates never build up and the list is
     * never trimmed.
     */
    public void setCheckinLocation(String locationId) {

        ArrayList<String> checkinLocationDetails = getCheckinLocations();
        // Null covers both the case where nothing is stored yet and a failed read, such as when no
        // user is logged in.
        if (checkinLocationDetails == null) {
            checkinLocationDetails = new ArrayList<>();
        }

        // Move the location to the end of the list
        checkinLocationDetails.remove(locationId);
        checkinLocationDetails.add(locationId);

        try {
            SharedPreferences prefs = this.getSharedPreferences("current_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String serializedState = SerializationHelper.serialize(checkinLocationDetails);
            // A missing current user makes getUserId() throw here, and the catch drops the update.
            editor.putString("CURRENT_USER_FAV_LOCATIONS" + getCurrentUser().getUserId(), serializedState);
            // commit writes synchronously, unlike the apply used for check-in details, so the list
            // is on disk when this method returns.
            editor.commit();
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getCheckinLocations() {

        SharedPreferences prefs = this.getSharedPreferences("current_user", Context.MODE_PRIVATE);
        ArrayList<String> checkinLocationDetails = null;
        try {
            String serializedStates = prefs.getString("CURRENT_USER_FAV_LOCATIONS" + getCurrentUser().getUserId(), null);
            if (serializedStates != null) {
                checkinLocationDetails = (ArrayList<String>) SerializationHelper.deserialize(serializedStates);
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return checkinLocationDetails;
    }

    /**
     * Both accessors go through the synchronized actionOnCard, so reads and writes of currentCard
     * cannot interleave.
     */
    public Card getCurrentCard() { return actionOnCard(null, false); }

    public void setCurrentCard(Card card) { actionOnCard(card, true); }

    public String getServerDate() {

        return serverDate;
    }

    public void setServerDate(String serverDate) {

        this.serverDate = serverDate;
    }

    // Stores the card when isSet is true, otherwise lazily loads the stored card
    synchronized public Card actionOnCard(Card card, boolean isSet) {

        if (isSet) {
            getDeviceResourceHandler().putString("current_card", SerializationHelper.serialize(card));
            currentCard = card;
        }

        else if (currentCard == null) {
            String serializedCard = getDeviceResourceHandler().getString("current_card");
            if (serializedCard != null) {
                currentCard = (Card) SerializationHelper.deserialize(serializedCard);
            }
        }
        return currentCard;
    }

    /**
     * Only the cached field is reset; the stored "current_card" value is kept, so the next
     * getCurrentCard deserializes it again unless setCurrentCard has overwritten it.
     */
    public void clearCurrentCard() {
        currentCard = null;
    }

    public String getBarCode() {
        return mBarCode;
    }

    public void setBarCode(String mBarCode) {
        this.mBarCode = mBarCode;
    }

    public Card.ValidationType getValidationType() {
        return mValidationType;
    }

    public void setValidationType(Card.ValidationType validationType) {
        this.mValidationType = validationType;
    }

    /**
     * Loads the "current_user" preference once and caches it. A deserialization failure is caught
     * and leaves null, so callers must handle a null user.
     */
    public User getCurrentUser() {
        try {
            if (currentUser == null) {
                String serializedUser = getDeviceResourceHandler().getString("current_user");
                if (serializedUser != null) {
                    currentUser = (User) SerializationHelper.deserialize(serializedUser);
                }
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return currentUser;
    }

    protected void checkRuntimeLocationPermission() {

        if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {

        // The provider is kept in locationManager so that onUserLocationChange can stop it.
        locationManager = new LocationProvider(this, new LocationProvider.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {

                onUserLocationChange(location);
            }
        });
    }

    /**
     * A null location is stored too, but updates keep running. The first non-null fix stops them,
     * so location keeps that single fix until startLocationUpdates is called again.
     */
    protected void onUserLocationChange(Location location) {

        setLocation(location);
        if (location != null && locationManager != null) {
            locationManager.stopLocationUpdates();
        }
    }

    public void initCurrentUser(User user) {

        initCurrentUser(user, false);
    }

    /**
     * Storage is written only when no user is stored yet or when forcefully is true, but the
     * cached field is always replaced. So initCurrentUser(newUser) over an existing stored user
     * changes only memory, and the next process start reloads the stored one.
     */
    public void initCurrentUser(User user, boolean forcefully) {

        if (getDeviceResourceHandler().getString("current_user") == null || forcefully) {
            getDeviceResourceHandler().remove("current_user");
            getDeviceResourceHandler().putString("current_user", SerializationHelper.serialize(user));
        }
        currentUser = user;
    }

    /**
     * Local state is reset after the server call whether or not that call throws, unlike
     * forceLogout, which waits for the server's answer.
     */
    public void logout(Activity activity) {


        try {
            if (isServiceRunning(LoginDataUpdateService.class)) {
                stopService(new Intent(getApplicationContext(), LoginDataUpdateService.class));
            }
            if (isServiceRunning(FeedbackUploadService.class)) {
                stopService(new Intent(getApplicationContext(), FeedbackUploadService.class));
            }
            if (isServiceRunning(UploadNotificationService.class)) {
                Intent intent = new Intent();
                // Receivers of this action get the cancel before the upload service is stopped.
                intent.setAction("AmazonUploadCancelReceiver");
                sendBroadcast(intent);
                stopService(new Intent(getApplicationContext(), UploadNotificationService.class));
            }
            // This sits inside the try, so an exception while stopping services above skips
            // cancelling notifications.
            disablePushNotification(getApplicationContext());
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        // A null activity skips the Facebook logout, and that null is still passed to
        // notifyServerForLogout below.
        if (activity != null) {
            LoginManager.logOutFacebook(activity);
        }

        if (getCurrentUser() != null) {
            try {
                User.notifyServerForLogout(activity, getCurrentUser().getAuthToken());
            } catch (Exception e) {
                if (!getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }

        // This is the same reset as clearUserData, minus the badge counters and the navigation to
        // home.
        setBalanceDetails(null);
        initCurrentUser(null, true);
        setCheckinDirty(true);
        clearCurrentCard();
    }

    /**
     * Stops services at once, but user data, badges and the jump to home are reset only from the
     * Volley callbacks: on success, or on an error that carries HTTP 401. Any other error, or
     * having no current user, leaves the session in place.
     */
    @SuppressWarnings("deprecation")
    public void forceLogout() {

        try {
            if (isServiceRunning(LoginDataUpdateService.class)) {
                stopService(new Intent(getApplicationContext(), LoginDataUpdateService.class));
            }
            if (isServiceRunning(FeedbackUploadService.class)) {
                stopService(new Intent(getApplicationContext(), FeedbackUploadService.class));
            }
            if (isServiceRunning(UploadNotificationService.class)) {

                Intent intent = new Intent();
                intent.setAction("AmazonUploadCancelReceiver");
                sendBroadcast(intent);
                stopService(new Intent(getApplicationContext(), UploadNotificationService.class));
            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        try {
            if (getCurrentUser() != null) {
                // The Facebook SDK logout runs only for Facebook users who have a current access
                // token.
                if (getAppliation().getCurrentUser().isFbUser()) {
                    if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                        com.facebook.login.LoginManager.getInstance().logOut();
                    }
                }

                disablePushNotification(getApplicationContext());

                Response.Listener onSuccess = new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        onLogoutSuccess((String) response);
                    }

                    public void onLogoutSuccess(String success) {

                        clearUserData();
                    }
                };

                // The user data is also cleared when the server rejects the token
                Response.ErrorListener onError = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                int statusCode = volleyError.networkResponse.statusCode;
                                // A timeout or a connection failure has no networkResponse, and a
                                // 500 carries a different code, so in both cases the user stays
                                // logged in locally.
                                if (statusCode == 401) {
                                    clearUserData();
                                }
                            }
                        }
                    }
                };

                User.notifyForLogoutWithCallBack(getApplicationContext(), getCurrentUser().getAuthToken(), onSuccess, onError);

            }
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs from forceLogout's callbacks and ends by starting the activity for the
     * R.string.INTENT_HOME action. FLAG_ACTIVITY_NEW_TASK is required because the start comes from
     * an application context, not an Activity.
     */
    protected void clearUserData() {

        setBalanceDetails(null);
        initCurrentUser(null, true);
        setCheckinDirty(true);
        clearCurrentCard();
        clearBadgeCount();

        Context appContext = GalberiaApplication.getAppliation().getApplicationContext();
        appContext.startActivity(new Intent(appContext.getString(R.string.INTENT_HOME)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    protected void clearBadgeCount() {
        try {
            IntPrefs.setCounterT(this, 0);
            IntPrefs.setCounterU(this, 0);
            IntPrefs.setCounterW(this, 0);
        } catch (Exception e) {
            if (!getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches each running service by its fully qualified class name; passing
        // Integer.MAX_VALUE as the limit means no entry is cut off.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no user is cached or stored.
     */
    public String getAuthToken() {
        if (getCurrentUser() != null) {
            return getCurrentUser().getAuthToken();
        }
        return null;
    }

    public boolean isCheckinDirty() {
        return isCheckinDirty;
    }

    public void setCheckinDirty(boolean isCheckinDirty) {
        this.isCheckinDirty = isCheckinDirty;
    }

    public PreferenceStore getDeviceResourceHandler() {
        if (deviceResourceHandler == null) {
            deviceResourceHandler = PreferenceStore.getInstance(this);
        }
        return deviceResourceHandler;
    }

    public BalanceDetails getBalanceDetails() {

        // Reads "SP_BALANCE_DETAIL" only while the field is null. setBalanceDetails(null) clears
        // the field, so the next call reads storage again.
        if (balanceDetails == null) {
            String sBalance = getDeviceResourceHandler().getString("SP_BALANCE_DETAIL");
            if (sBalance != null) {
                balanceDetails = (BalanceDetails) SerializationHelper.deserialize(sBalance);
            }
        }
        return balanceDetails;
    }

    public void setBalanceDetails(BalanceDetails balanceDetails) {

        getDeviceResourceHandler().putString("SP_BALANCE_DETAIL", SerializationHelper.serialize(balanceDetails));
        this.balanceDetails = balanceDetails;
    }

    public String getFBMessage() {

        // Not cached: each call reads and deserializes the stored value, and returns null when the
        // key was never set.
        String message = getDeviceResourceHandler().getString("FB_MESSANGER_MESSAGE");
        if (message != null) {
            return (String) SerializationHelper.deserialize(message);
        }
        return message;
    }

    public void setFBMessage(String message) {

        getDeviceResourceHandler().putString("FB_MESSANGER_MESSAGE", SerializationHelper.serialize(message));
    }

    public String getFBSubject() {

        String subject = getDeviceResourceHandler().getString("FB_MESSANGER_SUBJECT");
        if (subject != null) {
            return (String) SerializationHelper.deserialize(subject);
        }
        return subject;
    }

    public void setFBSubject(String subject) {

        getDeviceResourceHandler().putString("FB_MESSANGER_SUBJECT", SerializationHelper.serialize(subject));
    }

    public Location getLocation() { return location; }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isBluetoothDisabled() {

        return isBluetoothDisabled;
    }

    public void setBluetoothDisabled(boolean isBluetoothDisabled) {

        this.isBluetoothDisabled = isBluetoothDisabled;
    }

    public boolean isMetadataUpdatedInBackground() {

        return metadataUpdatedInBackground;
    }

    public void setMetadataUpdatedInBackground(boolean isMetadataUpdated) {

        this.metadataUpdatedInBackground = isMetadataUpdated;
    }

    public ArrayList<UserNotificationV2> getUserNotifications() {
        return userNotifications;
    }

    public void setUserNotifications(ArrayList<UserNotificationV2> userNotifications) {
        this.userNotifications = userNotifications;
    }

    public boolean isIBeaconInrange() {

        return isIBeaconInrange;
    }

    public void setIBeaconInrange(boolean isIBeaconInrange) {

        this.isIBeaconInrange = isIBeaconInrange;
    }

    /**
     * Returns true when the profile lacks an email, a first name or a last name, or when
     * checkValidPhoneNumber flags the phone number. A null user gives false.
     */
    public boolean isUserNotExist(User user) {
        if (user != null) {
            return TextUtils.isEmpty(User.getPresentableEmail(user)) || TextUtils.isEmpty(user.getFirstName()) || TextUtils.isEmpty(user.getLastName()) || (checkValidPhoneNumber(user));
        }
        return false;
    }

    public String getHMacClientId() {
        return HMacClientId;
    }

    public void setHMacClientId(String hMacClientId) {
        this.HMacClientId = hMacClientId;
    }

    public String getHMacSecretId() {
        return HMacSecretId;
    }

    public void setHMacSecretId(String HMacSecretId) {
        this.HMacSecretId = HMacSecretId;
    }

    public String getHttpHeaderValue() {
        return httpHeaderValue;
    }

    public void setHttpHeaderValue(String httpHeaderValue) {
        this.httpHeaderValue = httpHeaderValue;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public void setRelease(boolean release) {
        isRelease = release;
    }

    /**
     * Both callback bodies are empty, so certificate lists and log messages from APIGuard are
     * ignored here.
     */
    @Override
    public void checkCertificates(List<Certificate> certificates, String s) {

    }

    @Override
    public void log(String s) {

    }

    // True when a phone number is present but not 10 digits long
    public boolean checkValidPhoneNumber(User user) {
        // Length counts characters, not digits. For example, "555123456" (9 characters) and
        // "555-123-4567" (12) both return true, while "5551234567" and an empty or null number
        // return false.
        return user != null && !TextUtils.isEmpty(user.getPhoneNumber()) && user.getPhoneNumber().length() != 10;
    }

    public int getForceUpdateSmallIconResource() {
        return R.drawable.launcher;
    }

    public int getForceUpdateLargeIconResource() {
        return R.drawable.launcher;
    }

    public Locale getLocal(Context context) {

        return appLocale;
    }

    /**
     * A missing "language" preference, or any value other than ENGLISH in any case, maps to
     * primary_locale; only ENGLISH maps to secondary_locale.
     */
    public String getLocaleLanguage() {

        PreferenceStore pref = getDeviceResourceHandler();
        if ((pref.getString("language") == null)) {
            return getString(R.string.primary_locale);
        }
        else if (pref.getString("language").equalsIgnoreCase("ENGLISH")) {
            return getString(R.string.secondary_locale);
        }
        else {
            return getString(R.string.primary_locale);
        }
    }

    /**
     * Plain concatenation with no separator added. For example, if API_Version held "v1/" and the
     * resource held "login", the result would be "v1/login".
     */
    public String getEndPoint(int resId) {

        String API_Version = getString(R.string.API_Version);
        String endpoint = getString(resId);
        return API_Version + endpoint;
    }

    public String getEndPoint(String resId) {

        String API_Version = getString(R.string.API_Version);
        return API_Version + resId;
    }

    /**
     * Cancels every notification this app has posted; the context argument only supplies the
     * system service.
     */
    public void disablePushNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
