/*
 * Writes debug-level messages to logcat.
 */
package com.brameza.xuepay.sdu.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(message));
    }
}
