package com.brameza.synjonessportsbracelet;

import android.app.Application;

/**
 * Base application of the sports-bracelet module; the app's own application extends it.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
