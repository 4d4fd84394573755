package com.brameza.xuepay.sdu.views.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.brameza.xuepay.sdu.component.AlphabetBar;
import com.brameza.xuepay.sdu.model.FriendModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The alphabet jump as AddressActivity joins AlphabetBar and FriendAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendAdapterTest {

    @Test
    public void letterOfAlphabetBarFindsFirstFriendOfItsSection() throws Exception {
        List<FriendModel> friends = new ArrayList<>();
        for (String name : new String[] {"张三", "9号", "李四", "amy", "刘备", "王五"}) {
            friends.add(new FriendModel(new JSONObject().put("name", name)));
        }
        final FriendAdapter adapter = new FriendAdapter(RuntimeEnvironment.getApplication(), friends);
        List<String> sorted = new ArrayList<>();
        for (FriendModel friend : friends) {
            sorted.add(friend.getName());
        }
        assertEquals(Arrays.asList("amy", "李四", "刘备", "王五", "张三", "9号"), sorted);

        AlphabetBar bar = new AlphabetBar(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 30, 270);
        final List<Integer> positions = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new AlphabetBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                positions.add(adapter.getPositionForSection(s.charAt(0)));
            }
        });
        // 27 letters of 10 px each: L, B, Z, #.
        for (int y : new int[] {115, 15, 255, 265}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
        assertEquals(Arrays.asList(1, -1, 4, 5), positions);
    }
}
