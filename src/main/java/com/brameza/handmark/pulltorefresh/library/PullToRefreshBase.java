/*
 * Makes a vertical LinearLayout into a pull-to-refresh container. A subclass supplies the content
 * view, which sits below a header that starts at height 0. onInterceptTouchEvent takes over a
 * downward drag only while the content is scrolled to its top. onTouchEvent then grows the header
 * with the finger and, on a release past the trigger height, pins it open and calls the listener.
 * The refreshing flag blocks new pulls until onRefreshComplete() clears it and closes the header
 * again.
 */
package com.brameza.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down from its top. It holds one refreshable view (a list, a
 * web page) under a header that grows as the user pulls; released past the trigger height it
 * calls the refresh listener once and stays open until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Pull down from the top of the content to refresh. */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int triggerHeight;
    private final int touchSlop;
    /**
     * The only mode there is; onInterceptTouchEvent and onTouchEvent ignore pulls when it is
     * anything else.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    /**
     * Set on a release past the trigger height and cleared only by onRefreshComplete(); while it
     * is true, touches neither start nor move a pull.
     */
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN, recorded in onInterceptTouchEvent and measured against in
     * onTouchEvent.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The trigger is 60 dp in pixels: on a screen of density 2 that is 120 px, which the
        // header reaches after a 240 px drag.
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Called from inside this constructor, so an implementation runs before its own subclass's
        // fields are set. The result is stored before addHeader, so an override of addHeader can
        // already reach it through getRefreshableView().
        refreshableView = createRefreshableView(context);
        addHeader(header);
        // Added after the header, so in this vertical layout the header sits above the content.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** Puts the pull header above the refreshable view; a list puts it in as its first row. */
    protected void addHeader(View header) {
        // Height 0 keeps the header hidden; setHeaderHeight later changes these same layout
        // params.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** Ends the running refresh and closes the header. */
    public final void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // Works on whatever layout params addHeader gave the header, so an override of addHeader
        // must add it with params.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Takes the gesture only on a move, in pull mode, while not refreshing, more than the
        // touch slop downward, with the content unable to scroll further up. With a slop of 8 px,
        // a finger 10 px below its down point at the top of a list is intercepted, while the same
        // move mid-list stays with the list.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == Mode.PULL_FROM_START && !refreshing
                && ev.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while refreshing leaves the events unhandled, so the open header neither
        // moves nor starts a second refresh.
        if (refreshing || mode != Mode.PULL_FROM_START) {
            return false;
        }
        // Half the finger distance, never negative: a finger 250 px below downY gives 125, and one
        // above it gives 0.
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                // The text switches once the header reaches the trigger height, so the user knows
                // a release will refresh.
                header.setText(pulled >= triggerHeight ? "释放立即刷新" : "下拉刷新");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release short of the trigger just closes the header. With a 120 px trigger, a
                // 230 px drag (115) closes it and a 250 px drag (125) starts a refresh.
                if (pulled < triggerHeight) {
                    setHeaderHeight(0);
                    break;
                }
                // Set before the listener runs, so a listener that calls onRefreshComplete() at
                // once still ends with the header closed.
                refreshing = true;
                // The header stays at exactly the trigger height for as long as the refresh runs.
                setHeaderHeight(triggerHeight);
                header.setText("正在刷新…");
                if (refreshListener != null) {
                    refreshListener.onRefresh(this);
                }
                break;
        }
        return true;
    }
}
