package com.brameza.xuepay.sdu;

import android.os.Looper;

import campus.CampusServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server, started once on a free port, and a wait that runs the main looper. */
public class TestSupport {

    private static CampusServer server;

    /** Call from @BeforeClass, so the app's start already finds the server. */
    public static synchronized CampusServer startServer() throws IOException {
        if (server == null) {
            server = CampusServer.start(0);
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
