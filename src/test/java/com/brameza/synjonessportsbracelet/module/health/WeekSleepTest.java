/*
 * Tests the weekly sleep screen. Records are inserted straight through the greenDAO session,
 * WeekSleepActivity is opened by way of SportBraceletHandler, and each ViewPager page is checked
 * for its week's deep and light totals and its averages once the page's worker has filled them in.
 * Page 3 is the current week, and each lower page is one week earlier.
 */
package com.brameza.synjonessportsbracelet.module.health;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brameza.synjonessportsbracelet.MyApplication;
import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.local.SportBraceletHandler;
import com.brameza.synjonessportsbracelet.module.bean.SQLSleepBean;
import com.brameza.synjonessportsbracelet.module.device.AlamListView;
import com.brameza.synjonessportsbracelet.module.util.TitleBar;
import com.brameza.synjonessportsbracelet.utils.TimeUtils;
import com.brameza.xuepay.sdu.TestSupport;
import com.example.greendaodemo.dao.SQLSleepBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WeekSleepTest {
    private static final long DAY = 86400000L;

    private static Long day(long millis) {
        // Formatting with "yyyy-MM-dd" drops the time of day, so records made at any hour of one
        // calendar day get the same date value.
        return TimeUtils.date2Long(TimeUtils.date2String(new Date(millis), "yyyy-MM-dd"));
    }

    /** Waits for the page's worker to fill it in, then checks deep/light totals and the daily averages. */
    private static void assertPage(WeekSleepActivity week, int page, String... expected) throws Exception {
        Fragment fragment = week.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
        int[] ids = {R.id.tv_sleep_week_deep, R.id.tv_sleep_week_light, R.id.tv_sleep_total_per_day,
                R.id.tv_sleep_deep_per_day, R.id.tv_sleep_light_per_day};
        final TextView first = fragment.getView().findViewById(ids[0]);
        // Only the first field is polled; the other four are read as soon as it matches, so they
        // are assumed to be filled in the same pass.
        TestSupport.await(() -> expected[0].contentEquals(first.getText()));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) fragment.getView().findViewById(ids[i])).getText().toString());
        }
    }

    private static long monday() {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 counts the days since
        // Monday: Wednesday 4 gives 2, Sunday 1 gives 6. The time of day is kept; day() strips it.
        return System.currentTimeMillis() - ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7) * DAY;
    }

    private static WeekSleepActivity open() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // This launches the sleep screen from the host, and its started intent is reused below, so
        // the activity gets the extras that this entry path sets.
        SportBraceletHandler.setOtherAppTokenAndData("tk", "http://h", "http://h/api", "s1", host);
        return Robolectric.buildActivity(WeekSleepActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void weekPagesShowTotalsAndDailyAveragesOfTheirOwnWeek() throws Exception {
        long monday = monday();
        SQLSleepBeanDao dao = MyApplication.getInstance().getDaoSession().getSQLSleepBeanDao();
        // Null ids let SQLite assign the keys. The records placed 7 days after and 8 days before
        // this Monday fall outside both of the weeks that are checked.
        dao.insert(new SQLSleepBean(null, day(monday), 8f, 3f, 5f));
        dao.insert(new SQLSleepBean(null, day(monday + 6 * DAY), 7f, 2f, 5f));
        dao.insert(new SQLSleepBean(null, day(monday + 7 * DAY), 9f, 9f, 0f));
        dao.insert(new SQLSleepBean(null, day(monday - 7 * DAY), 6f, 1f, 5f));
        dao.insert(new SQLSleepBean(null, day(monday - 8 * DAY), 9f, 9f, 0f));

        WeekSleepActivity week = open();
        ViewPager pager = week.findViewById(R.id.view_pager);

        assertEquals(3, pager.getCurrentItem());
        // The current week holds 8/3/5 and 7/2/5, so deep is 3 + 2 = 5 and light is 10. The
        // averages divide by the two records, not by seven, so the total per day is 15 / 2 = 7.50.
        assertPage(week, 3, "5.00", "10.00", "7.50", "2.50", "5.00");
        pager.setCurrentItem(2);
        // Only last Monday's 6/1/5 counts; the record 8 days back is the Sunday of the week before
        // and is left out.
        assertPage(week, 2, "1.00", "5.00", "6.00", "1.00", "5.00");

        ((TitleBar) week.findViewById(R.id.titleBar)).btnRightImage.performClick();
        assertEquals(AlamListView.class.getName(),
                shadowOf(week).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageShownBeforeItIsAttachedLoadsOnceItsViewIsMade() throws Exception {
        // Twenty days before Monday is the Tuesday of the week three weeks back, which is page 0.
        MyApplication.getInstance().getDaoSession().getSQLSleepBeanDao()
                .insert(new SQLSleepBean(null, day(monday() - 20 * DAY), 8f, 3f, 5f));
        WeekSleepActivity week = open();
        ViewPager pager = week.findViewById(R.id.view_pager);
        PagerAdapter adapter = pager.getAdapter();

        // A jump to a page not made yet: the pager marks it shown, and its worker may run, before
        // the page is attached.
        adapter.startUpdate(pager);
        // setPrimaryItem runs before finishUpdate commits the page's fragment, so the page is
        // marked shown while its view may not exist yet; the sleep gives its worker time to run in
        // that state.
        adapter.setPrimaryItem(pager, 0, adapter.instantiateItem(pager, 0));
        Thread.sleep(1000);
        adapter.finishUpdate(pager);
        assertPage(week, 0, "3.00", "5.00", "8.00", "3.00", "5.00");
    }

    @Test
    public void aWeekWithMoreThanSevenRecordsIsShown() throws Exception {
        SQLSleepBeanDao dao = MyApplication.getInstance().getDaoSession().getSQLSleepBeanDao();
        for (int i = 0; i < 8; i++) {
            dao.insert(new SQLSleepBean(null, day(monday()), 3f, 1f, 2f));
        }
        // Eight records on one day give totals of 8 and 16, and the averages divide by the 8
        // records: 24 / 8 = 3.00.
        assertPage(open(), 3, "8.00", "16.00", "3.00", "1.00", "2.00");
    }
}
