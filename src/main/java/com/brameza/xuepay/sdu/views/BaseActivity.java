/*
 * Common parent for the app's screens. onCreate removes the window title and tints the status bar
 * from the configured view colour. onResume and onPause report to Umeng's MobclickAgent, and small
 * helpers wrap findViewById, class-based launching and AnimUtils. Subclasses must call
 * super.onCreate before setContentView, because requestWindowFeature has to precede adding
 * content.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.AnimUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppConfigManager.getInstance().config != null) {
            ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
            // The tint applies only on API 21 and later, where setStatusBarColor exists, and only
            // when the configured colour string is non-empty. Color.parseColor then reads forms
            // such as #RRGGBB.
            if (viewConfig.getTitle_backgroundcolor().length() != 0 && Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
            }
        }
    }

    public View $(int resourceId) {
        // Ids of zero or below return null without a lookup.
        if (resourceId > 0) {
            return findViewById(resourceId);
        }
        return null;
    }

    protected void onTitleBarButtonClicked(TitleBar.TitleBarButton button) {
    }

    /**
     * Convenience overload, used for example by AuthentCodeActivity to open WebLoginActivity.
     */
    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void startAnim(View view) {
        AnimUtils.playAnim(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paired onResume and onPause calls let the analytics SDK track time spent on each
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
