// Stand-in for the session-tracking library (not served): it keeps the screen in front and logs it.
package tracking.lifecycle.session;

import android.app.Activity;
import android.util.Log;

public class ActivityTracker {
    private static Activity resumed;

    public static void onActivityResumed(Activity activity) {
        resumed = activity;
        Log.i("ActivityTracker", "resumed " + activity.getClass().getName());
    }

    public static void onActivityPaused(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }
}
