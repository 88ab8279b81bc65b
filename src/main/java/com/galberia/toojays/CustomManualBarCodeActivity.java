/*
 * Manual barcode entry screen whose exit depends on how it was opened. When started from the
 * scanner flow, finishing first needs camera permission and then returns result 2025; otherwise it
 * returns 2010 at once. Camera permission goes through PermissionUtils with request code 124, and
 * results come back through onRequestPermissionsResult to the granted and denied callbacks. A
 * stored preference remembers a permanent denial, so later attempts open the settings dialog
 * instead of asking again.
 */
package com.galberia.toojays;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galberia.ManualBarcodeActivity;
import com.galberia.constants.AppConstants;
import com.galberia.permission.PermissionUtils;
import com.galberia.util.PreferenceStore;

import java.util.List;

public class CustomManualBarCodeActivity extends ManualBarcodeActivity implements PermissionUtils.PermissionCallbacks {

    private PreferenceStore deviceResourceHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceResourceHandler = PreferenceStore.getInstance(getApplicationContext());

        // The event goes to the view's own handler first so its normal click handling still runs.
        // The listener then hides the soft keyboard and returns true, marking the touch as
        // consumed.
        textSubmit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.onTouchEvent(motionEvent);
                InputMethodManager imm = (InputMethodManager) view
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finishActivity(View v) {

        // The result code tells the caller what happened: 2025 once camera permission is
        // available, 2010 for a plain exit.
        if (getIntent().getBooleanExtra("EXTRA_Intent_From_Zxing", false)) {
            checkCameraPermission();
        } else {
            setResult(2010, new Intent(getIntent().getAction()));
            finish();
        }
    }

    protected void checkCameraPermission() {

        if (PermissionUtils.hasPermissions(CustomManualBarCodeActivity.this, Manifest.permission.CAMERA)) {
            setResult(2025, new Intent(getIntent().getAction()));
            finish();
        } else {

            // After a permanent denial, a new request would show no system prompt, so the stored
            // flag sends the user to the settings dialog instead.
            boolean isCameraStateDeniedPermission = PreferenceStore.getInstance(CustomManualBarCodeActivity.this).getBoolean(AppConstants.cameraStateDeniedPermission, false);
            if (isCameraStateDeniedPermission == false) {
                requestPermission(124, Manifest.permission.CAMERA);
            } else {
                showNeverAskCameraPermissionSettingDialog(124);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        setResult(2025, new Intent(getIntent().getAction()));
        finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial with no rationale available is treated as permanent. The flag is stored so
        // checkCameraPermission skips the system request next time.
        if (PermissionUtils.hasNoRationale(this, perms)) {
            PreferenceStore.getInstance(CustomManualBarCodeActivity.this).putBoolean(AppConstants.cameraStateDeniedPermission, true);
            showNeverAskCameraPermissionSettingDialog(124);
        } else {
            showDenialCameraPermissionDialog(124);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for 124 are forwarded, so other requests handled by the base class do not
        // reach these callbacks.
        if (requestCode == 124) {
            PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    protected void showDenialCameraPermissionDialog(int requestCode) {

        showPermissionDialogFragment(getString(R.string.permission_camera),
                getString(R.string.rationale_camera_request),
                Manifest.permission.CAMERA,
                getString(R.string.str_allow_permission),
                getString(R.string.str_Cancel),
                124,
                getPermissionDialogIcon(124),
                false,true);
    }

    @Override
    protected void showNeverAskCameraPermissionSettingDialog(int requestCode) {

        showPermissionDialogFragment(getString(R.string.permission_camera),
                getString(R.string.rationale_camera_ask_again),
                Manifest.permission.CAMERA,
                getString(R.string.str_settings),
                getString(R.string.str_Cancel),
                requestCode,
                getPermissionDialogIcon(requestCode),
                true,true);
    }

    @Override protected void handleDenialRequestedPermission() {
        if (permissionDialogFragment != null && permissionDialogFragment.isVisible()) {
            permissionDialogFragment.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open permission dialog. Otherwise the activity finishes without
        // setting a result, so the caller receives the default canceled result.
        if (permissionDialogFragment != null && permissionDialogFragment.isVisible()) {
            permissionDialogFragment.dismiss();
        } else {
            finish();
        }
    }
}
