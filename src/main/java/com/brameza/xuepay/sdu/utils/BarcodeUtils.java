/*
 * Renders text as QR code or Code 128 bitmaps with zxing. Every public method ends in encode,
 * which asks MultiFormatWriter for a BitMatrix and paints it black on white. Any encoding failure
 * gives null, so callers must check the result before showing it.
 */
package com.brameza.xuepay.sdu.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brameza.xuepay.sdu.model.UserMe;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/** QR codes and bar codes as bitmaps (zxing). */
public class BarcodeUtils {

    /**
     * Requested sizes in pixels; encode sizes the bitmap from the matrix zxing returns.
     */
    private static final int QR_SIZE = 400;
    private static final int BARCODE_WIDTH = 600;
    private static final int BARCODE_HEIGHT = 160;

    /** The payment code as a QR code with a quiet zone of margin modules; null if it cannot be encoded. */
    public static Bitmap createQrCode(String text, int margin) {
        return createCodeBitmap(text, margin);
    }

    /** The user's own code, "user:" and the student number, which the friend scanners look for. */
    public static Bitmap createQrCode(UserMe user) {
        // Margin 0, so this code has no quiet zone beyond what zxing adds to fill the size.
        return createCodeBitmap("user:" + user.getUserSno(), 0);
    }

    /** A QR code of the text with a quiet zone of margin modules; null if it cannot be encoded. */
    public static Bitmap createCodeBitmap(String text, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded in the QR code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The margin is counted in modules, not pixels.
        hints.put(EncodeHintType.MARGIN, margin);
        return encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
    }

    /** The payment code as a Code 128 bar code; null if it cannot be encoded. */
    public static Bitmap createBarcode(String text) {
        // No hints, so Code 128 uses zxing's default margin and character handling.
        return encode(text, BarcodeFormat.CODE_128, BARCODE_WIDTH, BARCODE_HEIGHT, null);
    }

    private static Bitmap encode(String text, BarcodeFormat format, int width, int height,
                                 Map<EncodeHintType, Object> hints) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // One ARGB int per pixel in row-major order: a 400 x 400 QR code fills 160,000 ints, and
        // pixel (x, y) sits at y * w + x.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 stores these int colors as given.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
