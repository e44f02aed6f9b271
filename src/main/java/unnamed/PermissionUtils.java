/*
 * Permission check used by the main screen, handed on to the platform's own check.
 */
package unnamed;

import android.content.Context;

public class PermissionUtils {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
