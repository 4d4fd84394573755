/*
 * Exposes Java methods to JavaScript in a WebView so pages can open new web screens, start payment
 * and scanning screens, launch other apps, copy text, store values and speak text aloud. Several
 * entry points take an encrypted argument that CipherUtils.decrypt turns into fields split on
 * "||", "|" or "&". Speech requests are queued in listStrToSpeak and handled on mHandler's thread,
 * where startVoiceBroadcast plays one phrase at a time and onEnd pulls the next. The same handler
 * takes a delayed message from cutPage to save a screenshot of the attached WebView, which only
 * the two-argument constructor supplies.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.utils.CipherUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class JSOpenPageInterface implements SynthesizerPlayerListener {
    private Activity                  context;
    /**
     * Created lazily by the first startVoiceBroadcast call and reused for every later phrase.
     */
    private SynthesizerPlayer         player   = null;
    /**
     * Queue of phrases not yet played; index 0 plays next.
     */
    private List<String>              listStrToSpeak;
    private static final String       APPID    = "appid=YOUR_IFLYTEK_APP_ID";
    // 是否拨放中
    private boolean                   isBroadcasting = false;

    /**
     * Prefix put in front of every key that saveValues and readValues use, so page keys are stored
     * under names starting with it.
     */
    private String TEM_VAL = "tem_web_value";

    // JS访问本地JAVA方法的指针
    public static final String FUNC_PTR = "AndroidFunc";
    private WebView webView;

    /**
     * Without a WebView, cutPage shows an error toast instead of capturing.
     */
    public JSOpenPageInterface(Activity context) {
        this.context = context;
        listStrToSpeak = new ArrayList<>();
    }

    public JSOpenPageInterface(Activity context, WebView webView) {
        this.context = context;
        this.webView = webView;
        listStrToSpeak = new ArrayList<>();
    }

    /**
     * 语音播报与截屏页面
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 replaces the queue with one phrase and starts playback at once; message 1
            // appends a phrase and starts playback only if nothing is playing. Example:
            // GetVoiceText("a","0") then GetVoiceText("b","1") plays a, the second start returns
            // because isBroadcasting is true, and onEnd after a then plays b.
            switch (msg.what) {
                // 语音处理 1
                case 0:
                    listStrToSpeak.clear();
                    listStrToSpeak.add((String) msg.obj);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = "0";
                    mHandler.sendMessage(message);
                    break;
                // 语音处理 2
                case 1:
                    listStrToSpeak.add((String) msg.obj);
                    Message message1 = new Message();
                    message1.what = 2;
                    message1.obj = "1";
                    mHandler.sendMessage(message1);
                    break;
                // 语音处理 3
                case 2:
                    // Obj "0" forces a start even mid-phrase, while "1" defers to the phrase
                    // already playing.
                    if (msg.obj.equals("0"))
                        startVoiceBroadcast(true);
                    else if (msg.obj.equals("1"))
                        startVoiceBroadcast(false);
                    break;
                case 3:
                    // 截屏部分
                    if (webView == null) {
                        ToastUtils2.show(context, R.string.err_unauthed);
                        return;
                    }

                    // The drawing cache is enabled and built so getDrawingCache returns the
                    // current rendering of the page; a null bitmap is only logged.
                    webView.setDrawingCacheEnabled(true);
                    webView.buildDrawingCache();
                    Bitmap bitmap = webView.getDrawingCache();
                    if (bitmap != null) {
                        System.out.println("bitmapgot!");
                        try {
                            FileOutputStream fos = new FileOutputStream("/sdcard/pagesave.png");
                            // Written as PNG to a fixed path, replacing any earlier capture; write
                            // errors are only logged.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            System.out.println("file: " + "/sdcard/pagesave.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("bitmapis NULL!");
                    }
                    break;
            }
        }
    };

    /*******************
     * 指定URL H5 新页面直接打开 * Param：URL跳转的地址
     ********************/
    @JavascriptInterface
    public void openPage(String param) {
        // A decryption failure leaves event empty. That splits to a single empty URL with no
        // isPost, so no screen opens.
        String event = "";
        try {
            event = CipherUtils.decrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fields are separated by "||", which is swapped for ★ first because split takes a regex
        // in which | has a meaning. Order: relative URL, isPost (0 or 1), show-title flag, title
        // colour ("0" means none).
        String[] params = event.replace("||", "★").split("★");
        String url = params[0];
        String isPost = params.length > 1 ? params[1] : null;
        Intent intent = new Intent(context, WebBaseActivity.class);
        if (url != null && isPost != null) {
            // The title is the text after the last "&sMenuName=" (11 characters), cut at the next
            // "&". Example: "list.aspx?id=5&sMenuName=Card&t=1||1||1||0" gives title "Card",
            // isPost true, title "1" with titletext "Card", no titlecolor, and url set to the base
            // URL plus the first field.
            String title = url.contains("&sMenuName=") ? url.substring(url.lastIndexOf("&sMenuName=") + 11, url.length()) : "";
            if(title.contains("&")){
                title = title.substring(0, title.indexOf("&"));
            }
            // An isPost other than 0 or 1 adds no isPost extra, but the page still opens.
            if (isPost.equals("0"))
                intent.putExtra("isPost", false);
            else if (isPost.equals("1"))
                intent.putExtra("isPost", true);

            if (params.length >= 3 && params[2] != null && params[2].equals("1")) {
                intent.putExtra("title", "1");
                intent.putExtra("titletext", title);
            }
            if (params.length >= 4 && params[3] != null && !params[3].equals("0"))
                intent.putExtra("titlecolor", params[3]);
            intent.putExtra("url", ApiConfig.getBaseUrl() + url);
            context.startActivity(intent);
        }
    }

    /*******************
     * 可动态选择标题
     ********************/
    @JavascriptInterface
    public void openTitlePage(String param) {
        String event = "";
        try {
            event = CipherUtils.decrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same "||" format as openPage, with fields URL, isPost, title flag, base-URL
        // flag, title colour and title text. A trailing separator gets a "*" so the empty last
        // field survives split, which drops trailing empty strings; a "*" in the title slot then
        // means no title text.
        String tempEvent = event.replace("||", "★");
        if (tempEvent.endsWith("★"))
            tempEvent += "*";
        String[] params = tempEvent.split("★");
        String url = params[0];
        String isPost = params.length > 1 ? params[1] : null;
        Intent intent = new Intent(context, WebBaseActivity.class);
        if (url != null && isPost != null) {
            if (isPost.equals("0"))
                intent.putExtra("isPost", false);
            else if (isPost.equals("1"))
                intent.putExtra("isPost", true);

            // Field 3 equal to "1" makes the URL relative to the base URL; otherwise it is used as
            // given.
            if (params.length >= 4 && params[3] != null && params[3].equals("1"))
                intent.putExtra("url", ApiConfig.getBaseUrl() + url);
            else
                intent.putExtra("url", url);

            if (params.length >= 3 && params[2] != null && params[2].equals("1"))
                intent.putExtra("title", "0");
            if (params.length >= 5 && params[4] != null && !params[4].equals("0"))
                intent.putExtra("titlecolor", params[4]);
            // Example: "u||0||1||0||0||" becomes u, 0, 1, 0, 0, "*", giving isPost false, title
            // "0", url "u" as given, no titlecolor and an empty titletext.
            if (params.length < 6 || params[5].equals("*"))
                intent.putExtra("titletext", "");
            else
                intent.putExtra("titletext", params[5]);
            intent.putExtra("extra_param", "0");
            context.startActivity(intent);
        }
    }

    /*******************
     * 延时截取页面
     *******************/
    @JavascriptInterface
    public void cutPage(String param) {
        // The capture runs one second later on mHandler; param is not used.
        mHandler.sendEmptyMessageDelayed(3, 1000);
    }

    /*******************
     * 语音播报接口 * Param：代表TTS的文本，first :  0代表一般的播放内容、1代表连续播放,
     ********************/
    @JavascriptInterface
    public void GetVoiceText(String param, String first) {
        final String phrase = param;
        // Continuous text (first equal to "1") is posted directly as message 1; anything else,
        // null included, is posted from a new thread as message 0. Either way the handler, not the
        // calling bridge thread, touches the queue and the player.
        if (first != null && first.equals("1")) {
            Message message1 = new Message();
            message1.what = 1;
            message1.obj = param;
            mHandler.sendMessage(message1);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = phrase;
                    mHandler.sendMessage(message);
                }
            }).start();
        }
    }

    @JavascriptInterface
    public void refreshServiceCenter() {
        // Only stores the flag "1" on AccountManager; nothing is reloaded here.
        AccountManager.getInstance().setRefreshFlag("1");
    }

    /**
     * 启动语音播报
     *
     * @param isFirst 是否第一次启动
     */
    private void startVoiceBroadcast(boolean isFirst) {
        // A continuation call yields to a phrase already playing, and onEnd calls again once
        // isBroadcasting is cleared. A first call skips this check and plays the next phrase
        // regardless.
        if (!isFirst && isBroadcasting) {
            return;
        }
        if (player == null) {
            player = SynthesizerPlayer.createSynthesizerPlayer(context, APPID);
            player.setVoiceName("vivixiaoqi");
        }
        // An empty queue does nothing and leaves isBroadcasting unchanged, so the chain stops once
        // onEnd finds no phrase left.
        if (listStrToSpeak.size() != 0) {
            String phrase = listStrToSpeak.get(0);
            listStrToSpeak.remove(0);
            // 开始播放
            isBroadcasting = true;
            // This object receives the player's callbacks, so onEnd continues through the queue.
            player.playText(phrase, "ent=vivi21,bft=5", JSOpenPageInterface.this);
        }
    }

    @Override
    public void onPlayBegin() {
    }

    @Override
    public void onBufferPercent(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onPlayPaused() {
    }

    @Override
    public void onPlayResumed() {
    }

    @Override
    public void onPlayPercent(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onEnd(SpeechError speechError) {
        // onEnd arrives for finished and failed phrases alike. Clearing the flag before calling
        // startVoiceBroadcast(false) lets the next queued phrase play, forming the chain that
        // empties the queue.
        isBroadcasting = false;
        startVoiceBroadcast(false);
    }

    public void clearAudio() {
        // Drops pending phrases only; a phrase already playing runs to its end, after which onEnd
        // finds the queue empty.
        if (listStrToSpeak != null) {
            listStrToSpeak.clear();
        }
    }

    @JavascriptInterface
    /*******************
     * Param：复制的内容
     ********************/
    public void Common(String param) {
        if (StringUtils.isEmpty(param)) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the older android.content.ClipboardManager.setText, replacing the current clipboard
        // text.
        clipboard.setText(param);
    }

    @JavascriptInterface
    public void saveValues(String key, String value) {
        // Stores value under the prefixed key; readValues must be given the same unprefixed key.
        PrefUtils.putString(TEM_VAL + key, value);
    }

    @JavascriptInterface
    public String readValues(String key) {
        // A missing key returns "" instead of null, so the page always gets a string.
        if (PrefUtils.contains(TEM_VAL + key))
            return PrefUtils.getString(TEM_VAL + key);
        return "";
    }

    /*******************
     * 学号号回传到app存储在本地
     * @param account 校园卡号
     ********************/
    @JavascriptInterface
    public void giveAccount(String account) {
        // Needs a user info object to be present, since getUserInfo is dereferenced directly; the
        // account is updated before AccountManager refreshes.
        UserManager.getInstance().getUserInfo().updateAccount(account);
        AccountManager.getInstance().refresh();
    }

    /*******************
     * 打开支付页面
     * @param param 加密的券ID与内容，以|分隔
     ********************/
    @JavascriptInterface
    public void openPay(String param) {
        String event = "";
        try {
            event = CipherUtils.decrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decrypted text is split on a literal "|", escaped because split takes a regex. Example:
        // "Q1|text" opens the coupon payment screen with QuanID "Q1" and content "text". Fewer
        // than two parts, as after a failed decryption, does nothing, and extra parts are ignored.
        String[] parts = event.split("\\|");
        if (parts.length < 2)
            return;
        Intent intent = new Intent();
        intent.setClass(context, ScanQrcodePayActivity.class);
        intent.putExtra("key", "COUPON");
        intent.putExtra("QuanID", parts[0]);
        intent.putExtra("content", parts[1]);
        context.startActivity(intent);
    }

    /*******************
     * 商家号获取绑定
     * @param url 跳转URL
     ********************/
    @JavascriptInterface
    public void openScanFunction(String url) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TYPE", "URL");
        // Both scan entry points use request code 100 and report to the hosting activity's
        // onActivityResult; TYPE tells CaptureActivity whether URL or BID holds the data.
        context.startActivityForResult(intent, 100);
    }

    /************************
     * 二维码扫描
     *@param bid 商家号
     ********************/
    @JavascriptInterface
    public void OpenScan(String bid) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        intent.putExtra("BID", bid);
        intent.putExtra("TYPE", "BID");
        context.startActivityForResult(intent, 100);
    }

    /*******************
     * 在系统浏览器中打开页面
     * @param param UnionUrl参数
     ********************/
    @JavascriptInterface
    public void openWeixin(String param) {
        // param is appended straight after the base URL and followed by "&sourcetype=", so it is
        // expected to carry its own query string.
        String unionUrl = ApiConfig.getBaseUrl() + param + "&sourcetype=" + UserManager.getInstance().getSourceType();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(unionUrl));
        // A chooser is shown so the user picks which browser opens the link.
        context.startActivity(Intent.createChooser(intent, "请选择系统浏览器"));
    }

    /*******************
     * 调用合作机构接口
     * @param param 加密的指令，格式为 OpenOtherApp&应用地址&备用地址
     ********************/
    @JavascriptInterface
    public void SynObject(String param) {
        // Decrypted commands are split on "&". Only OpenOtherApp is handled and other commands are
        // ignored. Decryption errors and missing fields inside openOtherApp are caught and logged
        // here.
        try {
            String event = CipherUtils.decrypt(param);
            String[] messages = event.split("&");
            if (messages[0].equals("OpenOtherApp"))
                openOtherApp(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 打开合作机构APP */
    private void openOtherApp(String[] messages) {
        // messages[1] is the app link and messages[2] the fallback, so the command needs at least
        // three fields.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        String appUrl = messages[1];
        String fallbackUrl = messages[2];
        // The app link is used when some installed activity handles it; otherwise a non-empty
        // fallback link is opened, and with neither a failure toast appears.
        if (isAvailable(appUrl)) {
            intent.setData(Uri.parse(appUrl));
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(fallbackUrl)) {
            intent.setData(Uri.parse(fallbackUrl));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks PackageManager for activities that match an ACTION_VIEW intent for the URL; any match
     * counts as available.
     */
    private boolean isAvailable(String url) {
        PackageManager manager = context.getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List list = manager.queryIntentActivities(action, 0);
        return !list.isEmpty();
    }
}
