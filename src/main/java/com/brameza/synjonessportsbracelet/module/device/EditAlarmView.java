/*
 * An edit screen that reuses AddAlarmView's pickers and store. initViews fills the pickers from
 * the UserInfoData selection. Both save and delete start from the stored set minus the clock whose
 * index matches mSelectedClocked.
 */
package com.brameza.synjonessportsbracelet.module.device;

import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.api.bean.TimeClock;
import com.brameza.synjonessportsbracelet.module.login.UserInfoData;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Edits the clock chosen in the list (UserInfoData's selected one): saving puts the changed clock
 * in its place, deleting drops it; either way every remaining clock goes to the bracelet.
 */
public class EditAlarmView extends AddAlarmView {

    @Override
    protected int attachLayoutRes() {
        return R.layout.activity_edit_alarm;
    }

    @Override
    protected void initViews() {
        // This runs first so the picker ranges are set. NumberPicker clamps setValue to its range,
        // so the values must be set afterwards. The inherited save button calls the save override
        // below.
        super.initViews();
        setViewTitle("编辑闹钟");
        // A one-time 12 上午 is kept as hour 0.
        npHour.setValue(UserInfoData.mSelectedHour == 0 ? 12 : UserInfoData.mSelectedHour);
        npMin.setValue(UserInfoData.mSelectedMin);
        npSxw.setValue(SXW[1].equals(UserInfoData.mSelectedsxw) ? 1 : 0);
        // Box i reads character 7 - i, the reverse of newClock's order, so the selected code needs
        // all 8 characters.
        for (int i = 0; i < 7; i++) {
            ((CheckBox) llDays.getChildAt(i)).setChecked(UserInfoData.mSelecteddate.charAt(7 - i) == '1');
        }
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store(otherClocks());
            }
        });
    }

    @Override
    void save() {
        // Removing the selected clock first keeps the four-clock limit out of edits. The
        // replacement gets a fresh index from newClock.
        HashSet<String> clocks = otherClocks();
        clocks.add(new Gson().toJson(newClock()));
        store(clocks);
    }

    /** The stored clocks but the selected one. */
    private HashSet<String> otherClocks() {
        HashSet<String> clocks = storedClocks();
        Gson gson = new Gson();
        Iterator<String> it = clocks.iterator();
        while (it.hasNext()) {
            if (gson.fromJson(it.next(), TimeClock.class).getclockindex().equals(UserInfoData.mSelectedClocked)) {
                it.remove();
            }
        }
        return clocks;
    }
}
