// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout (not served
// on Maven Central).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Wraps one scrolling content view (its only child in XML). Pulling the content down at its top
 * past the header height refreshes; pulling it up at its end past the footer height loads more
 * (or, with auto load more on, reaching the end and moving up does). The content stays moved
 * until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    /** Milliseconds the finish text stays before the content moves back. */
    private static final int FINISH_DURATION = 400;

    private final int triggerHeight;
    private final int touchSlop;
    private final TextView header;
    private final TextView footer;
    private OnRefreshLoadMoreListener listener;
    private boolean enableAutoLoadMore = true;
    private int state = IDLE;
    private float downY;
    private float offset;

    /**
     * Only the XML constructor exists here; SmartRefreshLayout can also be built in code from just
     * a Context.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header and footer are plain text labels here; SmartRefreshLayout hosts separate
        // header and footer views that can be swapped for others.
        header = addLabel(Gravity.TOP);
        footer = addLabel(Gravity.BOTTOM);
    }

    private TextView addLabel(int gravity) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, gravity));
        return label;
    }

    /** The content: the child added from XML after the two labels. */
    private View content() {
        return getChildAt(2);
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts a refresh as if pulled; false when a refresh or load is already running. */
    public boolean autoRefresh() {
        if (state != IDLE) {
            return false;
        }
        start(REFRESHING);
        return true;
    }

    public RefreshLayout finishRefresh(int delayed, boolean success) {
        return finish(REFRESHING, delayed, success ? "刷新完成" : "刷新失败");
    }

    public RefreshLayout finishLoadMore(int delayed, boolean success) {
        return finish(LOADING, delayed, success ? "加载完成" : "加载失败");
    }

    private RefreshLayout finish(final int running, int delayed, final String text) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != running) {
                    return;
                }
                state = IDLE;
                (running == REFRESHING ? header : footer).setText(text);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == IDLE) {
                            move(0);
                        }
                    }
                }, FINISH_DURATION);
            }
        }, delayed);
        return this;
    }

    private void start(int newState) {
        state = newState;
        move(newState == REFRESHING ? triggerHeight : -triggerHeight);
        if (newState == REFRESHING) {
            header.setText("正在刷新…");
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else {
            footer.setText("正在加载…");
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
    }

    /**
     * Moves the content at once; SmartRefreshLayout animates the content back and forth.
     */
    private void move(float offset) {
        this.offset = offset;
        content().setTranslationY(offset);
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || state != IDLE) {
            return false;
        }
        float dy = ev.getY() - downY;
        if (dy > touchSlop && !content().canScrollVertically(-1)) {
            return true;
        }
        if (dy < -touchSlop && !content().canScrollVertically(1)) {
            if (!enableAutoLoadMore) {
                return true;
            }
            // Auto load more starts only from a drag that reaches the end; SmartRefreshLayout also
            // starts it when a fling scrolls the content to its end.
            start(LOADING);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    move((ev.getY() - downY) / 2);
                    header.setText(offset >= triggerHeight ? "释放立即刷新" : "下拉刷新");
                    footer.setText(-offset >= triggerHeight ? "释放立即加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != IDLE) {
                    break;
                }
                if (offset >= triggerHeight) {
                    start(REFRESHING);
                } else if (-offset >= triggerHeight) {
                    start(LOADING);
                } else {
                    move(0);
                }
                break;
        }
        return true;
    }
}
