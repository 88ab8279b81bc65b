/*
 * Turns an incoming deep link into a launch of SplashScreen, passing a from-deep-link flag and the
 * link path. The path is the text after deeplink_business_name in the data string, which split
 * matches as a regular expression: with data A, then that name, then B, link is B. If the URI is
 * missing, is not hierarchical or lacks the name, an empty link is passed.
 */
package com.galberia.toojays;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkingActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri;
        String link = "";
        uri = getIntent().getData();

        if ((uri != null) && uri.isHierarchical()) {
            if ((getIntent().getDataString() != null)) {
                String uriLink = getIntent().getDataString();
                String[] parts = uriLink.split(getString(R.string.deeplink_business_name));
                if (parts.length > 1) {
                    link = parts[1];
                }
            }
        }

        Intent homeIntent = new Intent(getApplicationContext(), SplashScreen.class);
        homeIntent.putExtra(getString(R.string.str_from_deep_linking), true);
        homeIntent.putExtra(getString(R.string.link_str), link);
        startActivity(homeIntent);
        finish();
    }
}
