/*
 * Permission requests used by the main screen, handed on to the platform's own calls.
 */
package unnamed;

import android.app.Activity;

public class PermissionRequests {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
