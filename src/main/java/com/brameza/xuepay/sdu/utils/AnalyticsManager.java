/*
 * Singleton wrapper that starts the Umeng analytics agent with an app key.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Starts the analytics agent.
 */
public class AnalyticsManager {

    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey) {
        // Passes the application context, so calling it from an activity does not keep that
        // activity alive.
        MobclickAgent.init(context.getApplicationContext(), appKey);
    }
}
