/*
 * Gives the home list's rows a bottom gap and paints a divider into it. getItemOffsets reserves
 * the gap, and onDraw, which runs before the rows are drawn, fills the same gap; both pick the
 * kind of divider through divider, so they always agree. The layout manager must be a
 * GridLayoutManager, since app rows read its span count.
 */
package com.brameza.xuepay.sdu.views.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The home list's dividers: a card divider under the last row of the apps and under the banners,
 * a line divider, indented on the left, between two news rows.
 */
final class HomeItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The divider kinds returned by divider; NONE also means no gap.
     */
    private static final int NONE = 0;
    private static final int LINE = 1;
    private static final int CARD = 2;

    private final Paint cardPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final int cardHeight;
    private final int lineHeight;
    private final int lineLeft;

    HomeItemDecoration(int cardColor, int lineColor, int cardHeight, int lineHeight, int lineLeft) {
        cardPaint.setColor(cardColor);
        linePaint.setColor(lineColor);
        this.cardHeight = cardHeight;
        this.lineHeight = lineHeight;
        this.lineLeft = lineLeft;
    }

    /** The divider under the item at position. */
    private int divider(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The last item never gets a divider, and a view not yet bound to a position (NO_POSITION)
        // gets none.
        if (adapter == null || position == RecyclerView.NO_POSITION || position + 1 >= adapter.getItemCount()) {
            return NONE;
        }
        int type = adapter.getItemViewType(position);
        if (type == HomeAdapter.TYPE_NEWS) {
            return LINE;
        }
        if (type == HomeAdapter.TYPE_BANNER) {
            return CARD;
        }
        // an app: the cells of the grid's last row carry the card divider
        int columns = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // apps ends at the first index past the run of apps that holds position.
        int apps = position + 1;
        while (apps < adapter.getItemCount() && adapter.getItemViewType(apps) == HomeAdapter.TYPE_APP) {
            apps++;
        }
        // The last row is taken to start at the multiple of columns at or below the last app's
        // index. With apps at 0..6 and 4 columns, apps ends at 7, the row starts at 6 / 4 * 4 = 4,
        // and positions 4 to 6 get CARD.
        return position >= (apps - 1) / columns * columns ? CARD : NONE;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int divider = divider(parent, parent.getChildAdapterPosition(view));
        // Left, top and right stay 0, so a divider only pushes the next row down.
        outRect.set(0, 0, 0, divider == CARD ? cardHeight : divider == LINE ? lineHeight : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int divider = divider(parent, parent.getChildAdapterPosition(child));
            if (divider == CARD) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + cardHeight, cardPaint);
            } else if (divider == LINE) {
                // The line starts lineLeft pixels in from the row's left edge, while the card
                // divider spans the full row.
                canvas.drawRect(child.getLeft() + lineLeft, child.getBottom(), child.getRight(), child.getBottom() + lineHeight, linePaint);
            }
        }
    }
}
