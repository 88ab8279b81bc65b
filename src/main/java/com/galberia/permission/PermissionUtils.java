/*
 * Wraps Android runtime permission checks and requests, and splits a request's results into
 * granted and denied lists for PermissionCallbacks. Before Android M, permissions are granted at
 * install, so both check methods report true there.
 */
package com.galberia.permission;

import com.galberia.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;


import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first missing permission; an empty list returns true.
        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A boolean resource can switch this check off and report the permission as held.
        if (context.getResources().getBoolean(R.bool.skipReadPhoneStatePermission)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void dispatchPermissionResults(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        ArrayList<String> granted = new ArrayList<String>();
        ArrayList<String> denied = new ArrayList<String>();
        // permissions and grantResults are matched by index, so grantResults needs at least as
        // many entries.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Granted is reported before denied, and each callback runs only when its list is
        // non-empty; a result with no permissions calls neither.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }

        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * True when at least one permission would show no rationale: A with rationale and B without
     * gives true. An empty list gives false.
     */
    public static boolean hasNoRationale(Activity activity, List<String> perms) {
        boolean showRationale = true;
        for (String perm : perms) {
            showRationale = showRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }

        return !showRationale;
    }

    public static void requestPermissions(Activity activity, String[] permissionsString, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissionsString, requestCode);
    }

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }
}
