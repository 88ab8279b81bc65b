package com.galberia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A blocking upgrade screen: back does nothing, and finishOnAuthFail returns false so an auth
 * failure does not close it.
 */
public class ForceUpgradeActivity extends BaseAuthActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);
        // A missing note leaves the text view empty.
        String note = getIntent().getStringExtra("EXTRA_Version_Note");
        TextView versionNote = (TextView) findViewById(R.id.textview_version_note);
        versionNote.setText(note);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    public void processUpdate(View v){
        final String appPackageName = getPackageName(); // package name of the app

        // Opens the store listing for this app's own package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            // no application can open the store link; the screen stays open
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }
}
