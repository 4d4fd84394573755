package com.brameza.xuepay.sdu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {

    private final List<String> events = new ArrayList<>();
    private final UpdateManager.UpdateListener listener = new UpdateManager.UpdateListener() {
        public void onUpdateAvailable() { events.add("available"); }
        public void onFinish() { events.add("finish"); }
        public void onProgress(int percent) { events.add("progress " + percent); }
        public void onError(String msg) { events.add("error"); }
    };
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UpdateManager.init(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            byte[] apk = new byte[300000];
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void onlyAHigherVersionCodeThanTheAppsIsAnUpdate() {
        // The manifest's versionCode is 1.
        UpdateManager.getInstance().bindListener(1, listener);
        UpdateManager.getInstance().bindListener(0, listener);
        assertTrue(events.isEmpty());
        UpdateManager.getInstance().bindListener(2, listener);
        assertEquals("[available]", events.toString());
    }

    @Test
    public void downloadReportsProgressThenHandsTheApkToTheInstaller() throws Exception {
        UpdateManager.getInstance().bindListener(2, listener);
        UpdateManager.getInstance().download(url("/app.apk"));
        waitFor("finish");
        assertEquals("progress 100", events.get(events.size() - 2));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void missingApkIsAnError() throws Exception {
        UpdateManager.getInstance().bindListener(2, listener);
        UpdateManager.getInstance().download(url("/none.apk"));
        waitFor("error");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }
}
