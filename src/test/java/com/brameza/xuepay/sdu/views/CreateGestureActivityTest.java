/*
 * Drives CreateGestureActivity with synthetic touches. With gesture_type 0 the pattern is drawn
 * twice and saved under gesture_password only when both drawings match. Type 3 checks a drawing
 * against the saved pattern, and closing cancels without saving. draw turns dot indices into touch
 * points on a 3 by 3 grid. The tests read the prompt text, the finishing state, the result code
 * and the saved bytes.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.utils.PatternUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.views.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateGestureActivityTest {

    private Activity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGestureActivity.class)
                .putExtra("gesture_type", type);
        return Robolectric.buildActivity(CreateGestureActivity.class, intent).setup().get();
    }

    /** Draws through the centres of the given dots, each given as row * 3 + column. */
    private static void draw(Activity activity, int... dots) {
        View view = activity.findViewById(R.id.create_gesture_view);
        // The grid is taken as three equal cells across the shorter side of the view. Dot 5 is row
        // 1, column 2, so it is touched at (2.5 × cell, 1.5 × cell).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // The loop makes one more pass than there are dots: DOWN on the first dot, MOVE on each
        // later one, and a final UP repeating the last dot's point. At least one dot must be
        // given.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * (dot % 3 + 0.5f), cell * (dot / 3 + 0.5f), 0));
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.create_gesture_message)).getText().toString();
    }

    @Test
    public void patternDrawnTwiceAlikeIsSaved() {
        Activity activity = start(0);
        draw(activity, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", message(activity));
        // A second drawing that differs in the last dot is rejected, and nothing is saved.
        draw(activity, 0, 1, 2, 4);
        assertEquals("两次绘制不一致，请重新绘制", message(activity));
        assertNull(PrefUtils.getBytes("gesture_password"));

        draw(activity, 0, 3, 6, 7);
        draw(activity, 0, 3, 6, 7);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved bytes are the dot indices, row * 3 + column, in drawing order.
        assertArrayEquals(new byte[] {0, 3, 6, 7}, PrefUtils.getBytes("gesture_password"));
    }

    @Test
    public void verifyTakesOnlyTheSavedPattern() {
        // Cells (0,0), (1,1) and (2,2) are dots 0, 4 and 8. The drawing 2, 4, 6 is the other
        // diagonal, so it is refused and the screen stays open.
        PrefUtils.putBytes("gesture_password", PatternUtils.patternToBytes(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2))));
        Activity activity = start(3);
        draw(activity, 2, 4, 6);
        assertEquals("手势密码错误，请重新绘制", message(activity));
        assertFalse(activity.isFinishing());
        draw(activity, 0, 4, 8);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void closingCancels() {
        Activity activity = start(1);
        draw(activity, 0, 1, 2);
        // Closing after a partial drawing finishes with RESULT_CANCELED and saves nothing.
        activity.findViewById(R.id.create_gesture_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(PrefUtils.getBytes("gesture_password"));
        shadowOf(Looper.getMainLooper()).idle();  // Butter Knife takes clicks again
    }
}
