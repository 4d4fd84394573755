/*
 * A static binary-string parser for the alarm repeat codes.
 */
package com.brameza.synjonessportsbracelet.utils;

public class Utils {

    /** A string of up to 8 binary digits as one byte, e.g. "00000011" gives 3. */
    public static byte bit2byte(String bits) {
        // "01111111" (every day) gives 127.
        return (byte) Integer.parseInt(bits, 2);
    }
}
