package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.utils.CipherUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school's pages in the app's tabs, and the JavaScript bridge they call. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private FragmentActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void login() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The tab's web view, once the tab shows one. */
    private WebView show(Fragment tab) throws Exception {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TestSupport.await(() -> host.findViewById(R.id.webView) != null);
        return (WebView) host.findViewById(R.id.webView);
    }

    /** The page as the server answers it. */
    private static String page(String url) throws Exception {
        return TestSupport.read(new URL(url).openConnection());
    }

    @Test
    public void thePersonalTabLoadsTheUsersPage() throws Exception {
        WebView web = show(new PersonalFragment(null, "/PPage/User", 3));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(ApiConfig.getBaseUrl() + "/PPage/User?sno=20230001&"));
        assertTrue(page(url).contains("张三"));
    }

    @Test
    public void theMessageTabsOpenOnTheSchoolTabWithTheUsersParameters() throws Exception {
        String url = shadowOf(show(new MessageFragment())).getLastLoadedUrl();
        assertTrue(url.startsWith(ApiConfig.getBaseUrl() + "PPage/Notice?tab=1&sno=20230001&"));
        assertTrue(page(url).contains("张三"));
    }

    @Test
    public void aPageOpensAnotherPageAndThePaymentThroughTheBridge() throws Exception {
        WebView web = show(new PersonalFragment(null, "/PPage/User", 3));
        JSOpenPageInterface bridge = (JSOpenPageInterface) shadowOf(web).getJavascriptInterface("AndroidFunc");

        bridge.openPage(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "/PPage/Bill?x=1&sMenuName=账单||1||1||#FF0000"));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebBaseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiConfig.getBaseUrl() + "/PPage/Bill?x=1&sMenuName=账单", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("isPost", false));
        assertEquals("账单", page.getStringExtra("titletext"));
        assertEquals("#FF0000", page.getStringExtra("titlecolor"));

        bridge.openPay(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "Q7|满10减2"));
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanQrcodePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("COUPON", pay.getStringExtra("key"));
        assertEquals("Q7", pay.getStringExtra("QuanID"));
        assertEquals("满10减2", pay.getStringExtra("content"));
    }
}
