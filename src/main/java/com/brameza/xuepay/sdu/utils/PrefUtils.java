/*
 * Static wrappers over one private SharedPreferences file opened by init. Every other method reads
 * the static field, so init must run first. Byte arrays are stored as Base64 strings, and parcels
 * as their marshalled bytes, so both go through the same string getters and setters.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

/**
 * The app's shared preferences. Parcels and byte arrays are stored as Base64 text.
 */
public class PrefUtils {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("xuepay", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // it already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // Returns false when the key is absent.
        return prefs.getBoolean(key, false);
    }

    public static void putBytes(String key, byte[] value) {
        // NO_WRAP keeps the text on one line; getBytes decodes with the same flag.
        putString(key, Base64.encodeToString(value, Base64.NO_WRAP));
    }

    /** Null when nothing is stored under the key. */
    public static byte[] getBytes(String key) {
        String value = getString(key);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    /** Stores the parcel's bytes and recycles it. */
    public static void putParcel(String key, Parcel parcel) {
        putBytes(key, parcel.marshall());
        // The parcel is recycled here, so the caller must not use it afterwards.
        parcel.recycle();
    }

    /** The stored parcel, positioned at its start, or null when nothing is stored. */
    public static Parcel getParcel(String key) {
        byte[] bytes = getBytes(key);
        if (bytes == null) {
            return null;
        }
        // The caller gets a fresh parcel from Parcel.obtain and should recycle it when done.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data; without this reset, reads would
        // start past it.
        parcel.setDataPosition(0);
        return parcel;
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
