package com.galberia.support;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.server.ApiServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement API server runs for each test, and the device is an
 * installed, signed copy of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        resetProcessState();
        server = new ApiServer().start();
        if (cardCached()) {
            GalberiaApplication.getAppliation().setCurrentCard(new Gson().fromJson(server.card(), Card.class));
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082010a0282010100")};
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetProcessState();
    }

    /** Whether the app holds the card from an earlier start, as it does after its first start. */
    protected boolean cardCached() {
        return true;
    }

    /** Presses a button of the dialog on screen and lets its click run. */
    public static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every test is a fresh start of the app's process: the app's singletons and the stand-ins'
     * host state from an earlier test are dropped.
     */
    private static void resetProcessState() throws Exception {
        clear("com.galberia.util.PreferenceStore", "instance");
        clear("com.galberia.auth.AlertBanner", "instance");
        clear("com.galberia.auth.SpinKitHelper", "spinKitDialog");
        clear("com.galberia.toojays.CustomHomeActivity", "isFavLocationCalled");
        clear("com.galberia.toojays.CustomHomeActivity", "isPromoCodeApplied");
        // FileProvider keeps the file roots of an earlier test's directories.
        java.lang.reflect.Field fileRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        com.facebook.FacebookSdkState.signInAs(null);
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.Profile.setCurrentProfile(null);
    }

    private static void clear(String className, String fieldName) throws Exception {
        java.lang.reflect.Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, field.getType() == boolean.class ? (Object) false : null);
    }

    /** An account on the server that the app holds as its signed-in user. */
    protected JsonObject signedInUser(String email) {
        return signIn(server.createUser(email, "secret1", "Ann", "Lee"));
    }

    /** A signed-in user who has chosen a favourite store already. */
    protected JsonObject regularUser(String email) {
        JsonObject account = server.createUser(email, "secret1", "Ann", "Lee");
        account.addProperty("favourite_locations", "11");
        return signIn(account);
    }

    protected JsonObject signIn(JsonObject account) {
        User user = new Gson().fromJson(server.signIn(account), User.class);
        User.saveUser(user, User.LoginType.GALBERIA, null, null);
        return account;
    }

    /** Runs the main thread until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera app answering a capture request: a photo is written where the request asks. */
    public static void takePhoto(Activity requester, Intent capture) throws java.io.IOException {
        android.net.Uri photo = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File taken = new java.io.File(requester.getExternalFilesDir(
                requester.getString(com.galberia.toojays.R.string.app_dir_temp)), photo.getLastPathSegment());
        try (java.io.OutputStream out = new java.io.FileOutputStream(taken)) {
            android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The message of the alert dialog shown last, or null. */
    public static String dialogMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Types into the screen's text field. */
    public static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** What the screen's text view shows. */
    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
