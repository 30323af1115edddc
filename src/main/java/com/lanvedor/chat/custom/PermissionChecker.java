package com.lanvedor.chat.custom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the external storage permissions that the profile photo needs.
 */
public class PermissionChecker {

    /** The activity's onRequestPermissionsResult receives the answer under this code. */
    public static final int REQUEST_CODE = 123;

    /**
     * The result arrays given to onRequestPermissionsResult follow this order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true when external storage may be read and written, always below API 23. Otherwise
     * asks the activity for the permissions and returns false.
     */
    public static boolean checkPermission(Context context) {
        // Below API 23 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested even when only one is missing. The cast requires
                // context to be an Activity.
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }
}
