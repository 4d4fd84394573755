/*
 * Changes the current activity window's brightness and the status bar's transparency.
 */
package com.brameza.xuepay.sdu.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    /** Sets this window's screen brightness, 0 to 255. */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1; for example, 128 gives 128 / 255f, about 0.50.
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }

    /** Keeps the status bar's colour and sets its alpha, 0 (clear) to 255 (opaque). */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        // Does nothing before Lollipop, where setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The alpha goes into the top byte and the low 24 bits keep the colour: alpha 128 on
            // 0xFF3F51B5 gives 0x803F51B5.
            window.setStatusBarColor((alpha << 24) | (window.getStatusBarColor() & 0xFFFFFF));
        }
    }
}
