/*
 * Walks through the web login. WebLoginActivity loads the school's login page. The test posts the
 * form to that page itself and hands the Location of the answer to the page's WebViewClient, as
 * the WebView would when following the redirect. The app is expected to read the user from that
 * address, fill UserManager and close the page. The session the page issued must then be accepted
 * by the server on the next account call.
 */
package com.brameza.xuepay.sdu.views;

import android.webkit.WebView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {

    /**
     * Started once for the class; it serves the login page, the form answer and the account call.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void theLoginPageLogsTheUserIn() throws Exception {
        // Wait until the config has set a base URL before opening the page, which loads from the
        // school server.
        TestSupport.await(() -> !ApiConfig.getBaseUrl().isEmpty());
        WebLoginActivity page = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        WebView webView = page.findViewById(R.id.webView);

        // the user sends the page's form; the page answers with the app's login address
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header stays readable; setDoOutput makes
        // HttpURLConnection send the form as a POST.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("user=20230001&password=123456".getBytes("UTF-8"));
        String redirect = form.getHeaderField("Location");
        // Passes the redirect target to shouldOverrideUrlLoading, the hook where the app catches
        // its own login address.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

        assertEquals("20230001", UserManager.getInstance().getUserInfo().getUserSno());
        assertEquals("1", UserManager.getInstance().getUserType());
        assertTrue(page.isFinishing());
        // the session the page issued is the server's
        final int[] code = {-1};
        AccountManager.getInstance().loadAccount(new ResultCallback() {
            @Override
            public void onResult(int type, int result, Object data) {
                code[0] = result;
            }
        });
        TestSupport.await(() -> code[0] == 0);
    }
}
