/*
 * The module's start screen. It shows a four-page ViewPager of FragmentWeekSleepDetialContent
 * pages, each given its page position through its arguments, and opens on the last page. The title
 * bar's right button opens AlamListView, and any other button closes the screen.
 */
package com.brameza.synjonessportsbracelet.module.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.module.base.BaseActivity;
import com.brameza.synjonessportsbracelet.module.device.AlamListView;
import com.brameza.synjonessportsbracelet.module.util.TitleBar;

/**
 * The module's start screen: four weeks of sleep, one page each (three weeks back to this week,
 * which is shown first), and the alarm list behind the title bar's right button.
 */
public class WeekSleepActivity extends BaseActivity {

    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_week_sleep;
    }

    @Override
    protected void initViews() {
        setLeftButtonBack();
        setViewTitle("睡眠");
        setRightBtnVisible();
        setRightButtonImage(R.drawable.ic_alarm);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // FragmentPagerAdapter calls getItem only for a position whose fragment the manager
        // doesn't already hold, so creating a new fragment per call is expected.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The position, 0 to 3, is stored under this key; the page fragment gets no other
                // argument.
                args.putInt("date_key_for_sleep_detail", position);
                Fragment fragment = new FragmentWeekSleepDetialContent();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        // Shows page 3, the last of pages 0 to 3.
        viewPager.setCurrentItem(3);
    }

    @Override
    protected void onTitleBarButtonClick(TitleBar.TitleBarButton buttonAlignment) {
        if (buttonAlignment == TitleBar.TitleBarButton.Right) {
            startActivity(new Intent(this, AlamListView.class));
        } else {
            finish();
        }
    }
}
