package com.brameza.xuepay.sdu.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.brameza.xuepay.sdu.utils.PatternUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gesture lock as GestureLoginActivity joins it: drawn pattern, saved bytes, PatternUtils.matches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternViewTest {
    private LockPatternView view;
    private final List<Boolean> results = new ArrayList<>();
    private int cleared;

    @Before
    public void setUp() {
        PrefUtils.init(RuntimeEnvironment.getApplication());
        view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                results.add(PatternUtils.matches(pattern, PrefUtils.getBytes("gesture_password")));
            }

            @Override
            public void onPatternCleared() {
                cleared++;
            }
        });
    }

    /** Draws through the centres of the given dots, each given as row * 3 + column. */
    private void draw(int... dots) {
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 100 * (dots[i] % 3), 50 + 100 * (dots[i] / 3), 0));
        }
        int last = dots[dots.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50 + 100 * (last % 3), 50 + 100 * (last / 3), 0));
    }

    @Test
    public void drawnPatternMatchesOnlyItsSavedOne() {
        // An L: down the left column, then along the bottom row.
        List<LockPatternView.Cell> saved = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(1, 0), LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1));
        PrefUtils.putBytes("gesture_password", PatternUtils.patternToBytes(saved));

        draw(0, 3, 6, 7);
        draw(7, 6, 3, 0);   // same dots, other order
        draw(0, 3, 6);      // a prefix
        draw(0, 6, 7);      // skips over dot 3, which is taken in on the way
        assertEquals(Arrays.asList(true, false, false, true), results);
        assertEquals(3, cleared);
    }

    @Test
    public void nothingSavedMatchesNothing() {
        draw(0, 1, 2);
        assertFalse(results.get(0));
    }
}
