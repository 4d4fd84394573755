/*
 * Opens a page from intent extras in the inherited webView. POST sends the URL's query string,
 * plus the shared request parameters, as the body; GET appends those parameters to the URL. A
 * "title" extra turns on a title bar with a close button, taking its text from "titletext" and an
 * optional background colour from "titlecolor". Scan results come back through onActivityResult.
 * They are either posted to a fixed API address with the user's account details, or appended to a
 * given URL. The back key steps through the web history before leaving the activity.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 作用：显示跳转相关页面，支持post和get方式打开
 */

public class WebBaseActivity extends BaseWebActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        //设置titleBar

        if (intent != null) {
            if (intent.hasExtra("title")){

                titleBar = findViewById(R.id.titleBar);
                titleBar.setTitle(intent.getStringExtra("titletext"));

                if (intent.hasExtra("titlecolor")){//动态设置标题背景颜色
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on text it cannot parse.
                    titleBar.setBackgroundColor(Color.parseColor(intent.getStringExtra("titlecolor")));
                }

                titleBar.setDefaultLeftBtnImg();
                titleBar.setVisibility(View.VISIBLE);

                //定义titleBar按钮监听器
                titleBar.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitleBar.TitleBarButton buttonId = (TitleBar.TitleBarButton) v.getTag();
                        if (buttonId == TitleBar.TitleBarButton.Left) {
                            finish();
                        }
                    }
                });
            }

            // Both extras must be present; the boolean value of "isPost" then selects POST or GET.
            if (intent.hasExtra("isPost") && intent.hasExtra("url")) {//判断是否有post数据传递过来

                boolean isPost = intent.getBooleanExtra("isPost", false);
                String url = intent.getStringExtra("url");
                System.out.println(url);

                if (isPost) {
                    //如果为post方式，则拼接参数，使用postUrl方式打开页面
                    if (!url.contains("?")) {
                        url += "?";
                    }
                    String postData = url.substring(url.indexOf("?") + 1);
                    // If "extra_param" is present, the shared parameters are not added, and the
                    // body is exactly the query string. Example: "/p?a=1" posts "a=1&" plus the
                    // parameters to "/p".
                    if (!intent.hasExtra("extra_param")) {
                        if (postData.length() > 0) {
                            postData += "&";
                        }
                        postData += RequestParams.getUrlParams();
                    }
                    url = url.substring(0, url.indexOf("?"));
                    webView.postUrl(url, postData.getBytes());
                } else {//get方式拼接参数打开页面
                    // Example: "/p" becomes "/p?" and "/p?a=1" becomes "/p?a=1&", each followed by
                    // the shared parameters.
                    if (!url.contains("?")) {
                        url += "?";
                    } else {
                        url += "&";
                    }
                    webView.loadUrl(url + RequestParams.getUrlParams());

                }
            }
        } else {
            ToastUtils2.show(this, "Wrong parameter to open a new page");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with exactly one of "URL" or "BID" is used. Results with both or neither
        // are ignored, as is any exception raised while reading them.
        if (resultCode == RESULT_OK) {    //处理扫描结果
            try {
                String returnText = data.getStringExtra("result");
                String url = data.getStringExtra("URL");
                String bid = data.getStringExtra("BID");

                //bid方式
                if (bid != null && url == null) {
                    postResultToBid(returnText, bid);
                } else if (url != null && bid == null) {
                    loadResultUrl(returnText, url);
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 扫一扫二维码，post方式提交结果（bid方式），内容经过两次URL编码
     */
    private void postResultToBid(String returnText, String bid) {
        String scanUrl = ApiConfig.getUrl(64);

        String postData = null;
        try {
            // Encoded twice: "a b" first becomes "a+b", then "a%2Bb", which goes into the content
            // field.
            String content = URLEncoder.encode(URLEncoder.encode(returnText, "UTF-8"), "utf-8");
            postData = "account=" + UserManager.getInstance().getUserInfo().getAccount() + "&sno=" +
                    UserManager.getInstance().getUserInfo().getUserSno() + "&content=" +
                    content + "&language=" + LanguageHelper.getInstance().getLanguage() + "&bid=" + bid;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webView.postUrl(scanUrl, postData.getBytes());
    }

    /**
     * 扫一扫二维码，非post方式，结果拼接在url后打开
     */
    private void loadResultUrl(String returnText, String url) {
        // Uri.encode escapes the text as a single query value; "/p" with text "a&b" gives
        // "/p?result=a%26b".
        url += (url.contains("?") ? "&" : "?") + "result=" + Uri.encode(returnText);
        webView.loadUrl(url);
    }

    @Override
    /**
     * 重写keydown，返回键优先回退网页历史
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        // Only the first key-down of a back press steps back. Repeated events, and any back press
        // with no history left, fall through to the default handling.
        if ((webView.canGoBack())
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

}
