/*
 * Tests the bracelet alarm list and its add and edit screens. Alarms are kept as a set of
 * Gson-serialised TimeClock strings under a key prefixed with the user id. Each test seeds that
 * set with store, opens AlamListView and drives rows, switches or the title-bar button. It then
 * reads back the rendered row texts, the stored set, the list sent to the bracelet in
 * UserInfoData.alarmList, or the latest toast.
 */
package com.brameza.synjonessportsbracelet.module.device;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brameza.synjonessportsbracelet.MyApplication;
import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.api.bean.TimeClock;
import com.brameza.synjonessportsbracelet.module.login.UserInfoData;
import com.brameza.synjonessportsbracelet.module.util.SharkeyUtils;
import com.brameza.synjonessportsbracelet.module.util.TitleBar;
import com.brameza.synjonessportsbracelet.utils.TimeUtils;
import com.brameza.synjonessportsbracelet.widget.switchbutton.SwitchButton;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AlarmListTest {

    @Before
    public void setUp() {
        // The storage key starts with the user id, so this must match the "u1" prefix hard-coded
        // in store and stored.
        UserInfoData.userId = "u1";
    }

    /**
     * Gson serialises equal field values the same way, so clocks built here compare equal as
     * strings, and the tests can check the stored set by string equality.
     */
    private static String clock(String h, String m, String sxw, String date, String status, String index) {
        TimeClock clock = new TimeClock();
        clock.setTime_h(h);
        clock.setTime_m(m);
        clock.setSxw(sxw);
        clock.setDate(date);
        clock.setStatus(status);
        clock.setclockindex(index);
        return new Gson().toJson(clock);
    }

    private static void store(String... clocks) {
        // A HashSet keeps no order, so any order seen in the list comes from the screen itself,
        // not from storage.
        MyApplication.getInstance().getSpUtils().put("u1TIME_CLOCK", new HashSet<>(Arrays.asList(clocks)));
    }

    private static Set<String> stored() {
        return MyApplication.getInstance().getSpUtils().getStringSet("u1TIME_CLOCK");
    }

    private static View row(AlamListView list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        // Asks the adapter for a fresh row view, so a row can be read whether or not the ListView
        // has laid it out.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStoredClocksInOrderWithDayNames() {
        // As the expected labels show, each date digit marks a repeat day with the rightmost digit
        // as Monday: 00000101 is Monday and Wednesday, 00011111 the five workdays, 01111111 every
        // day, and 00000000 a one-time clock.
        store(clock("3", "0", "下午", "00000101", "1", "2030-01-01 15:00:00"),
                clock("12", "30", "下午", "01111111", "1", "2030-01-01 12:30:00"),
                clock("10", "15", "上午", "00000000", "1", "2000-01-01 10:15:00"),
                clock("9", "5", "上午", "00011111", "1", "2030-01-01 09:05:00"));
        AlamListView list = Robolectric.setupActivity(AlamListView.class);

        // Rows are ordered by time of day with AM before PM, even though the 10:15 clock's index
        // carries an older date and the set itself has no order.
        String[][] expected = {{"9:05", "工作日"}, {"10:15", "只响一次"}, {"12:30", "每天"}, {"3:00", "  周一  周三"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(list, i), R.id.time_tv));
            assertEquals(expected[i][1], text(row(list, i), R.id.date_tv));
        }
        // the one-time clock is past
        assertFalse(((SwitchButton) row(list, 1).findViewById(R.id.sb)).isChecked());

        ((TitleBar) list.findViewById(R.id.titleBar)).btnRightImage.performClick();
        // With four clocks already stored, the add button starts no activity, and the toast states
        // that the bracelet holds at most four alarms.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("亲，手环最多能存四条闹钟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningOneOffStoresIt() {
        store(clock("7", "5", "上午", "00000011", "1", "2030-01-01 07:05:00"),
                clock("8", "0", "下午", "01111111", "1", "2030-01-01 20:00:00"));
        AlamListView list = Robolectric.setupActivity(AlamListView.class);

        ((SwitchButton) row(list, 0).findViewById(R.id.sb)).setChecked(false);

        // Only the toggled clock's status changes, from "1" to "0"; the other clock is stored
        // unchanged.
        assertEquals(new HashSet<>(Arrays.asList(clock("7", "5", "上午", "00000011", "0", "2030-01-01 07:05:00"),
                clock("8", "0", "下午", "01111111", "1", "2030-01-01 20:00:00"))), stored());
    }

    @Test
    public void switchingOneSendsAPastOneTimeClockOff() {
        store(clock("10", "15", "上午", "00000000", "1", "2000-01-01 10:15:00"),
                clock("8", "0", "下午", "01111111", "1", "2030-01-01 20:00:00"));
        AlamListView list = Robolectric.setupActivity(AlamListView.class);

        ((SwitchButton) row(list, 1).findViewById(R.id.sb)).setChecked(false);

        // Toggling any row sends the whole list again; the past one-time 10:15 AM clock goes out
        // with enabled 0, although its stored status is still "1".
        String sent = new Gson().toJson(UserInfoData.alarmList);
        assertTrue(sent, sent.contains("{\"hours\":10,\"minutes\":15,\"repeatMode\":0,\"enabled\":0}"));
    }

    @Test
    public void disconnectedBraceletTurnsTheSwitchBackAndStoresNothing() {
        store(clock("7", "5", "上午", "00000011", "1", "2030-01-01 07:05:00"));
        AlamListView list = Robolectric.setupActivity(AlamListView.class);
        // This stub reporting status 0 is what makes the bracelet count as disconnected in this
        // test.
        list.sharkeyUtils = new SharkeyUtils() {
            @Override
            public int getConnStatus() {
                return 0;
            }
        };
        // Taken after setup, so the comparison below sees only what the toggle did.
        Set<String> before = stored();

        SwitchButton switchButton = row(list, 0).findViewById(R.id.sb);
        switchButton.setChecked(false);

        assertTrue(switchButton.isChecked());
        assertEquals(before, stored());
        assertEquals("连接已断开,设置无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAClockEditingAndDeletingIt() {
        ActivityController<AlamListView> controller = Robolectric.buildActivity(AlamListView.class).setup();
        AlamListView list = controller.get();
        ((TitleBar) list.findViewById(R.id.titleBar)).btnRightImage.performClick();
        AddAlarmView add = Robolectric.buildActivity(AddAlarmView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Hour 7 and minute 5, with checkboxes 0 and 1 ticked, give the row "7:05" with Monday and
        // Tuesday, so the checkboxes run from Monday.
        add.npHour.setValue(7);
        add.npMin.setValue(5);
        ((CheckBox) add.llDays.getChildAt(0)).setChecked(true);
        ((CheckBox) add.llDays.getChildAt(1)).setChecked(true);
        add.findViewById(R.id.btn_save).performClick();

        assertTrue(add.isFinishing());
        // Pausing and resuming the list is what makes it show the saved clock; the checks below
        // depend on that reload.
        controller.pause().resume();
        assertEquals("7:05", text(row(list, 0), R.id.time_tv));
        assertEquals("  周一  周二", text(row(list, 0), R.id.date_tv));

        row(list, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        EditAlarmView editView = Robolectric.buildActivity(EditAlarmView.class, edit).setup().get();
        assertEquals(7, editView.npHour.getValue());
        assertTrue(((CheckBox) editView.llDays.getChildAt(1)).isChecked());
        // Picker value 1 selects the PM half, which the row then shows as 下午.
        editView.npSxw.setValue(1);
        editView.findViewById(R.id.btn_save).performClick();

        controller.pause().resume();
        assertEquals("下午", text(row(list, 0), R.id.sxw_tv));
        // Still one entry, so saving an edit replaces the clock instead of adding a second.
        assertEquals(1, stored().size());

        row(list, 0).performClick();
        editView = Robolectric.buildActivity(EditAlarmView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        editView.findViewById(R.id.btn_delete).performClick();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aOneTimeClockAtTwelveAmIsKeptAsHourZeroAtItsNextTime() {
        // No day box is ticked, so the clock is one-time; 12 in the default AM half is midnight,
        // stored as hour "0".
        AddAlarmView add = Robolectric.setupActivity(AddAlarmView.class);
        add.npHour.setValue(12);
        add.npMin.setValue(0);
        add.findViewById(R.id.btn_save).performClick();

        TimeClock clock = new Gson().fromJson(stored().iterator().next(), TimeClock.class);
        assertEquals("00000000", clock.getDate());
        assertEquals("0", clock.getTime_h());
        String tomorrow = TimeUtils.date2String(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd");
        // Midnight today has already passed, so the index moves to tomorrow at 00:00; only the
        // first 16 characters are compared, which leaves out the seconds.
        assertEquals(tomorrow + " 00:00", clock.getclockindex().substring(0, 16));
    }
}
