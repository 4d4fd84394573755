/*
 * A wrapper over one private SharedPreferences file, opened in the constructor. MyApplication
 * builds one for the module, which stores its clock JSON sets through it.
 */
package com.brameza.synjonessportsbracelet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * A private preferences file, for the string sets the module keeps.
 */
public class SPUtils {
    private final SharedPreferences sp;

    public SPUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A copy of the stored set, or null if the key was never saved. The copy may be changed and
     * put back; changing the set that SharedPreferences holds would keep put from storing it.
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = sp.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public void put(String key, Set<String> values) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getStringSet already sees the new set.
        sp.edit().putStringSet(key, values).apply();
    }
}
