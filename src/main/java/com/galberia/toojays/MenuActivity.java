/*
 * Shows an ordering web page in a WebView for a signed-in user, or a logged-out panel otherwise,
 * inside a screen with a drawer and a bottom bar. For a signed-in user, onCreate calls
 * loadWebViewWithContent, which sets up the WebView and, when a network is available, starts
 * MyAsyncTask. Its background step calls getOrderUrl, which POSTs a signed request built with
 * getDetailedUrl and getQuery and returns the Location header of a 302 response. onPostExecute
 * then renames two query parameters and loads that address. The URL field is shared by the task
 * and the WebViewClient, and isNetworkAvailable decides whether leaving through two bottom tabs
 * also finishes this activity.
 */
package com.galberia.toojays;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.BaseActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.DrawerBaseActivity;
import com.galberia.util.DeviceIdProvider;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.auth.AppHelper;
import com.galberia.toojays.utilities.Utils;
import com.galberia.ui.bottombar.BottomBarHelper;
import com.galberia.auth.AlertBanner;
import com.galberia.api.ApiConfig;
import com.galberia.constants.AppConstants;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class contains methods to show a Menu to user.
 */
public class MenuActivity extends DrawerBaseActivity implements
        View.OnClickListener {

    /**
     * Spinner shown while a load runs; hidden when a page finishes, when a load fails, or when the
     * token request yields no address.
     */
    private ProgressBar mProgress;
    private RelativeLayout contentView;
    private View logOutView;
    private WebView mWebView;
    /**
     * Set true when a load starts with a network or the reload icon is tapped, and false when no
     * network is found; read only by checkNetworkAndFinish.
     */
    private boolean isNetworkAvailable;
    ImageView reload_icon;
    private TextView logout_msg;
    /**
     * Guards onResume against reopening the favorite-location screen while one is already being
     * shown; onPause clears it again if no location was chosen.
     */
    public boolean isFavLocationCalled = false;
    /**
     * Holds the last address handled: written by shouldOverrideUrlLoading on the main thread and
     * by doInBackground on a worker thread, and read in onPostExecute. As a field name it does not
     * clash with java.net.URL, which getOrderUrl uses as a type.
     */
    private String URL = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu, true);
        mProgress = (ProgressBar) findViewById(R.id.contentLoader);
        mWebView = (WebView) findViewById(R.id.webViewMenu);
        contentView = (RelativeLayout) findViewById(R.id.contentView);
        logOutView = findViewById(R.id.logout_layout);
        reload_icon = (ImageView) findViewById(R.id.reload_icon);
        logout_msg = (TextView) findViewById(R.id.logout_msg);
        reload_icon.setOnClickListener(this);
        // Cache and history are cleared on each creation, so a new visit starts without pages or
        // back entries left by an earlier WebView session.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();

        // With no current user, the web content is never requested; the logout panel is shown
        // instead.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            logOutView.setVisibility(View.GONE);
            loadWebViewWithContent();
        } else {
            mProgress.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            logOutView.setVisibility(View.VISIBLE);
            // When the current card's misc3 text is empty, the message set in the layout stays in
            // place.
            if (!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentCard().getMisc3()))
                logout_msg.setText(GalberiaApplication.getAppliation().getCurrentCard().getMisc3());
        }

        // This runs on every layout pass, so the footer follows the soft keyboard as it opens and
        // closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Hide the footer while the soft keyboard takes up the screen
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView().getHeight();
                        int keypadHeight;
                        keypadHeight = screenHeight - r.bottom;
                        Log.d(TAG, "keypadHeight = " + keypadHeight);

                        // Example: with a root height of 1920 and r.bottom of 1100, keypadHeight
                        // is 820, which exceeds 288 (15%), so the footer is hidden. With r.bottom
                        // of 1800, the 120 left for system bars stays under the threshold, so the
                        // footer is shown.
                        if (keypadHeight > screenHeight * 0.15) {
                            hideHeaderAndFooter();
                        } else {
                            showHeaderAndFooter();
                        }
                    }
                });

        launchTutorialActivity();
    }

    /**
     * The tutorial opens only for a signed-out user whose launching intent carries showWelcome set
     * to true; a missing extra counts as false.
     */
    private void launchTutorialActivity() {
        if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
            if (getIntent().getBooleanExtra("showWelcome",
                    false)) {
                Intent tutorialIntent = new Intent(this,
                        TutorialActivity.class);
                startActivity(tutorialIntent);
            }
        }
    }

    /**
     * Always returns SHARE_POPUP, whatever type is passed in.
     */
    @Override
    protected BaseActivity.InviteType getInviteFrinedType(BaseActivity.InviteType baseFreindType) {
        return BaseActivity.InviteType.SHARE_POPUP;
    }

    /**
     * Configures the WebView and, for a signed-in user with a network, starts the token request.
     * The page itself loads later in onPostExecute on the main thread, so the chrome client set at
     * the end of this method is already in place by then.
     */
    private void loadWebViewWithContent() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        mWebView.setWebViewClient(new WebViewClient() {

            // Records each navigated address in URL and loads it in this same WebView; returning
            // true keeps navigation out of other apps.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                URL = url;
                view.loadUrl(url);
                return true;
            }

            // Hides the spinner once any page, including a redirect target, has finished loading.
            public void onPageFinished(WebView view, String mUrl) {
                mProgress.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mProgress.setVisibility(View.GONE);
            }
        });
        // Without a network, a banner is shown and the flag is cleared, so leaving through the
        // store-locator or news tab will also finish this activity.
        if (AppHelper.isNetworkAvailable(this)) {
            isNetworkAvailable = true;
            try {
                if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
                    mProgress.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                    getOlOUrlM();

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            AlertBanner.show(this);
            mProgress.setVisibility(View.GONE);
            isNetworkAvailable = false;
        }
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    private void checkNetworkAndFinish() {
        // The flag is set true when a load starts with network and cleared when none is available.
        // So leaving through a tab finishes this activity only when the last load found no network.
        if (!isNetworkAvailable)
            this.finish();
    }

    /**
     * Steps back through the web history first; only at the first page does it clear cache and
     * history and fall through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            super.onBackPressed();
        }
    }

    @Override
    protected BottomBarHelper.BottomBarType getBarType() {
        return BottomBarHelper.BottomBarType.Images_WithText;
    }

    /**
     * Tabs are added in this order: store locator, menu, rewards, then news. The bar is built with
     * the type returned by getBarType.
     */
    @Override
    protected View addBottomBar() {

        helperBottomBar = new BottomBarHelper(this);
        // Store Locator Bottom Menu
        helperBottomBar.addTab(bottomBarRecordStoreLocator());

        // Menu
        helperBottomBar.addTab(bottomBarMenus());
        // rewards
        helperBottomBar.addTab(bottomBarRecordRewards());
        // News & Offers
        helperBottomBar.addTab(bottomBarRecordNewsAndOffers());

        return helperBottomBar.createBottomBar(getBarType());
    }

    @Override
    protected BottomBarTab bottomBarRecordRewards() {
        BottomBarHelper.BottomBarClickListener listener = new BottomBarHelper.BottomBarClickListener() {

            @Override
            public void onClick() {
                // Opens the activity given by launcherOnAuthFail with CLEAR_TOP and, unlike the
                // store and news tabs, does not call checkNetworkAndFinish.
                Intent homeIntent = new Intent(launcherOnAuthFail());
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        };
        return new BottomBarTab(R.drawable.tabbar_rewards,
                getString(R.string.str_bottombar_rewards), listener, false);
    }

    @Override
    protected BottomBarTab bottomBarRecordStoreLocator() {
        BottomBarHelper.BottomBarClickListener listener = new BottomBarHelper.BottomBarClickListener() {

            @Override
            public void onClick() {
                // The action string comes from a resource; REORDER_TO_FRONT brings an existing
                // instance forward instead of stacking a new one.
                Intent storeLocatorIntent = new Intent(
                        getString(R.string.INTENT_STORE_LOCATOR));
                storeLocatorIntent
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(storeLocatorIntent);
                checkNetworkAndFinish();
            }
        };
        return new BottomBarTab(R.drawable.tabbar_store_locator,
                getString(R.string.str_bottombar_storelocator), listener, false);
    }

    /**
     * The tab for this screen: it has selected and unselected images and a selected color, and a
     * null listener, so tapping it does nothing here.
     */
    protected BottomBarTab bottomBarMenus() {
        return new BottomBarTab(R.drawable.order_nonsel,
                R.drawable.order_sel, getResources().getColor(
                R.color.bottom_bar_selected_color),
                getString(R.string.str_order_online), null, true);
    }

    @Override
    protected BottomBarTab bottomBarRecordNewsAndOffers() {
        BottomBarHelper.BottomBarClickListener listener = new BottomBarHelper.BottomBarClickListener() {

            @Override
            public void onClick() {
                Intent newsFeedIntent = new Intent(
                        getString(R.string.INTENT_NEWS_OFFERS));
                newsFeedIntent
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(newsFeedIntent);
                checkNetworkAndFinish();
            }
        };
        BottomBarTab bottomBarTab = new BottomBarTab(
                R.drawable.tabbar_news_offers,
                getString(R.string.str_bottombar_news), listener, false);
        bottomBarTab.setNewsTab(true);

        // set badge count if any
        try {
            // If fetching the badge count throws, the tab is returned without a badge count set.
            bottomBarTab.setBadgeCount(User.fetchBadgeCount(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomBarTab;
    }

    @Override
    protected DrawerRecord drawerRecordSignupLogin() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The drawer is closed before the sign-in launch starts.
                mDrawerLayout
                        .closeDrawer(Gravity.LEFT);
                performLaunchOnAuthFail();
            }
        };
        return new DrawerRecord(getString(R.string.str_LoginSignup),
                R.drawable.logout_icon, false, listener);
    }

    /**
     * Builds the drawer list according to sign-in state and two boolean resources. Example: for a
     * signed-out user with both flags true, the list holds tutorial, FAQ, info, terms, need help
     * and sign-up/login, which is six records.
     */
    @Override
    protected ArrayList<DrawerRecord> getDrawerRecord() {
        ArrayList<DrawerRecord> records = new ArrayList<DrawerRecord>();
        // When doShowInviteCode is true, invite appears only for a signed-in user; when it is
        // false, invite appears for everyone.
        if (getResources().getBoolean(R.bool.doShowInviteCode)) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null)
                records.add(drawerRecordInviteFriends());
        } else {
            records.add(drawerRecordInviteFriends());
        }

        records.add(drawerRecordTutorial());
        // The user check comes first, so getCurrentCard is not consulted for coupons when nobody
        // is signed in.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null &&
                GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()) {
            records.add(drawerCouponCodeActivity());
        }
        if (GalberiaApplication.getAppliation().getCurrentUser() != null)
            records.add(drawerRecordEditProfile());

        if (getResources().getBoolean(R.bool.doShowAccountHistory)
                && GalberiaApplication.getAppliation().getCurrentUser() != null)
            records.add(drawerRecordAccountHistory());

        records.add(drawerRecordFaq());

        records.add(drawerRecordInfoScreen());
        records.add(drawerRecordTermsAndConditions());
        records.add(drawerRecordNeedHelp());

        // Exactly one of sign-up/login or logout ends the list.
        if (GalberiaApplication.getAppliation().getCurrentUser() == null)
            records.add(drawerRecordSignupLogin());
        else
            records.add(drawerRecordLogout());
        return records;
    }

    private DrawerRecord drawerRecordTutorial() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this,
                        TutorialActivity.class));
            }
        };

        return new DrawerRecord(getString(R.string.str_tutorial),
                R.drawable.need_help_icon, false, listener);
    }

    private DrawerRecord drawerRecordTermsAndConditions() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        getString(R.string.INTENT_TERMS_CONDITIONS)));
            }
        };

        return new DrawerRecord(getString(R.string.str_terms_conditions),
                R.drawable.need_help_icon, false, listener);
    }

    private DrawerRecord drawerRecordFaq() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        getString(R.string.INTENT_FAQ)));
            }
        };

        return new DrawerRecord(getString(R.string.str_faq),
                R.drawable.need_help_icon, false, listener);
    }

    @Override
    protected DrawerRecord drawerRecordNeedHelp() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands off to Utils.startEmailActivity to compose a help request.
                Utils.startEmailActivity(MenuActivity.this);
            }
        };

        return new DrawerRecord(getString(R.string.str_need_help),
                R.drawable.need_help_icon, false, listener);
    }

    /**
     * After the base logout runs, this drops cached balance details and the current-user
     * preference, and resets the favorite-location guard. It then starts the home action as a
     * fresh task and finishes this screen.
     */
    @Override
    protected void processLogoutClick() {
        super.processLogoutClick();
        GalberiaApplication.getAppliation().setBalanceDetails(null);
        GalberiaApplication.getAppliation().getDeviceResourceHandler()
                .remove(AppConstants.checkForCurrentUserPref);
        isFavLocationCalled = false;
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Only the reload icon registers this listener. Setting the flag first matters:
     * loadWebViewWithContent clears it again if the network check fails.
     */
    @Override
    public void onClick(View view) {
        mProgress.setVisibility(View.VISIBLE);
        isNetworkAvailable = true;
        // Reloading starts a fresh token request rather than reopening URL.
        loadWebViewWithContent();
    }

    /**
     * Format is name/versionName/versionCode (Android; manufacturer; model; release). Example:
     * name Shop, version 1.0 and code 5 give "Shop/1.0/5 (Android; Maker; Model; 12)". A failed
     * version lookup shows up as "null" and 0.
     */
    public static String getUserAgent() {
        return GalberiaApplication.getAppliation().getString(R.string.galberia_app_name) + "/"
                + getVersionName() + "/" + getVersionCode() + " (Android; "
                + android.os.Build.MANUFACTURER + "; "
                + android.os.Build.MODEL + "; "
                + android.os.Build.VERSION.RELEASE + ")";
    }

    /**
     * Returns null if the package lookup throws.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = GalberiaApplication.getAppliation()
                    .getPackageManager()
                    .getPackageInfo(GalberiaApplication.getAppliation().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = GalberiaApplication.getAppliation()
                    .getPackageManager()
                    .getPackageInfo(GalberiaApplication.getAppliation().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Only the footer container llParentFooter is toggled; the layout listener in onCreate calls
     * this and hideHeaderAndFooter.
     */
    public void showHeaderAndFooter() {
        findViewById(R.id.llParentFooter).setVisibility(View.VISIBLE);
    }

    public void hideHeaderAndFooter() {
        findViewById(R.id.llParentFooter).setVisibility(View.GONE);

    }

    /**
     * Each call starts a new MyAsyncTask.
     */
    public void getOlOUrlM() {
        new MyAsyncTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; doInBackground does
     * the network request off it.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The same 60000 ms value is used for both the connect timeout and the read
                // timeout.
                String url = ApiConfig.getBaseApiUrl() + "secure_tokens";
                // getOrderUrl catches its own failures and returns null, so a failed request
                // overwrites any earlier address with null.
                URL = getOrderUrl(url, 60000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!TextUtils.isEmpty(URL)) {
                    // Example: "...?source=abc&security_token=xyz" becomes
                    // "...?autologin-provider=abc&autologin-secret-key=xyz". replace changes every
                    // occurrence of the literal text, including one inside a longer parameter
                    // name.
                    URL = URL.replace("source=", "autologin-provider=");
                    URL = URL.replace("security_token=", "autologin-secret-key=");
                    mWebView.loadUrl(URL);
                } else {
                    mProgress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a signed request for a secure token and returns the redirect
     * location from a 302 response, or null otherwise.
     */
    public String getOrderUrl(String $link, int timeout) {

        // Stays null unless a 302 with a Location header is received.
        String response = null;
        HttpURLConnection conn = null;
        // The same millisecond string goes into the query, the digest path and the x-pch-hash
        // header, so all three refer to one request.
        String hash = String.valueOf(System.currentTimeMillis());
        try {

            URL url = new URL(getDetailedUrl($link, hash));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            conn.setRequestProperty(getString(R.string.API_HEADER_KEY_build),
                    "" + getVersionCode());
            conn.setRequestProperty(getString(R.string.API_HEADER_KEY_version),
                    getVersionName());

            // The api version header is sent only when the two version string resources differ.
            if (!getString(R.string.API_HEADER_version)
                    .equals(getString(R.string.API_HEADER_CHECKER_version))) {
                conn.setRequestProperty(
                        getString(R.string.API_HEADER_KEY_api_version),
                        getString(R.string.API_HEADER_version));
            }

            conn.setRequestProperty(getString(R.string.API_HEADER_KEY_model),
                    android.os.Build.MANUFACTURER + " "
                            + android.os.Build.MODEL);
            conn.setRequestProperty(
                    getString(R.string.API_HEADER_KEY_device_id),
                    DeviceIdProvider.getDeviceId(GalberiaApplication.getAppliation()));
            conn.setRequestProperty(getString(R.string.API_HEADER_KEY_os),
                    "Android " + android.os.Build.VERSION.RELEASE);
            conn.setRequestProperty(
                    getString(R.string.API_HEADER_KEY_user_agent),
                    getUserAgent());

            String authToken = GalberiaApplication.getAppliation().getAuthToken();
            // Authorization is added only for a non-blank token.
            if (authToken != null && authToken.trim().length() != 0) {
                conn.setRequestProperty("Authorization", authToken);
            }
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Locale appLocale = GalberiaApplication.getAppliation().getApplicationContext()
                        .getResources().getConfiguration().locale;
                // The header value is Locale.toString, for example "en_US".
                Log.e("appLocale : ", "-" + appLocale);
                conn.setRequestProperty(
                        getString(R.string.API_HEADER_KEY_accept_language),
                        "" + appLocale);
            }
            // The body is the single pair service=ordering; the same encoded string is both signed
            // and sent.
            ContentValues deviceValue = new ContentValues();
            deviceValue.put("service", "ordering");
            // The digest is computed by AppHelper.computeHmacSha256 from the link's path (host
            // excluded) with client and hash appended, and from the encoded body.
            conn.setRequestProperty(
                    "x-pch-digest",
                    AppHelper.computeHmacSha256(
                            getDetailedUrl(new URL($link).getPath(), hash),
                            getQuery(deviceValue)));
            // The MD5 of the HMAC secret id concatenated with the hash string.
            conn.setRequestProperty(
                    "x-pch-hash",
                    AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()
                            + hash));
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(timeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(timeout);

            // Writing the body opens the connection. A later connect() on a connection already
            // opened is ignored by HttpURLConnection.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(deviceValue));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            conn.setInstanceFollowRedirects(false);
            int responseCode = conn.getResponseCode();
            // Only a 302 produces a result; any other code, including 200 or 301, leaves response
            // null.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // Location header holds the url for the link to explore
                response = conn.getHeaderField("Location");
            }

        } catch (Exception e) {
            // Any failure is logged, and the method returns null.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } finally {
            // Disconnect runs on every exit path, including failures.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                            null, e2);
                }
            }
        }

        return response;
    }

    /**
     * Adds client and hash query parameters, in that order, to the given address through
     * AppHelper.appendQueryParams. It is used both for the full request URL and for the path that
     * gets signed.
     */
    public String getDetailedUrl(String $url, String hash) {
        List<NameValuePair> query = new ArrayList<NameValuePair>();
        query.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        query.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams($url, query);
    }

    /**
     * Joins the entries as key=value pairs separated by &, each part URL-encoded as UTF-8.
     * Example: {service: ordering} gives "service=ordering", and an empty set gives "". A null
     * value throws NullPointerException from toString.
     */
    private String getQuery(ContentValues values)
            throws UnsupportedEncodingException {
        boolean first = true;

        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> param : values.valueSet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(param.getValue().toString(),
                    "UTF-8"));
        }

        return result.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a signed-in user with no favorite location, the picker opens, unless the guard shows
        // it was already opened during this resume.
        if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {
            if (Utils.getFavLocation() == null && !isFavLocationCalled) {
                startFavoriteLocationActivity();
            }
        }
    }

    private void startFavoriteLocationActivity() {
        // The guard is set before starting the picker, so another onResume arriving first does not
        // open a second one.
        isFavLocationCalled = true;
        Intent intent = new Intent(this, FavLocationActivity.class);
        intent.putExtra("isFromInvite", true);
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Trace: the picker opens and the guard is set, this onPause clears it while no location
        // exists, and returning without a choice reopens the picker in onResume.
        if (Utils.getFavLocation() == null)
            isFavLocationCalled = false;
    }

    @Override
    protected boolean finishOnAuthFail() {
        // Always false for this screen.
        return false;
    }
}
