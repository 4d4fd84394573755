/*
 * Shows the about page: a title bar whose listener closes the screen, the app's name, and a
 * version line built from the localized label, " V" and StringUtils.getAppVersion. For example, a
 * label "Version" and an app version 2.1 give "Version V2.1".
 */
package com.brameza.xuepay.sdu.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.StringUtils;

/** About: the app's name and version. */
public class SettingAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.about_us);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setLeftBtnVisible(true);
        // Whatever click the title bar reports through this listener ends the activity.
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_about_version))
                .setText(getString(R.string.version) + " V" + StringUtils.getAppVersion(this));
    }
}
