/*
 * Puts a plain ListView into the pull-to-refresh base and places the pull header inside the list
 * as a header row instead of above it, so the header scrolls with the rows. setAdapter and
 * setOnItemClickListener pass straight through to the inner list.
 */
package com.brameza.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that refreshes when pulled; its pull header is the list's row 0. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        // Called from the base constructor, before this class's own fields exist, so it only uses
        // the context.
        return new ListView(context);
    }

    /**
     * The header goes into a frame: a list measures a row of height 0 at its natural size, a frame
     * keeps it hidden while it is neither pulled nor refreshing.
     */
    @Override
    protected void addHeader(View header) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The final false makes the header row unselectable. The base later resizes the header
        // through its FrameLayout params.
        getRefreshableView().addHeaderView(frame, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Positions given to the listener count the pull header as row 0. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
