/*
 * sign writes timestamp into the caller's map, builds the text from a sorted copy and writes the
 * digest back into the same map, which it also returns.
 */
package com.brameza.xuepay.sdu.utils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request's parameters: adds "timestamp" (seconds) and "sign", the upper-case MD5 hex of
 * all other parameters as key=value joined by "&" in key order.
 */
public class SignUtils {

    public static HashMap<String, String> sign(HashMap<String, String> params) {
        // Added before the text is built, so the timestamp is part of what is signed.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in String order, uppercase before lowercase: {b=2, a=1}
        // gives "a=1&b=2&timestamp=T".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        params.put("sign", md5(text.toString()));
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking with 0xFF keeps negative bytes in 00..FF, so each of the 16 digest bytes
                // becomes two digits, 32 in all.
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wraps the checked exceptions from getInstance and getBytes.
            throw new IllegalStateException(e);
        }
    }
}
