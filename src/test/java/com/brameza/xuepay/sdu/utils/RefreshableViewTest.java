package com.brameza.xuepay.sdu.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshableViewTest {
    private RefreshableView view;
    private int refreshes;

    @Before
    public void setUp() {
        view = new RefreshableView(RuntimeEnvironment.getApplication());
        view.addView(new TextView(view.getContext()));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView refreshed) {
                refreshes++;
            }
        });
    }

    private void pull(float distance) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void pullPastHeaderCallsListenerOnce() {
        pull(60);           // half of it shows, less than the 60 px header
        assertEquals(0, refreshes);
        pull(400);
        assertEquals(1, refreshes);
        pull(400);          // still refreshing
        assertEquals(1, refreshes);
        view.finishRefreshing();
        view.setRefreshEnabled(false);
        pull(400);
        assertEquals(1, refreshes);
        view.setRefreshEnabled(true);
        pull(400);
        assertEquals(2, refreshes);
    }
}
