/*
 * Reports whether the app's manifest requests WRITE_EXTERNAL_STORAGE, through one shared instance.
 */
package app.bridge;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.hyprmx.android.sdk.utility.HyprMXLog;

public final class PermissionChecker {

    public static final PermissionChecker instance = new PermissionChecker();

    public boolean hasStoragePermission(final Context context) {
        try {
            // Checks only the requested list, not whether the permission was granted; a missing
            // package is logged and yields false.
            return DeviceUtils.getRequestedPermissions(context)
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (final PackageManager.NameNotFoundException e) {
            HyprMXLog.e(e);
        }
        return false;
    }
}
