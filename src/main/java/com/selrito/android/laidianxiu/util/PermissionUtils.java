/*
 * Tells whether a permission is missing, so true means not granted, the reverse of the usual
 * granted check.
 */
package com.selrito.android.laidianxiu.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
