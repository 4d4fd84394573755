/*
 * A static helper that closes any number of Closeables in order.
 */
package com.brameza.synjonessportsbracelet.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, skipping nulls and ignoring close failures.
 */
public class CloseUtils {

    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // The exception is printed and passed over, so one failing close doesn't stop
                    // the rest.
                    e.printStackTrace();
                }
            }
        }
    }
}
