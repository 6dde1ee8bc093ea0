/*
 * Checks whether the app may write to external storage and, when it may not, asks the system for
 * that permission as a side effect of the check.
 */
package com.melbevio.akhbar360.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 2;

    public static boolean WRITE_EXTERNAL_STORAGE(Activity activity) {
        boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns false straight after asking, without waiting for the answer. The caller must
            // retry from its permission callback, as ShareUtil does with its pending share.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            hasPermission = false;
        }

        return hasPermission;
    }
}
