package com.mitadex.book.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Static helpers for checking runtime permissions and reading the grant results Android returns.
 */
public class PermissionHelper {

    /**
     * Returns true only if the permission is already granted. Otherwise it starts an asynchronous
     * request and returns false. The answer arrives later in the activity's permission callback
     * under requestCode.
     */
    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * True only if no entry is PERMISSION_DENIED. An empty array, which Android hands back for a
     * cancelled or overlapping request, yields false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


}
