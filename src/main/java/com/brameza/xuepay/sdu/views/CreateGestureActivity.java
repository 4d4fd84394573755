/*
 * Each drawn pattern arrives through the LockPatternView listener and goes to onPattern, whose
 * branch depends on gesture_type and on whether a first drawing is held. Types other than 3 share
 * the two-drawing flow, and PrefUtils stores the result as bytes from PatternUtils. The result
 * code is set before every finish.
 */
package com.brameza.xuepay.sdu.views;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.utils.PatternUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.widget.LockPatternView;

import java.util.List;

/**
 * Records the gesture pattern: drawn twice alike, it is saved as "gesture_password" and the screen
 * returns RESULT_OK; closing returns RESULT_CANCELED. "gesture_type" 0 sets the lock up, 1 sets a
 * new pattern once the old one was confirmed, 3 checks a drawing against the saved pattern.
 */
public class CreateGestureActivity extends BaseActivity {

    @BindView(R.id.create_gesture_title)
    TextView titleText;

    @BindView(R.id.create_gesture_message)
    TextView messageText;

    @BindView(R.id.create_gesture_view)
    LockPatternView lockPatternView;

    /**
     * Read from the starting intent's "gesture_type" extra; 0 when absent.
     */
    private int gestureType;

    /** The first drawing, waiting for the second; null before it. */
    private List<LockPatternView.Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);
        ButterKnife.bind(this);
        gestureType = getIntent().getIntExtra("gesture_type", 0);
        // 3 shows the verify title, 1 the modify-confirm title, and any other value the plain
        // gesture password title.
        titleText.setText(gestureType == 3 ? R.string.verify_gesture
                : gestureType == 1 ? R.string.setting_modify_gesture_confirm : R.string.gesture_password);
        messageText.setText(R.string.gesture_default);
        lockPatternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPattern(pattern);
            }

            // Nothing happens when the drawing is cleared; the messages are set in onPattern.
            @Override
            public void onPatternCleared() {
            }
        });
    }

    @OnClick(R.id.create_gesture_close)
    void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onPattern(List<LockPatternView.Cell> pattern) {
        // Checking: a wrong drawing only shows the error, so the user can try again, with no count
        // kept here.
        if (gestureType == 3) {
            if (PatternUtils.matches(pattern, PrefUtils.getBytes("gesture_password"))) {
                ToastUtils2.show(this, R.string.gesture_correct);
                setResult(RESULT_OK);
                finish();
            } else {
                showError(R.string.gesture_verify_wrong);
            }
        } else if (firstPattern == null) {
            // Held until the second drawing arrives.
            firstPattern = pattern;
            messageText.setText(R.string.gesture_draw_again);
            // Clears the first drawing from view so the second starts on a blank grid.
            lockPatternView.clearPattern();
        } else if (firstPattern.equals(pattern)) {
            // Reached only when List.equals matched cell by cell in drawing order, so the same
            // dots in another order do not match.
            PrefUtils.putBytes("gesture_password", PatternUtils.patternToBytes(pattern));
            setResult(RESULT_OK);
            finish();
        } else {
            // Start over from the first drawing.
            firstPattern = null;
            showError(R.string.gesture_not_same);
        }
    }

    /**
     * Shows the message, turns the drawn cells to the error look, and clears them 600 ms later.
     */
    private void showError(int message) {
        messageText.setText(message);
        lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
        lockPatternView.clearPatternDelayed(600L);
    }
}
