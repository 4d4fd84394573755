/*
 * Tests the school's web pages inside the app. Tab fragments, hosted in a bare FragmentActivity,
 * load URLs built from the API base URL and the logged-in user's number. The JSOpenPageInterface
 * bridge, which pages reach as AndroidFunc, takes CipherUtils-encrypted arguments and starts
 * WebBaseActivity, ScanQrcodePayActivity or text to speech. Each test logs in the same user and
 * gets a fresh host, and loaded URLs are fetched again to see what the server answers. Several
 * tests read or change shared singleton state: ApiConfig, AppConfigManager and UserInfoData.host.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameza.synjonessportsbracelet.module.login.UserInfoData;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.utils.CipherUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school's pages in the app's tabs, and the JavaScript bridge they call. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Recreated for every test in login(); the fragments under test are added to its content view.
     */
    private FragmentActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void login() throws Exception {
        // Logs in user 20230001, whose number the page URLs must carry as sno.
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The tab's web view, once the tab shows one. */
    private WebView show(Fragment tab) throws Exception {
        // commitNow adds the fragment synchronously, but the web view can appear later, so wait
        // for it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TestSupport.await(() -> host.findViewById(R.id.webView) != null);
        return host.findViewById(R.id.webView);
    }

    /** The page as the server answers it. */
    private static String page(String url) throws Exception {
        // Fetches the URL directly, showing that the server answers it with the user's own page.
        return TestSupport.read(new URL(url).openConnection());
    }

    @Test
    public void thePersonalTabLoadsTheUsersPage() throws Exception {
        // The tab path is appended to the base URL with sno as the first parameter and others
        // after it.
        WebView web = show(new PersonalFragment(null, "/PPage/User", 3));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(ApiConfig.getBaseUrl() + "/PPage/User?sno=20230001&"));
        assertTrue(page(url).contains("张三"));
    }

    @Test
    public void theMessageTabsOpenOnTheSchoolTabWithTheUsersParameters() throws Exception {
        // The message tabs open on tab=1 with the user's sno.
        MessageFragment tabs = new MessageFragment();
        String url = shadowOf(show(tabs)).getLastLoadedUrl();
        assertTrue(url.startsWith(ApiConfig.getBaseUrl() + "PPage/Notice?tab=1&sno=20230001&"));
        assertTrue(page(url).contains("张三"));

        // shown again, as back from the back stack: the same page
        host.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        // Detach and attach recreate the fragment's view, so the web view is looked up again; it
        // must load the same tab.
        url = shadowOf((WebView) host.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url.startsWith(ApiConfig.getBaseUrl() + "PPage/Notice?tab=1&sno=20230001&"));
    }

    @Test
    public void theMessageTabsLeftBeforeTheirAnswerOrWithNoneStayQuiet() throws Exception {
        MessageFragment tabs = new MessageFragment();
        // Added and removed at once, so the tabs' answer arrives after the view is gone; newsItems
        // being set shows the answer was handled without failing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(tabs).commitNow();
        TestSupport.await(() -> tabs.newsItems != null);

        // a school without message tabs
        AppConfigManager.getInstance().loadConfig("9999920");
        // loadConfig switches the school; wait until the base URL shows it before adding the next
        // fragment.
        TestSupport.await(() -> ApiConfig.getBaseUrl().endsWith("/9999920/"));
        MessageFragment none = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
        TestSupport.await(() -> none.newsItems != null);
        // Runs the posted main-thread work, so any web view the fragment would add is in place;
        // for this school none may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, host.findViewById(R.id.webView));
    }

    @Test
    public void aPageOpensAnotherPageAndThePaymentThroughTheBridge() throws Exception {
        WebView web = show(new PersonalFragment(null, "/PPage/User", 3));
        // The object registered under the name pages call, AndroidFunc.
        JSOpenPageInterface bridge = (JSOpenPageInterface) shadowOf(web).getJavascriptInterface("AndroidFunc");

        // The decrypted value splits on ||: the first part, with its query, is appended to the
        // base URL, its sMenuName gives the title, and the last part, #FF0000, becomes titlecolor;
        // with these fields isPost is true.
        bridge.openPage(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "/PPage/Bill?x=1&sMenuName=账单||1||1||#FF0000"));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebBaseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiConfig.getBaseUrl() + "/PPage/Bill?x=1&sMenuName=账单", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("isPost", false));
        assertEquals("账单", page.getStringExtra("titletext"));
        assertEquals("#FF0000", page.getStringExtra("titlecolor"));

        // openPay splits on |: Q7 becomes QuanID, the rest becomes content, and key is always
        // COUPON here.
        bridge.openPay(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "Q7|满10减2"));
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanQrcodePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("COUPON", pay.getStringExtra("key"));
        assertEquals("Q7", pay.getStringExtra("QuanID"));
        assertEquals("满10减2", pay.getStringExtra("content"));
    }

    @Test
    public void theBraceletGetsTheSchoolServerOnlyFromTheSchoolsOwnLinks() throws Exception {
        // A page opened by GET on the school's own address, to reach its WebViewClient.
        Intent intent = new Intent().putExtra("isPost", false).putExtra("url", ApiConfig.getBaseUrl() + "PPage/User");
        WebView web = Robolectric.buildActivity(WebBaseActivity.class, intent).setup().get().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The base URL without its trailing slash, the form UserInfoData.host must take.
        String school = ApiConfig.getBaseUrl().replaceAll("/$", "");

        // A bracelet link on the school's server sets the host to that server; the same link from
        // another site falls back to the fixed bracelet address.
        client.shouldOverrideUrlLoading(web, school + "/Brameza.sports.bracelet");
        assertEquals(school, UserInfoData.host);
        client.shouldOverrideUrlLoading(web, "http://news.example.com/Brameza.sports.bracelet");
        assertEquals("https://bracelet.campuspay.example:8887", UserInfoData.host);
    }

    @Test
    public void theBridgeOpensWhatAShortValueNamesAndSpeaksEachTextInTurn() throws Exception {
        JSOpenPageInterface bridge = (JSOpenPageInterface) shadowOf(show(new PersonalFragment(null, "/PPage/User", 3))).getJavascriptInterface("AndroidFunc");

        // A path with no sMenuName opens with an empty title.
        bridge.openTitlePage(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "PPage/Bill||1||0||1"));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(ApiConfig.getBaseUrl() + "PPage/Bill", page.getStringExtra("url"));
        assertEquals("", page.getStringExtra("titletext"));
        // openPage with no || fields and openPay with no | part must start nothing.
        bridge.openPage(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "/PPage/Bill"));
        bridge.openPay(CipherUtils.encrypt(CipherUtils.DEFAULT_KEY, "Q7"));
        assertNull(shadowOf(host).getNextStartedActivity());

        // the second text, sent while the first waits for the speech engine, follows it
        bridge.GetVoiceText("余额不足", "0");
        // The speech engine is created on first use; waiting for it makes the second text arrive
        // before initialization is reported.
        TestSupport.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        bridge.GetVoiceText("请充值", "1");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Success is reported by hand; only then are both texts spoken, in the order sent.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestSupport.await(() -> tts.getSpokenTextList().equals(Arrays.asList("余额不足", "请充值")));
    }

    @Test
    public void aPostedPageWithoutAQueryOpensAndResultsComeBackWhole() throws Exception {
        // A posted page whose URL has no query string.
        Intent intent = new Intent().putExtra("isPost", true).putExtra("url", ApiConfig.getBaseUrl() + "PPage/User");
        Activity page = Robolectric.buildActivity(WebBaseActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);

        // a photo the camera hands to a page recreated meanwhile
        shadowOf(page).callOnActivityResult(300, Activity.RESULT_OK, new Intent());

        // The scanner's result comes back with this URL; the loaded page must keep from=app and
        // add result as a single value.
        String scan = ApiConfig.getBaseUrl() + "PPage/Scan?from=app";
        ((JSOpenPageInterface) shadowOf(web).getJavascriptInterface("AndroidFunc")).openScanFunction(scan);
        // Feeds the scanner's result back to the activity the bridge started; the result's own ?
        // and & must survive encoding, so the whole link comes back as one parameter.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "https://shop.example/p?id=7&n=2").putExtra("URL", scan));
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("app", loaded.getQueryParameter("from"));
        assertEquals("https://shop.example/p?id=7&n=2", loaded.getQueryParameter("result"));
    }
}
