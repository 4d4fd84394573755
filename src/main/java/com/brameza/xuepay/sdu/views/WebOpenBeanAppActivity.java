/*
 * Opens a page described by intent extras in the inherited webView. With a "param" body it POSTs
 * to "baseurl" + "param1"; otherwise it loads "param1" alone. There are two independent title
 * paths. An "isTitle" of "1" uses the inherited title-bar helpers with an optional colour and a
 * language-dependent app name. A "title" and "etitle" pair configures the TitleBar view with a
 * close button. The back key steps through the web history before leaving the activity.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.ToastUtils2;

/**
 * 作用：显示跳转相关页面
 */

public class WebOpenBeanAppActivity extends BaseWebActivity {
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String isTitle = intent.getStringExtra("isTitle");
            String titleColor = intent.getStringExtra("titleColor");
            String appTitle = intent.getStringExtra("appName");
            String eAppTitle = intent.getStringExtra("eAppName");

            // Any other value, including null or empty, skips applyTitle.
            if (isTitle != null && !isTitle.isEmpty()) {
                if (isTitle.equals("1")) {
                    applyTitle(titleColor, appTitle, eAppTitle);
                }
            }

            // All three extras must be present, even on the GET path, which uses only "param1".
            if (intent.hasExtra("param") && intent.hasExtra("param1") && intent.hasExtra("baseurl")) {
                String postData = intent.getStringExtra("param");
                //判断是不是post方式打开
                if (postData != null) {
                    // Always joined with "&"; a "param" of "a=1" posts "a=1&" followed by the
                    // shared parameters.
                    postData += "&" + RequestParams.getUrlParams();
                    webView.postUrl(intent.getStringExtra("baseurl") + intent.getStringExtra("param1"), postData.getBytes());
                } else {
                    webView.loadUrl(intent.getStringExtra("param1"));
                }

            }

            //设置titleBar
            if (intent.hasExtra("title") && intent.hasExtra("etitle")) {
                titleBar = findViewById(R.id.titleBar);

                // A Chinese locale shows "title"; any other locale shows "etitle".
                String title = LanguageHelper.getInstance().isChinese() ? intent.getStringExtra("title") : intent.getStringExtra("etitle");

                titleBar.setVisibility(View.VISIBLE);
                titleBar.setTitle(title);

                titleBar.setDefaultLeftBtnImg();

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


        } else {
            ToastUtils2.show(this, "Wrong parameter");
            finish();
        }
    }

    @Override
    /**
     * 重写keydown，返回键优先回退网页历史
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        // Unlike WebBaseActivity, repeated key events are not filtered, so holding back keeps
        // stepping through the history.
        if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 根据扩展参数显示标题栏，并设置标题颜色和标题
     */
    private void applyTitle(String titleColor, String appTitle, String eAppTitle) {
        //显示标题栏
        setTitleBarVisible(true);

        // A null, empty or whitespace-only colour is skipped, leaving the bar's existing colour.
        if (!(titleColor == null || titleColor.trim().isEmpty())) {
            setTitleBarColor(titleColor);
        }

        //中文环境显示中文标题，否则显示英文标题
        if (LanguageHelper.getInstance().isChinese()) {
            setTitleText(appTitle);
        } else {
            setTitleText(eAppTitle);
        }
    }

}
