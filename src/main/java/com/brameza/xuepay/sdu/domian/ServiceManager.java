package com.brameza.xuepay.sdu.domian;

import android.content.Context;

/**
 * Holds the application context for the domain services.
 */
public class ServiceManager {

    private static final ServiceManager instance = new ServiceManager();
    private Context context;

    public static ServiceManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
