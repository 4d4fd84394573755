/*
 * Checks through ContextCompat and the application instance whether READ_CONTACTS is granted; it
 * only checks and never asks the user.
 */
package com.brameza.xuepay.sdu.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.brameza.synjonessportsbracelet.MyApplication;

public class PermissionUtil {

    /** True when the app may read the phone's contacts. */
    public static boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
