/*
 * Reads strings from a private SharedPreferences file whose name the caller gives; instances made
 * with the same name read the same file.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Null when the key is not stored. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
