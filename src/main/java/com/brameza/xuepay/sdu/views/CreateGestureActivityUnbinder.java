/*
 * The constructor sets the target's title, message and pattern view fields from the source and
 * wires the close view to target.close(); unbind nulls those fields and detaches the listener, and
 * it can run only once.
 */
package com.brameza.xuepay.sdu.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.widget.LockPatternView;

/** ButterKnife's binding of CreateGestureActivity, as its generator writes it. */
public class CreateGestureActivityUnbinder<T extends CreateGestureActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove its click listener; the target has no field for this view.
     */
    private View closeView;

    public CreateGestureActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;
        target.titleText = finder.findRequiredViewAsType(source, R.id.create_gesture_title, "field 'titleText'", TextView.class);
        target.messageText = finder.findRequiredViewAsType(source, R.id.create_gesture_message, "field 'messageText'", TextView.class);
        target.lockPatternView = finder.findRequiredViewAsType(source, R.id.create_gesture_view, "field 'lockPatternView'", LockPatternView.class);
        closeView = finder.findRequiredView(source, R.id.create_gesture_close, "method 'close'");
        // Debounced, so a fast double tap calls close once.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the bindings are already gone.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.titleText = null;
        target.messageText = null;
        target.lockPatternView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        this.target = null;
    }
}
