package com.galberia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galberia.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the replacement API server runs, and the app is launched on the Robolectric
 * device from its MAIN/LAUNCHER entry. Each screen the app reaches is printed, following the
 * screens it starts itself. Not part of the test run: mvn -B test -Dtest=Launcher
 */
public class Launcher extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screens = 0; intent != null && screens < 10; screens++) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                System.out.println("(no screen of the app handles " + intent + ")");
                return;
            }
            Class<? extends Activity> screen = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            System.out.println("Screen: " + screen.getName());
            final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = nextScreen(activity);
        }
    }

    /** The next screen the activity starts within a few seconds, granting permissions it asks for. */
    private static Intent nextScreen(final Activity activity) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try {
                waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            } catch (AssertionError stillOnScreen) {
                return null;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                return next;
            }
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            System.out.println("  grants " + String.join(", ", permissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, granted);
        }
        return null;
    }
}
