/*
 * Takes a downward drag away from its children once it passes the touch slop, then moves the
 * header through its top margin as the finger goes, stepping through the IDLE, PULL, RELEASE and
 * REFRESHING states in onTouchEvent. onInterceptTouchEvent and onTouchEvent share downY, so a pull
 * keeps the start point from the child's touch-down. finishRefreshing, the timer, and an up or
 * cancel that does not start a refresh all lead back to IDLE with the header hidden.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;

/**
 * Pull to refresh. A vertical layout whose first child is a header kept above its top edge. Pulling
 * the content down brings the header in at half the finger's distance; letting go once all of it
 * shows calls the listener once and keeps the header shown until finishRefreshing, or for at most
 * REFRESH_MAX_MS, as some screens never call it.
 */
public class RefreshableView extends LinearLayout {

    /**
     * Called once per completed pull, after the header is fixed in view and the timeout is posted.
     */
    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }

    /**
     * PULL means the header is partly in; RELEASE means it is fully in, so lifting starts a
     * refresh; REFRESHING hands touches to the children until finishRefreshing.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private static final long REFRESH_MAX_MS = 3000;

    private final View header;
    private final TextView statusText;
    private final TextView timeText;
    /**
     * Header height in pixels from R.dimen.refresh_header_height; it is both the hiding margin and
     * the pull needed to reach RELEASE.
     */
    private final int headerHeight;
    /**
     * Smallest downward move, in pixels, before the view takes the gesture from its children.
     */
    private final int touchSlop;
    private RefreshListener listener;
    private boolean refreshEnabled = true;
    private int state = STATE_IDLE;
    /**
     * Y of the last ACTION_DOWN, set by whichever of the two touch methods saw it.
     */
    private float downY;

    /**
     * Posted for REFRESH_MAX_MS when a refresh starts; finishRefreshing removes it, so an early
     * finish cancels the timeout.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finishRefreshing();
        }
    };

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = LayoutInflater.from(context).inflate(R.layout.refreshable_header, this, false);
        statusText = header.findViewById(R.id.tv_refresh_status);
        timeText = header.findViewById(R.id.tv_refresh_time);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin the size of the header places it just above the layout's top, so
        // nothing of it shows at rest.
        params.topMargin = -headerHeight;
        addView(header, 0, params);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** The line under the status, such as the time of the last update. */
    public void setRefreshText(String text) {
        timeText.setText(text);
    }

    /** While false the view lets every touch through, as when its list is not at its top. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void finishRefreshing() {
        // Without this, the timeout left from this refresh could end a later one early.
        removeCallbacks(finishRunnable);
        state = STATE_IDLE;
        setHeaderTop(-headerHeight);
    }

    private void setHeaderTop(int top) {
        // Moves the header by rewriting its top margin; setLayoutParams asks for a new layout,
        // which moves the other children with it.
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = top;
        header.setLayoutParams(params);
    }

    private boolean canPull() {
        // Pulls are ignored while disabled or during a refresh.
        return refreshEnabled && state != STATE_REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Takes the gesture only for a downward move beyond the slop; upward drags stay with
            // the children.
            return event.getY() - downY > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, never negative. With headerHeight 60, a 150 px drag
                // gives 75, so RELEASE and top min(75, 60) - 60 = 0; a 40 px drag gives 20, so
                // PULL and top -40.
                int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
                state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                statusText.setText(state == STATE_RELEASE ? R.string.refresh_release : R.string.refresh_pull);
                setHeaderTop(Math.min(pulled, headerHeight) - headerHeight);
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    statusText.setText(R.string.refresh_refreshing);
                    setHeaderTop(0);
                    // The timeout is posted before the listener runs, so a listener that finishes
                    // at once also clears it.
                    postDelayed(finishRunnable, REFRESH_MAX_MS);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    // Let go before the header fully showed: it is hidden again without a refresh.
                    finishRefreshing();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRefreshing();
                break;
        }
        // Consumes every event while pulling is allowed, so the move and up events keep coming
        // here.
        return true;
    }
}
