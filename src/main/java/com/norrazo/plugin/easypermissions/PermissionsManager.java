package com.norrazo.plugin.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The storage permission that the update download needs; from Android 10 on the download goes to
 * the app's own files and needs none.
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1007;

    public static boolean hasPermissions(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
