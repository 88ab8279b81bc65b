/*
 * Runs a camera barcode scanner and hands the scanned code back to the calling screen through
 * setResult with a "SCAN_RESULT" extra. The camera is started in onResume and stopped in onPause.
 * handleResult accepts any QR code as is, left-pads a valid barcode of 8 to 12 characters with
 * zeros to 13, and otherwise offers to rescan or to enter the code manually. The manual-entry
 * screen (request 7004) and the location list (request 7006) are opened for a result, and their OK
 * replies are forwarded to the caller. Camera failures show dialogs that fall back to manual
 * entry.
 */
package com.galberia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dialogs.ActivityDialogListener;
import com.galberia.api.LocaleContextWrapper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.barcodescanner.ZXingScannerView;
import com.galberia.constants.AppConstants;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class CustomZxingCaptureActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    protected ZXingScannerView mScannerView;
    protected View mShowLocationList;
    /**
     * Stays null until performDefaultBehaviour looks it up; the invalid-barcode dialog checks it
     * before simulating a click.
     */
    protected View mBarodeManual = null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.capture);
        // Keep the screen on while scanning
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mScannerView = (ZXingScannerView) findViewById(R.id.scanner);

        // Runs after setContentView because it looks up the buttons in that layout.
        performDefaultBehaviour();
    }

    /**
     * Only shows the banner; scanning still starts.
     */
    protected void performNoConnectionAction(){
        if(!AppHelper.isNetworkAvailable(this)){
            //show alert banner
            AlertBanner.show(this);
        }
    }

    protected void performDefaultBehaviour(){
        mBarodeManual = findViewById(R.id.btnBarcodeManual);
        mShowLocationList = findViewById(R.id.btnShowList);

        // A layout without the manual button makes this throw; the exception is swallowed, and the
        // stack trace is printed only in non-release builds.
        try{
            mBarodeManual.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    onCameraPermissionOff();
                }
            });
        }catch(Exception e){
            if(!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        // The location-list button is optional in the layout, so its setup is skipped when it is
        // absent.
        if(mShowLocationList!=null){
            //check if button should be displayed based on barcode unavailability
            performForBarcodeUnavailability();
            // show list of location when then clicked
            mShowLocationList.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent intent = new Intent(getString(R.string.INTENT_STORE_LIST));
                    intent.putExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", true);
                    // 7006 is matched in onActivityResult, which turns an OK reply into an
                    // "EXTRA_Intent_From_Location_List" result for the caller.
                    startActivityForResult(intent,7006);
                }
            });
        }
    }

    /**
     * Keeps the list button only if at least one location of the current card has a validation
     * type equal to AppConstants.imageKey, ignoring case. An empty location list hides it.
     */
    protected void performForBarcodeUnavailability(){
        ArrayList<BusinessLocation> busLocList = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
        boolean isBarcodeUnAvailable = false;
        // The loop does not stop at the first match, but the outcome is the same.
        for(int loopLoc = 0; loopLoc < busLocList.size(); loopLoc++){
            if(busLocList.get(loopLoc).getValidationType().equalsIgnoreCase(AppConstants.imageKey)){
                isBarcodeUnAvailable = true;
            }
        }
        if(!isBarcodeUnAvailable){
            mShowLocationList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 7004:
                //return value from manual barcode screen
                if(resultCode == Activity.RESULT_OK){
                    data.putExtra("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
                    // The code is returned under the same "SCAN_RESULT" key as a camera scan, with
                    // "manual" added to mark it as typed.
                    data.putExtra("manual",true);
                    setResult(Activity.RESULT_OK,data);
                    finish();
                }
                break;
            case 7006:
                if(resultCode == Activity.RESULT_OK){
                    // A new intent is built, so this result carries only the location-list flag
                    // and no scanned code.
                    Intent receiptResponse = new Intent();
                    receiptResponse.putExtra("EXTRA_Intent_From_Location_List", true);
                    setResult(Activity.RESULT_OK,receiptResponse);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        performNoConnectionAction();
        // This runs on every resume, so the camera restarts after it was stopped in onPause.
        launchCameraViewWithCheck();
    }
    protected void launchCameraViewWithCheck(){

        try{
            // The handler is set before the camera starts so that the first decode has somewhere
            // to go.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(this);
        }

        // Catch a framework exception and display a specific message to let the user know that he needs to allow the use of Camera Permission in the Application settings
        catch(RuntimeException r){
            // RuntimeException is caught first, so the general handler below only receives checked
            // exceptions.
            displayFrameworkRuntimeException();
        }
        // Catch other Exceptions and display a message saying that there is a Framework bug
        catch(Exception e){
            displayFrameworkBugMessageAndExit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Releasing the camera here lets it be opened again in onResume or by another app.
            mScannerView.stopCamera(); // Stop camera on pause
        }catch(Exception e){
            if(!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        AlertBanner.dismiss(this);
        super.onDestroy();
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        final String myResult = rawResult.getText();
        // QR codes are returned without validation or padding.
        if(rawResult.getBarcodeFormat().equals(com.google.zxing.BarcodeFormat.QR_CODE)){
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", myResult);
            setResult(Activity.RESULT_OK, intent);

            this.finish();
        }
        else if(AppHelper.isValidBarcode(myResult)){
            // Example: an 8-character code "12345678" gets five zeros and becomes "0000012345678",
            // 13 characters long. Lengths outside 8 to 12 are returned unchanged.
            String result = myResult;

            // Pad the barcode with leading zeroes to 13 digits
            switch(result.length()){
                case 8:
                    result = "00000" + result;
                    break;
                case 9:
                    result = "0000" + result;
                    break;
                case 10:
                    result = "000" + result;
                    break;
                case 11:
                    result = "00" + result;
                    break;
                case 12:
                    result = "0" + result;
                    break;
            }

            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", result);
            setResult(Activity.RESULT_OK, intent);

            this.finish();
        }
        else{
            // The positive button means rescan and the negative button means manual entry.
            AppHelper.showConfirmDialog(this, getString(R.string.str_Error), getString(R.string.str_invalid_barcode), getString(R.string.str_Rescan_btn_text), getString(R.string.str_enter_barcode_manually),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Rescan from user is the result code 9134
                            setResult(9134);
                            // 9134 is returned with no data intent, so the caller gets no scanned
                            // code.
                            finish();
                        }}, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            dialog.dismiss();
                            if(mBarodeManual!=null){
                                // Simulating the click runs the listener set in
                                // performDefaultBehaviour, which opens the manual-entry screen.
                                mBarodeManual.performClick();
                            }
                        }}, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                //Exit from this screen
                                CustomZxingCaptureActivity.this.finish();
                            }
                            // Returning true for every key stops the dialog handling keys itself;
                            // only Back does anything here, and it closes the scanner.
                            return true;  //Yes 'we' have consumed this key-press!
                        }
                    });
        }
    }

    public void displayFrameworkBugMessageAndExit() {
        // Build a dialog telling the user that the camera could not be opened
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        // Not cancelable, so the dialog only closes through one of its buttons.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.str_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // fall back to manual barcode entry
                onCameraPermissionOff();
            }
        });
        builder.setNegativeButton(R.string.button_ok, new ActivityDialogListener(this));
        builder.show();
    }

    protected void onCameraPermissionOff(){
        Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
        intent.putExtra("EXTRA_Intent_From_Zxing",true);
        // The OK result for 7004 is forwarded to the caller in onActivityResult.
        startActivityForResult(intent, 7004);
    }

    public void displayFrameworkRuntimeException() {
        // Build a dialog so that the user can know he needs to allow the use of camera the application settings
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.msg_camera_permission_disable_bug));
        builder.setNegativeButton(R.string.button_ok, new ActivityDialogListener(this));
        builder.setPositiveButton(R.string.str_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // fall back to manual barcode entry
                onCameraPermissionOff();
            }
        });
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapper is applied only from API 24 (Android N) on; older versions use the
        // base context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
        } else {
            super.attachBaseContext(newBase);
        }


    }
}
