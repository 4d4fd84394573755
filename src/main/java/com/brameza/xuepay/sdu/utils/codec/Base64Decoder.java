/*
 * Decodes Base64 with the DEFAULT flag; invalid text makes Base64.decode throw
 * IllegalArgumentException.
 */
package com.brameza.xuepay.sdu.utils.codec;

import android.util.Base64;

/** Decodes the Base64 text the app keeps images in (e.g. the avatar under pref "AvaUrl"). */
public class Base64Decoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
