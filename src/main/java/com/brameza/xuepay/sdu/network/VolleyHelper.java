/*
 * Holds the single Volley request queue that every request shares, created on first use.
 */
package com.brameza.xuepay.sdu.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class VolleyHelper {

    private static RequestQueue requestQueue;

    /**
     * synchronized so two threads calling at once cannot create two queues.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Uses the application context so the queue does not hold on to whichever context was
            // passed.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return requestQueue;
    }
}
