/*
 * Gives the application one shared instance to start with a Context; init's body is empty, so the
 * call has no effect.
 */
package com.brameza.xuepay.sdu.domian;

import android.content.Context;

/**
 * The domain services' start, which the application calls; they keep nothing of it yet.
 */
public class ServiceManager {

    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
