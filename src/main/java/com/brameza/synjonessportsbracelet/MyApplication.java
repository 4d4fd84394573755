/*
 * An application base that records itself as a static instance on creation and hands out three
 * helpers built on first use and shared across the process: the greenDAO session, the preferences
 * wrapper and the bracelet connection. Each getter is synchronized on the application, so
 * concurrent first calls build only one object. getInstance returns null until onCreate has run.
 */
package com.brameza.synjonessportsbracelet;

import android.app.Application;

import com.brameza.synjonessportsbracelet.module.util.SharkeyUtils;
import com.brameza.synjonessportsbracelet.utils.SPUtils;
import com.example.greendaodemo.dao.DaoMaster;
import com.example.greendaodemo.dao.DaoSession;

/**
 * Base application of the sports-bracelet module; the app's own application extends it.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private DaoSession daoSession;
    private SPUtils spUtils;
    private SharkeyUtils sharkeyUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any screen starts, so ToastUtils and the alarm screens can reach the
        // helpers through getInstance.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** The module's greenDAO session over its SQLite database, opened on first use from any thread. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // The writable database is opened on the first call, on the calling thread.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "sport_bracelet.db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    /** The module's preferences, where the alarm clocks are kept. */
    public synchronized SPUtils getSpUtils() {
        if (spUtils == null) {
            spUtils = new SPUtils(this, "sport_bracelet");
        }
        return spUtils;
    }

    /** The connection to the bracelet. */
    public synchronized SharkeyUtils getSharkeyUtils() {
        if (sharkeyUtils == null) {
            sharkeyUtils = new SharkeyUtils();
        }
        return sharkeyUtils;
    }
}
