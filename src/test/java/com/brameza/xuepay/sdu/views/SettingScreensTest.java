/*
 * Checks the small screens reached from the settings and from the ID card check: the gesture
 * switch, logout, the picture source chooser, the about page and two cases of the web page screen.
 * Screens are built directly with the extras they read, and results are fed back by hand. Only the
 * logout test talks to the server over HTTP, fetching the page the web view would load and then
 * asking the server whether the old session still exists.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The small screens the settings and the ID card check open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Redirects are not followed, so a test can read the 302 and its Location header itself.
     */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    @Test
    public void gestureTurnedOnShowsItsRowsOnceAGestureIsCreated() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        // Starting with the gesture off makes the switch click turn it on, which starts gesture
        // creation.
        PrefUtils.putBoolean("gesture_status", false);
        Activity settings = Robolectric.setupActivity(SystemSettingActivity.class);
        settings.findViewById(R.id.sc_gesture).performClick();
        Intent create = shadowOf(settings).peekNextStartedActivity();
        assertEquals(CreateGestureActivity.class.getName(), create.getComponent().getClassName());
        // A RESULT_OK from creation is what stores the gesture as on and reveals the modify row.
        shadowOf(settings).receiveResult(create, Activity.RESULT_OK, null);
        assertTrue(PrefUtils.getBoolean("gesture_status"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_modify_gesture).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        // login returns the session, which later serves as the sourcetype of the account lookup.
        String session = TestSupport.login(new JSONObject().put("user_sno", "20230001"));

        Activity settings = Robolectric.setupActivity(SystemSettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        Activity page = SplashActivityTest.next(settings, WebMessageActivity.class);
        // the page the web view opens ends the session and hands back to the app
        HttpURLConnection logout = open(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(302, logout.getResponseCode());
        assertTrue(logout.getHeaderField("Location").endsWith("/brameza2m/loggedout"));
        // After logout, the account lookup with the old session answers code 2.
        assertTrue(TestSupport.read(open(ApiConfig.getBaseUrl() + "account?sourcetype=" + session)).contains("\"code\":2"));
    }

    /**
     * type is the only extra SelectPicActivity reads here; 105 and 106 lead to different result
     * codes.
     */
    private static Activity selectPic(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SelectPicActivity.class, intent).setup().get();
    }

    @Test
    public void cameraAnswersTheSideToTake() {
        // Built with type 106, take photo finishes at once with result code 108 and starts nothing
        // the test waits on.
        Activity back = selectPic(106);
        back.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(back.isFinishing());
        assertEquals(108, shadowOf(back).getResultCode());
    }

    @Test
    public void albumAnswersThePickedPicture() {
        Activity front = selectPic(105);
        front.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(front).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The album's answer is passed through: the screen finishes with code 109 and the same
        // content URI.
        shadowOf(front).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(front.isFinishing());
        assertEquals(109, shadowOf(front).getResultCode());
        assertEquals(picture, shadowOf(front).getResultIntent().getData());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        Activity about = Robolectric.setupActivity(SettingAboutActivity.class);
        assertEquals("校园卡", ((TextView) about.findViewById(R.id.tv_about_name)).getText().toString());
        assertEquals("版本 V1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void aScannedTextReachesTheScanPageWhole() {
        // The scanned text holds its own "?" and "&", so it only survives if the page encodes it
        // as one query parameter.
        String scan = ApiConfig.getBaseUrl() + "PPage/Scan?from=app";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebMessageActivity.class).putExtra("EXTRA_IS_FROM_CAPTURE", true)
                .putExtra("EXTRA_URL", scan).putExtra("EXTRA_RESULT", "https://shop.example/p?id=7&n=2");
        Activity page = Robolectric.buildActivity(WebMessageActivity.class, intent).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("app", loaded.getQueryParameter("from"));
        // Decoding the result parameter gives back the whole scanned text, with its own parameters
        // intact, while from=app is kept.
        assertEquals("https://shop.example/p?id=7&n=2", loaded.getQueryParameter("result"));
    }

    @Test
    public void aPhotoChosenForAPageStaysOnThatPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebMessageActivity.class).putExtra("url", ApiConfig.getBaseUrl() + "PPage/Feedback");
        Activity page = Robolectric.buildActivity(WebMessageActivity.class, intent).setup().get();
        // Clearing the queue leaves only starts caused by the result below to be seen.
        shadowOf(page).clearNextStartedActivities();
        // An image result for request 100 starts no new screen, so the photo goes to the page
        // already open.
        shadowOf(page).callOnActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
