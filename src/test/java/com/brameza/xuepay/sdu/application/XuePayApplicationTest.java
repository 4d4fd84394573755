/*
 * Checks what the application does at start against the shared server: the school profile arrives
 * and sets the API base URL, and the licence check is reported to ApiUrls listeners. It also
 * checks that a saved profile is restored at once by a later init, and that an unknown school id
 * gives a distinct code. The server starts in @BeforeClass so the application start that
 * Robolectric runs for each test finds it. Listener reports are collected into lists and polled
 * with TestSupport.await, which runs the main looper.
 */
package com.brameza.xuepay.sdu.application;

import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.model.SchoolProfileModel;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class XuePayApplicationTest {

    private static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        serverUrl = TestSupport.startServer().getUrl();
    }

    @Test
    public void startLoadsTheSchoolProfileFromTheServer() throws Exception {
        final AppConfigManager manager = AppConfigManager.getInstance();
        TestSupport.await(() -> "9910422".equals(manager.config.getSchoolId()));
        // The base URL is the server URL plus /school/<id>/ with a trailing slash; other tests
        // append page paths straight onto it.
        assertEquals(serverUrl + "/school/9910422/", ApiConfig.getBaseUrl());
        assertEquals("#1E88E5", manager.config.getViewconfig().getTitle_backgroundcolor());
    }

    @Test
    public void licenceIsRefused() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        // Only type-10 reports, the licence result heard through ApiUrls, are collected.
        ApiUrls.addListener(new ResultCallback() {
            @Override
            public void onResult(int type, int code, Object data) {
                if (type == 10) {
                    codes.add(code);
                }
            }
        });
        ApiUrls.init();
        TestSupport.await(() -> !codes.isEmpty());
        // The report is expected to carry code 0 while isAuthorized is false, so the code alone
        // does not tell a granted licence from a refused one.
        assertEquals(Integer.valueOf(0), codes.get(0));
        assertFalse(ApiUrls.isAuthorized());
    }

    @Test
    public void savedProfileIsThereAtOnceOnTheNextStart() throws Exception {
        final AppConfigManager manager = AppConfigManager.getInstance();
        final List<Integer> codes = configCodes();
        // Waits until a successful config load, code 0, has been heard, so the profile for 9910422
        // has been handled before init runs.
        TestSupport.await(() -> codes.contains(0));
        // Clears the in-memory profile so the values asserted next can only come from what init
        // restores synchronously.
        manager.config = new SchoolProfileModel((JSONObject) null);
        // A different school id is passed, yet the assertions expect init to restore the saved
        // 9910422 profile and base URL before any answer for the new id could arrive.
        manager.init("9999920");
        // before the looper runs, no answer can have arrived
        assertEquals("9910422", manager.config.getSchoolId());
        assertEquals(serverUrl + "/school/9910422/", ApiConfig.getBaseUrl());
    }

    @Test
    public void unknownSchoolIsBadData() throws Exception {
        final List<Integer> codes = configCodes();
        AppConfigManager.getInstance().loadConfig("123");
        // Code 1 on a type-6 report is what the test expects for a school id the server does not
        // know.
        TestSupport.await(() -> codes.contains(1));
    }

    /** The codes of the config loads (type 6) that listeners hear from now on. */
    private static List<Integer> configCodes() {
        // Keeps only type-6 reports, in arrival order; the list fills while TestSupport.await runs
        // the main looper.
        final List<Integer> codes = new ArrayList<Integer>();
        AppConfigManager.getInstance().addListener(new ResultCallback() {
            @Override
            public void onResult(int type, int code, Object data) {
                if (type == 6) {
                    codes.add(code);
                }
            }
        });
        return codes;
    }
}
