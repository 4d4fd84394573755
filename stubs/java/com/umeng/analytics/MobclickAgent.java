// Stand-in for Umeng analytics' MobclickAgent (not served): counts events and page views locally.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();
    public static void init(Context context, String key) {
    }

    /**
     * Keeps the totals in memory only and logs each one to logcat, where Umeng's agent sends
     * events and page visits to its analytics service.
     */
    private static synchronized void count(String name) {
        Integer count = counts.get(name);
        counts.put(name, count == null ? 1 : count + 1);
        Log.d(TAG, name + " x" + counts.get(name));
    }

    public static void onEvent(Context context, String eventId) {
        count("event:" + eventId);
    }

    public static void onPageStart(String page) {
        count("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        count("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        count("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        count("pause:" + context.getClass().getSimpleName());
    }

    public static void onProfileSignOff() {
        count("signOff");
    }
}
