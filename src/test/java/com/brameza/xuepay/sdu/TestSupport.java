/*
 * Shared helpers for the Robolectric tests. One CampusServer per JVM is kept in a static field. A
 * login obtains a real session token from that server and hands it to AccountManager in the same
 * URL form the login page produces. A polling wait drives the main looper so callbacks posted by
 * background requests actually run. login reads the static server, so startServer must have been
 * called first.
 */
package com.brameza.xuepay.sdu;

import android.graphics.Bitmap;
import android.os.Looper;

import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import campus.CampusServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server, started once on a free port, a login through it, and a wait that runs the main looper. */
public class TestSupport {

    private static CampusServer server;

    /** Call from @BeforeClass, so the app's start already finds the server. */
    public static synchronized CampusServer startServer() throws IOException {
        // Port 0 lets the system choose a free port. Later calls return the same instance, so
        // every test class in the JVM shares one server.
        if (server == null) {
            server = CampusServer.start(0);
        }
        return server;
    }

    /** Logs the user in as the login page hands them to the app, with a session the server issued; the session. */
    public static String login(JSONObject user) throws Exception {
        // Waits until the school profile has given a base URL before handing over the login.
        await(() -> !ApiConfig.getBaseUrl().isEmpty());
        // The issued token goes into the sourcetype field of the caller's JSON object, which is
        // changed in place, and the same value is returned below.
        user.put("sourcetype", server.issueToken(user.getString("user_sno")));
        AccountManager.getInstance().handleLoginUrl("http://localhost/brameza2m?json=" + URLEncoder.encode(user.toString(), "UTF-8"));
        return user.getString("sourcetype");
    }

    /** The body of the answer, as text. */
    public static String read(URLConnection connection) throws IOException {
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one token. An empty body makes next() throw NoSuchElementException.
            return body.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition is false, so a condition that already
        // holds returns without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text of the QR code shown. */
    public static String decode(Bitmap code) throws Exception {
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // Pixels are read as ARGB ints row by row with stride w. HybridBinarizer thresholds them,
        // and MultiFormatReader tries each supported format, throwing NotFoundException when no
        // code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
