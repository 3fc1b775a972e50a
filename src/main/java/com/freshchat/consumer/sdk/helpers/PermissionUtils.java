/*
 * Checks runtime permissions and reads the results of a permission request; the external storage
 * write permission is the one the SDK names.
 */
package com.freshchat.consumer.sdk.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return those of the permissions that are not granted yet
     */
    public static String[] getPermissions(Context context, String... permissions) {
        // Keeps the caller's order, and gives an empty array when all are granted: asking for
        // WRITE_EXTERNAL_STORAGE while it is granted returns [].
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * @return true when there are results and all of them are grants
     */
    public static boolean isGranted(int[] grantResults) {
        // An empty result array, which a cancelled request returns, counts as denied.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
