/*
 * A process-wide click throttle kept in one static timestamp.
 */
package com.brameza.synjonessportsbracelet.module.util;

public class Tools {
    private static final long MIN_CLICK_INTERVAL = 1000L;
    private static long lastClickTime;

    /**
     * True when the click may go ahead: at least a second after the last one that did. A second
     * tap within that second gives false.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // From a stamp of 10000, a call at 10500 gives false and keeps the stamp, and a call at
        // 11000 gives true.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
