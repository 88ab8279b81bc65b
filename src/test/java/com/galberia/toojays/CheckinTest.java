/*
 * Walks the earn-points check-in flows: a camera scan, a store pick with a receipt photo, denied
 * camera leading to manual entry, the server's refusals, and the survey and feedback that follow a
 * check-in. Robolectric records activity and service starts without running them. Each test
 * therefore builds the next screen or service from the captured intent and hands results back with
 * `receiveResult`, following the chain home → scanner or manual entry → animation page → check-in
 * details. `previewFrame` and `showToCamera` feed a synthetic camera frame so the real scanner
 * decodes a barcode. `openScannerFromHome` leaves `home` and `scan` set for the tests that return
 * results to home. `checkInWith` skips scanning by putting the barcode on the application and
 * opening the animation page directly.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.hardware.Camera;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.barcodescanner.ZXingScannerView;
import com.galberia.models.Card;
import com.galberia.permission.PermissionDialogFragment;
import com.galberia.service.AmazonUploadService;
import com.galberia.service.FeedbackUploadService;
import com.galberia.service.UploadNotificationService;
import com.galberia.support.AppTest;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class CheckinTest extends AppTest {

    /** A camera preview frame (NV21) showing the code as a Code 128 barcode. */
    private static byte[] previewFrame(String code, int width, int height) throws Exception {
        // The barcode is drawn half the frame's height, and the loop below centres it vertically.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width, height / 2);
        // An NV21 frame is a full-size luma plane followed by a chroma plane half that size. A
        // 640×480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value. The luma bytes are all overwritten below, so the frame
        // decodes as a grey-scale image.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bar rows run from height/4 for the matrix's height. For a 480-row frame whose
                // matrix is 240 rows tall, that is rows 120 to 359. All other rows stay white.
                boolean black = y >= height / 4 && y < height / 4 + bars.getHeight() && bars.get(x, y - height / 4);
                // Only the luma plane is written, at offset y*width+x. 0 is a black bar and 255 is
                // a white gap.
                frame[y * width + x] = black ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** Points the scan screen's camera at the code. */
    private static void showToCamera(com.galberia.CustomZxingCaptureActivity scanner, String code) throws Exception {
        // The scanner view's "camera" field is read by reflection. `setAccessible` lets the test
        // read it whatever its access modifier.
        Field field = ZXingScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner.findViewById(R.id.scanner));
        // The frame is built at the camera's own preview size, so the scanner reads it with the
        // dimensions it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(previewFrame(code, size.width, size.height));
    }

    /**
     * Both fields are set by `openScannerFromHome` and read by tests that run after it. `scan`
     * keeps home's request, which is needed to route the scanner's result back to home.
     */
    private CustomHomeActivity home;
    private ShadowActivity.IntentForResult scan;

    /** Home's Earn with the camera allowed, up to the scan screen it opens for a result. */
    private com.galberia.CustomZxingCaptureActivity openScannerFromHome() {
        // The camera is granted before home is built, so Earn opens the scanner straight away
        // instead of a permission request. The request is then also drained from home's plain
        // started list. That way later `nextStarted(home)` calls see the screens that follow, not
        // this one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.HomeScreen_B_GalberiaEarn).performClick();
        scan = shadowOf(home).getNextStartedActivityForResult();
        nextStarted(home);
        return Robolectric.buildActivity(com.galberia.CustomZxingCaptureActivity.class, scan.intent).setup().get();
    }

    @Test
    public void scanningAReceiptEarnsItsPointsAndShowsThem() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        com.galberia.CustomZxingCaptureActivity scanner = openScannerFromHome();
        showToCamera(scanner, "123456789012");
        // The scanner finishes by itself once it decodes the frame.
        waitFor(scanner::isFinishing);
        Intent scanned = shadowOf(scanner).getResultIntent();
        // The 12 digits drawn come back as a 13-digit result with a leading zero.
        assertEquals("0123456789012", scanned.getStringExtra("SCAN_RESULT"));

        // The scanner's result is handed to home as if that activity had returned, and home
        // answers by starting the animation page.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
        Intent animation = nextStarted(home);
        assertEquals(home.getString(R.string.INTENT_GALBERIA_ANIMATION), animation.getAction());
        CustomGalberiaAnimationPagePointsBased page = Robolectric.buildActivity(
                CustomGalberiaAnimationPagePointsBased.class, animation).setup().get();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent details = nextStarted(page);
        assertEquals(page.getString(R.string.INTENT_CHECKIN_DETAILS), details.getAction());
        // The server credits 45 points for this receipt. The details screen shows the same figure.
        assertEquals(45, account.get("points_balance").getAsInt());

        CustomCheckinDetailsActivity result = Robolectric.buildActivity(CustomCheckinDetailsActivity.class, details).setup().get();
        assertTrue(((TextView) result.findViewById(R.id.txtPointsUpdateMsg)).getText().toString().contains("45"));
    }

    @Test
    public void receiptPhotoAtAPhotoStoreIsUploadedAndChecksIn() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        // A first check-in is done beforehand, so the photo check-in below is the account's second
        // one, at index 1.
        CustomGalberiaAnimationPagePointsBased scanned = checkInWith("0123456789012");
        waitFor(scanned::isFinishing);
        nextStarted(scanned);
        com.galberia.CustomZxingCaptureActivity scanner = openScannerFromHome();
        scanner.findViewById(R.id.btnShowList).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        nextStarted(scanner);
        CustomStoreListActivity stores = Robolectric.buildActivity(CustomStoreListActivity.class, new Intent(pick.intent)).setup().get();
        // The store list's first start is a permission request. It is consumed here so it does not
        // get in the way of the store pick.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(stores).getAction());
        ListView list = stores.findViewById(R.id.listViewNearByStores);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // Results are passed back two levels, store list → scanner → home, each through the
        // request that started it.
        shadowOf(scanner).receiveResult(pick.intent, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        shadowOf(home).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // Confirming the dialog makes home start a camera capture for result.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        nextStarted(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        takePhoto(home, camera.intent);
        // For a capture request the image is expected at the request's output location, so no
        // result data is returned.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        CustomGalberiaAnimationPagePointsBased page = Robolectric.buildActivity(
                CustomGalberiaAnimationPagePointsBased.class, nextStarted(home)).setup().get();
        Intent upload = shadowOf(page).getNextStartedService();
        // The upload service the page started is run by hand. The page then moves on only after
        // the upload has been made.
        Robolectric.buildService(AmazonUploadService.class, upload).create().startCommand(0, 1);
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(1, server.uploads().size());
        JsonObject checkin = server.checkins(account).get(1).getAsJsonObject();
        // The photo check-in is held as "pending" on the server, and the details screen shows
        // pending points.
        assertEquals("pending", checkin.get("status").getAsString());
        CustomCheckinDetailsActivity result = Robolectric.buildActivity(CustomCheckinDetailsActivity.class, nextStarted(page)).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.text_pending_points).getVisibility());
    }

    /** The check-in page for a barcode, as home opens it after a scan or a typed code. */
    private static CustomGalberiaAnimationPagePointsBased checkInWith(String barcode) {
        // The validation type and barcode are set on the application. The animation page is then
        // opened by its intent action, as home would do after a scan or a typed code.
        GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
        GalberiaApplication.getAppliation().setBarCode(barcode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(R.string.INTENT_GALBERIA_ANIMATION));
        return Robolectric.buildActivity(CustomGalberiaAnimationPagePointsBased.class, intent).setup().get();
    }

    @Test
    public void deniedCameraLeadsToManualEntryWhichRefusesBadCodes() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        // Showing a rationale is switched on, so the denial below leads to the rationale dialog
        // instead of a plain refusal.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        home.findViewById(R.id.HomeScreen_B_GalberiaEarn).performClick();
        // Earn first starts the permission request; it is drained here. The denial is then
        // delivered by hand with the request code 124.
        nextStarted(home);
        home.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets the pending fragment transaction run, so the rationale
        // fragment exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialogFragment rationale = (PermissionDialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Cancelling the rationale makes home open manual barcode entry for result.
        rationale.getView().findViewById(R.id.btn_cancel).performClick();
        ShadowActivity.IntentForResult manualRequest = shadowOf(home).getNextStartedActivityForResult();
        nextStarted(home);
        assertEquals(home.getString(R.string.INTENT_MANUAL_BARCODE), manualRequest.intent.getAction());

        CustomManualBarCodeActivity manual = Robolectric.buildActivity(CustomManualBarCodeActivity.class,
                new Intent(manualRequest.intent)).setup().get();
        EditText code = manual.findViewById(R.id.view_edit_text_barcode);
        // "1234AB78" contains letters and is refused locally, with the screen still open. The
        // all-digit "55501234" is accepted and finishes the screen.
        code.setText("1234AB78");
        manual.findViewById(R.id.view_button_barcode_submit).performClick();
        assertEquals(manual.getString(R.string.str_invalid_manual_barcode), dialogMessage());
        code.setText("55501234");
        manual.findViewById(R.id.view_button_barcode_submit).performClick();
        assertTrue(manual.isFinishing());
        shadowOf(home).receiveResult(manualRequest.intent, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());

        CustomGalberiaAnimationPagePointsBased page = Robolectric.buildActivity(
                CustomGalberiaAnimationPagePointsBased.class, nextStarted(home)).setup().get();
        waitFor(page::isFinishing);
        // The manually entered code earns 12 points.
        assertEquals(12, account.get("points_balance").getAsInt());
    }

    /**
     * Three refusals are covered in turn: an unrecognised barcode, a receipt with no amount, and a
     * receipt already used. Points and the check-in count are checked after each.
     */
    @Test
    public void theServersRefusalsLeadToManualEntryTheReceiptAmountOrHome() {
        JsonObject account = regularUser("ann@example.com");
        CustomGalberiaAnimationPagePointsBased unknown = checkInWith("0000099999999");
        waitFor(() -> dialogMessage() != null);
        // For the unknown barcode, the server's message is shown. Confirming it opens manual entry
        // from the animation page itself.
        assertEquals("We could not recognise this barcode. Please type the number printed under it.", dialogMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult manualRequest = shadowOf(unknown).getNextStartedActivityForResult();
        assertEquals(CustomManualBarCodeActivity.class.getName(), nextStarted(unknown).getComponent().getClassName());
        CustomManualBarCodeActivity manual = Robolectric.buildActivity(CustomManualBarCodeActivity.class, manualRequest.intent).setup().get();
        type(manual, R.id.view_edit_text_barcode, "55501234");
        manual.findViewById(R.id.view_button_barcode_submit).performClick();
        shadowOf(unknown).receiveResult(manualRequest.intent, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        waitFor(unknown::isFinishing);
        // The typed code is credited like the previous test's, 12 points.
        assertEquals(12, account.get("points_balance").getAsInt());

        CustomGalberiaAnimationPagePointsBased noAmount = checkInWith("0000087654321");
        // This barcode needs the purchase amount. The dialog asking for it is recognised by its
        // check-in button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnCheckin) != null);
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.editTextBarcode)).setText("104.20");
        // Entering 104.20 raises the balance from 12 to 16 and banks 5.0 in rewards.
        amount.findViewById(R.id.btnCheckin).performClick();
        waitFor(noAmount::isFinishing);
        assertEquals(16, account.get("points_balance").getAsInt());
        assertEquals(5.0, account.get("banked_rewards").getAsDouble(), 0);

        // The 8-digit form of the previous 13-digit code counts as the same receipt. It is refused
        // as already used and the dialog sends the user home.
        CustomGalberiaAnimationPagePointsBased again = checkInWith("87654321");
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("already"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(again.getString(R.string.INTENT_HOME), nextStarted(again).getAction());
        // Only two check-ins were stored, because the repeat was refused.
        assertEquals(2, server.checkins(account).size());
    }

    @Test
    public void surveyThenFeedbackWithAPhotoReachTheServer() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        // Camera and storage are both granted, so the feedback photo can be taken and saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomGalberiaAnimationPagePointsBased page = checkInWith("0123456789012");
        waitFor(page::isFinishing);
        CustomCheckinDetailsActivity details = Robolectric.buildActivity(CustomCheckinDetailsActivity.class, nextStarted(page)).setup().get();
        details.findViewById(R.id.btnMoveNext).performClick();
        CustomCheckinSurveyActivity survey = Robolectric.buildActivity(CustomCheckinSurveyActivity.class, nextStarted(details)).setup().get();
        WebView surveyPage = survey.findViewById(R.id.webViewSurvey);
        // The survey web view loads a page from the local test server.
        assertEquals("http://127.0.0.1:8765/pages/survey", shadowOf(surveyPage).getLastLoadedUrl());
        survey.findViewById(R.id.btnMoveNext).performClick();

        CustomFeedbackActivity feedback = Robolectric.buildActivity(CustomFeedbackActivity.class, nextStarted(survey)).setup().get();
        // The rating and the message typed here are what the server receives as the check-in's
        // "feedback".
        feedback.findViewById(R.id.rate_4).performClick();
        ((EditText) feedback.findViewById(R.id.Feedback__et_ShareOnFB)).setText("Great matzo ball soup");
        feedback.findViewById(R.id.Feedback_btn_img).performClick();
        // The image button opens a chooser dialog; "take photo" starts a camera request for
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(feedback).getNextStartedActivityForResult();
        nextStarted(feedback);
        takePhoto(feedback, camera.intent);
        shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_OK, null);
        feedback.findViewById(R.id.Feedback_btn_FBShare_Done).performClick();

        JsonObject checkin = server.checkins(account).get(0).getAsJsonObject();
        // The text feedback arrives first. "photo_url" is added to the same object only after both
        // upload services have run.
        waitFor(() -> checkin.has("feedback"));
        JsonObject posted = checkin.getAsJsonObject("feedback");
        assertEquals("Great matzo ball soup", posted.get("message").getAsString());
        assertEquals(4, posted.get("rating").getAsDouble(), 0);
        // The feedback screen starts the notification service. That service in turn starts the
        // feedback upload service from the application context, which is why the next service is
        // taken from the application rather than the screen.
        Robolectric.buildService(UploadNotificationService.class, shadowOf(feedback).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(FeedbackUploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(() -> posted.has("photo_url"));
        // The stored photo address points into the test server's uploads path, and exactly one
        // upload was received.
        assertTrue(posted.get("photo_url").getAsString().startsWith("http://127.0.0.1:8765/toojays-uploads/"));
        assertEquals(1, server.uploads().size());
    }
}
