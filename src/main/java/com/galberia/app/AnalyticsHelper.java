package com.galberia.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private static FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Any exception is swallowed, and its stack trace is printed only when the build is not marked
     * release. getAppliation() must already be set, so this belongs after
     * GalberiaApplication.onCreate has stored the instance.
     */
    public static void init(Context context) {

        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

            AppEventsLogger.activateApp(GalberiaApplication.getAppliation());
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    public static void logEvent(String eventFlow, Bundle bundle) {

        try {
            if (firebaseAnalytics != null && !TextUtils.isEmpty(eventFlow)) {
                firebaseAnalytics.logEvent(eventFlow, bundle);
            }
            else {
                // Reached when the instance is still null and also when eventFlow is empty; the
                // instance is fetched again from the application context.
                firebaseAnalytics = FirebaseAnalytics.getInstance(GalberiaApplication.getAppliation().getApplicationContext());
                firebaseAnalytics.logEvent(eventFlow, bundle);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }
}
