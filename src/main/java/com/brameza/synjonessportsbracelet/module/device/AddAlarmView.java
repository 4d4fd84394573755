/*
 * An alarm editor screen. Pickers for hour 1 to 12, minute 0 to 59 and 上午/下午, plus seven day check
 * boxes, feed newClock, which builds a TimeClock. save adds the clock's JSON to the stored set and
 * refuses a fifth clock. store then writes the set to preferences, rebuilds UserInfoData.alarmList
 * from every stored clock and sends that list to the bracelet. Nothing is stored while the
 * bracelet is disconnected. EditAlarmView reuses the pickers, newClock and store.
 */
package com.brameza.synjonessportsbracelet.module.device;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.brameza.synjonessportsbracelet.MyApplication;
import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.api.bean.TimeClock;
import com.brameza.synjonessportsbracelet.module.base.BaseActivity;
import com.brameza.synjonessportsbracelet.module.login.UserInfoData;
import com.brameza.synjonessportsbracelet.module.util.SharkeyUtils;
import com.brameza.synjonessportsbracelet.utils.TimeUtils;
import com.brameza.synjonessportsbracelet.utils.ToastUtils;
import com.brameza.synjonessportsbracelet.utils.Utils;
import com.watchdata.sharkey.sdk.api.comm.bean.AlarmBean;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Adds a clock: 12-hour time, 上午/下午 and the days it repeats on (none: it rings once). It is
 * stored as TimeClock JSON in the user's TIME_CLOCK set, and every stored clock goes to the bracelet.
 */
public class AddAlarmView extends BaseActivity {
    /**
     * Picker value 0 shows 上午 and 1 shows 下午; newClock also uses the same index to add 12 to the
     * hour.
     */
    static final String[] SXW = {"上午", "下午"};

    NumberPicker npHour;
    NumberPicker npMin;
    NumberPicker npSxw;
    /** Seven check boxes, Monday to Sunday. */
    LinearLayout llDays;

    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_add_alarm;
    }

    @Override
    protected void initViews() {
        setLeftButtonBack();
        setViewTitle("添加闹钟");
        npHour = findViewById(R.id.np_hour);
        npHour.setMinValue(1);
        npHour.setMaxValue(12);
        npMin = findViewById(R.id.np_min);
        npMin.setMinValue(0);
        npMin.setMaxValue(59);
        npSxw = findViewById(R.id.np_sxw);
        npSxw.setMinValue(0);
        npSxw.setMaxValue(1);
        npSxw.setDisplayedValues(SXW);
        llDays = findViewById(R.id.ll_days);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        HashSet<String> clocks = storedClocks();
        // The bracelet holds at most four clocks, so when four are stored a new one is refused.
        if (clocks.size() >= 4) {
            ToastUtils.showLongToast("亲，手环最多能存四条闹钟");
            return;
        }
        // The set holds JSON strings, so a byte-identical clock is not added twice.
        clocks.add(new Gson().toJson(newClock()));
        store(clocks);
    }

    HashSet<String> storedClocks() {
        Set<String> clocks = MyApplication.getInstance().getSpUtils().getStringSet(UserInfoData.userId + "TIME_CLOCK");
        // Never returns null: an absent key gives an empty set.
        return clocks == null ? new HashSet<String>() : new HashSet<>(clocks);
    }

    /**
     * The clock as set, switched on. Its index is its next time, "yyyy-MM-dd HH:mm:ss" with the
     * current second, today if still to come, else tomorrow; a one-time 12 上午 keeps hour "0".
     */
    TimeClock newClock() {
        TimeClock clock = new TimeClock();
        StringBuilder date = new StringBuilder("0");
        // Children 6 down to 0 are appended after a leading 0, so Sunday (child 6) becomes
        // character 1 and Monday (child 0) becomes character 7. For example, Monday alone gives
        // 00000001.
        for (int i = 6; i >= 0; i--) {
            date.append(((CheckBox) llDays.getChildAt(i)).isChecked() ? '1' : '0');
        }
        clock.setDate(date.toString());
        clock.setTime_h(Integer.toString(npHour.getValue()));
        clock.setTime_m(Integer.toString(npMin.getValue()));
        clock.setSxw(SXW[npSxw.getValue()]);
        clock.setStatus("1");
        // Converts to the 24-hour hour: 12 上午 gives 0, 12 下午 gives 12 and 7 下午 gives 19.
        int hour = npHour.getValue() % 12 + 12 * npSxw.getValue();
        if (hour == 0 && clock.getDate().equals("00000000")) {
            clock.setTime_h("0");
        }
        String time = String.format(Locale.US, "%02d:%02d:%s", hour, npMin.getValue(), TimeUtils.getNowTimeString("ss"));
        // Zero-padded HH:mm:ss strings compare in time order. At 08:30:15, a 9:00 上午 clock
        // ("09:00:15") is set for today, while 8:30 上午 gives an equal string and falls to
        // tomorrow.
        String day = time.compareTo(TimeUtils.getNowTimeString("HH:mm:ss")) > 0
                ? TimeUtils.getNowTimeString("yyyy-MM-dd")
                : TimeUtils.date2String(TimeUtils.millis2Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd");
        clock.setclockindex(day + " " + time);
        return clock;
    }

    /** Stores the clocks and sends them all to the bracelet; with the bracelet gone, nothing changes. */
    void store(HashSet<String> clocks) {
        SharkeyUtils sharkeyUtils = MyApplication.getInstance().getSharkeyUtils();
        // The connection is checked before writing, so a lost connection leaves preferences and
        // the bracelet as they were and keeps the screen open.
        if (sharkeyUtils.getConnStatus() != 1) {
            ToastUtils.showLongToast("连接已断开,设置无效");
            return;
        }
        MyApplication.getInstance().getSpUtils().put(UserInfoData.userId + "TIME_CLOCK", clocks);
        // The list is rebuilt from the full set, because the bracelet takes the list as a whole.
        UserInfoData.alarmList.clear();
        Gson gson = new Gson();
        for (String json : clocks) {
            TimeClock clock = gson.fromJson(json, TimeClock.class);
            AlarmBean alarm = new AlarmBean();
            // Converts back to 24-hour time: "0" or "12" with 上午 gives 0, and "12" with 下午 gives
            // 12.
            alarm.setHours(Integer.parseInt(clock.getTime_h().trim()) % 12 + (clock.getSxw().equals("上午") ? 0 : 12));
            alarm.setMinutes(Integer.parseInt(clock.getTime_m().trim()));
            alarm.setRepeatMode(Utils.bit2byte(clock.getDate()));
            alarm.setEnabled(Integer.parseInt(clock.getStatus()));
            UserInfoData.alarmList.add(alarm);
        }
        if (!sharkeyUtils.setAlarm(UserInfoData.alarmList)) {
            ToastUtils.showShortToast("设置闹钟失败");
        }
        // This is also reached when the send fails; the clocks stay stored either way.
        finish();
    }
}
