/*
 * Base class for the manager tests. The server starts once per class, and each test waits until
 * the app start has produced a base URL so requests have a school server to reach. loginUrl builds
 * the login URL around any token, for testing a session the server did not issue, while login gets
 * a real token through TestSupport. Result records the first callback and lets a test wait for it.
 */
package com.brameza.xuepay.sdu.manager;

import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;

import campus.CampusServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** Tests against the stand-in server, once the app has loaded the school's profile. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static CampusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @Before
    public void awaitProfile() throws Exception {
        TestSupport.await(() -> !ApiConfig.getBaseUrl().isEmpty());
    }

    /** What the login page hands over for this session: "...brameza2m?json=" and the user. */
    protected static String loginUrl(String sno, String token) throws Exception {
        JSONObject user = new JSONObject().put("user_sno", sno).put("user_name", "?").put("sourcetype", token);
        return "http://localhost/brameza2m?json=" + URLEncoder.encode(user.toString(), "UTF-8");
    }

    protected static void login(String sno) throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", sno));
    }

    /** The first result a call reports. */
    static class Result implements ResultCallback {
        /**
         * type and code stay at -1 until the first report arrives.
         */
        int type = -1;
        int code = -1;
        Object data;
        private boolean done;

        @Override
        public void onResult(int type, int code, Object data) {
            // Later reports are ignored, so a call that reports more than once leaves its first
            // result in place.
            if (!done) {
                this.type = type;
                this.code = code;
                this.data = data;
                done = true;
            }
        }

        Result await() throws Exception {
            // Fails with a timeout after ten seconds if nothing has been reported.
            TestSupport.await(() -> done);
            return this;
        }
    }
}
