/*
 * Small text helpers: a null-or-empty test, the device's secure Android id read through the
 * application instance, the app's version name, and the grouping of a payment code for display.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.brameza.synjonessportsbracelet.MyApplication;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        // Null counts as empty, as does ""; a string of spaces does not.
        return text == null || text.length() == 0;
    }

    /** The device's id (the secure Android id, which needs no phone permission). */
    public static String getImei() {
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's version name, "" when the package cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The payment code in groups of four for reading, e.g. "1234567890" as "1234 5678 90". */
    public static String formatBarcode(String barcode) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < barcode.length(); i += 4) {
            // A space goes only between groups, so there is never a trailing one: "12345678" gives
            // "1234 5678", and "" gives "".
            if (i > 0) {
                text.append(' ');
            }
            // The last group takes what is left, from 1 to 4 characters.
            text.append(barcode, i, Math.min(i + 4, barcode.length()));
        }
        return text.toString();
    }
}
