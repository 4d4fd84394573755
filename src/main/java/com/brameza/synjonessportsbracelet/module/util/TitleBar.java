/*
 * A title bar built in code. The XML constructor adds two 48 dp image buttons at the left and
 * right edges, vertically centered and GONE until shown, plus a white 18 sp title centered in the
 * bar. BaseActivity sets their images, text and clicks.
 */
package com.brameza.synjonessportsbracelet.module.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a left and a right image button (hidden until shown) and the title.
 */
public class TitleBar extends RelativeLayout {

    public enum TitleBarButton {
        Left, Right
    }

    public final ImageView btnLeftImage;
    public final ImageView btnRightImage;
    public final TextView tvTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: a density of 2.0 gives a 96-pixel square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        btnLeftImage = addButton(ALIGN_PARENT_LEFT, size);
        btnRightImage = addButton(ALIGN_PARENT_RIGHT, size);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centered in the whole bar, independent of where the buttons sit.
        lp.addRule(CENTER_IN_PARENT);
        addView(tvTitle, lp);
    }

    private ImageView addButton(int alignRule, int size) {
        ImageView button = new ImageView(getContext());
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(alignRule);
        lp.addRule(CENTER_VERTICAL);
        addView(button, lp);
        return button;
    }
}
