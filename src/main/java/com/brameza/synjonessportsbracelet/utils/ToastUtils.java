/*
 * Static toasts shown with the application context, so they still work after the calling screen
 * has finished.
 */
package com.brameza.synjonessportsbracelet.utils;

import android.widget.Toast;

import com.brameza.synjonessportsbracelet.MyApplication;

/**
 * Toasts over the module's application context.
 */
public class ToastUtils {

    public static void showShortToast(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses LENGTH_LONG, which the alarm screens use for their refusals.
     */
    public static void showLongToast(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}
