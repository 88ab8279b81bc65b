// Replacement for com.dialogs.ActivityDialogListener (not served), written from its caller: a dialog
// button listener that finishes its activity.
package com.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

public class ActivityDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public ActivityDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
