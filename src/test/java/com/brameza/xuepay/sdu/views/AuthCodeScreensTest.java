/*
 * Checks the auth code screens. AuthentCodeActivity shows the server's code as a QR image,
 * WebAuthCodeActivity posts its page with the user's parameters, and the shown code is kept for
 * use without a network. PostingWebView replaces Robolectric's WebView shadow so the posted URL
 * and body can be read back. That post is then replayed against the server with a real HTTP POST,
 * showing the page the server returns carries the same code.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brameza.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthCodeScreensTest.PostingWebView.class)
public class AuthCodeScreensTest {

    /** Keeps what a page posts, which Robolectric's web view does not. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the latest post is kept; both fields stay null until the page posts.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    private static String shownCode() throws Exception {
        // Each call builds a new activity. The image turns visible once a code is ready, and its
        // bitmap is then decoded.
        final ImageView image = Robolectric.setupActivity(AuthentCodeActivity.class).findViewById(R.id.img_authcode);
        TestSupport.await(() -> image.getVisibility() == View.VISIBLE);
        return TestSupport.decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void theServersAuthCodeIsShownOnItsPageAndKeptForOffline() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        String code = shownCode();
        // The server's code begins with the student number.
        assertTrue(code.startsWith("20230001"));

        // the auth code page is posted with the user's parameters, and shows that code
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAuthCodeActivity.class)
                .putExtra("isPost", true).putExtra("url", "ppage/myaccount?cutpage=1");
        Activity page = Robolectric.buildActivity(WebAuthCodeActivity.class, intent).setup().get();
        PostingWebView web = Shadow.extract(((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView());
        assertEquals(ApiConfig.getBaseUrl() + "ppage/myaccount", web.postedUrl);
        // Replays the captured body against the server to get the page it would render.
        HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(web.postedData);
        String html = TestSupport.read(post);
        assertTrue(html.contains(code));
        assertTrue(html.contains("AndroidFunc.cutPage"));

        // With no active network, the next activity is offline, so the same code can only come
        // from what was kept.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(code, shownCode());
    }

    @Test
    public void anAuthCodeAddressWithoutAQueryIsPostedWithTheUsersParameters() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAuthCodeActivity.class)
                .putExtra("isPost", true).putExtra("url", "ppage/myaccount");
        Activity page = Robolectric.buildActivity(WebAuthCodeActivity.class, intent).setup().get();
        PostingWebView web = Shadow.extract(((PullToRefreshWebView) page.findViewById(R.id.pull_refresh_webview)).getRefreshableView());
        assertEquals(ApiConfig.getBaseUrl() + "ppage/myaccount", web.postedUrl);
        // The posted form starts with sno= and the student number, so the user's parameters are
        // added even when the address has no query.
        assertTrue(new String(web.postedData).startsWith("sno=20230001&"));
    }
}
