/*
 * Converts lock patterns between lists of cells and the byte form they are saved in, and compares
 * a drawn pattern with saved bytes. Each cell is stored as row * 3 + column, which assumes a 3 x 3
 * grid with values 0 to 8. bytesToPattern reverses this with / and %, so the two conversions
 * round-trip.
 */
package com.brameza.xuepay.sdu.utils;

import com.brameza.xuepay.sdu.views.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture patterns as bytes, the form they are saved in ("gesture_password" in PrefUtils): one
 * byte a dot, row * 3 + column, in the order drawn.
 */
public class PatternUtils {

    public static byte[] patternToBytes(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // E.g. row 1, column 2 is stored as 5.
            bytes[i] = (byte) (cell.row * 3 + cell.column);
        }
        return bytes;
    }

    public static List<LockPatternView.Cell> bytesToPattern(byte[] bytes) {
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (byte b : bytes) {
            // Byte 5 gives row 5 / 3 = 1 and column 5 % 3 = 2, reversing patternToBytes.
            pattern.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        return pattern;
    }

    /** True when the saved bytes hold this very pattern, dot for dot and in order; null matches nothing. */
    public static boolean matches(List<LockPatternView.Cell> pattern, byte[] savedBytes) {
        // List.equals compares in order using Cell's equals, so the same dots drawn in a different
        // order or with a different length do not match.
        return savedBytes != null && bytesToPattern(savedBytes).equals(pattern);
    }
}
