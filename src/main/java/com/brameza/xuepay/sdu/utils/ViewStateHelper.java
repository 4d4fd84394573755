/*
 * Builds each tab's top icon from two images Glide loads as bitmaps, and its text colours from two
 * colour strings, both as state lists keyed on state_selected. The two loads in setTabIcon share
 * one array and may finish in any order; whichever finishes second sets the drawable.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Bottom menu tabs: icon and text colour follow the tab's selected state. */
public class ViewStateHelper {

    /**
     * Icon edge in dp; at density 2.0 it becomes 48 px.
     */
    private static final int ICON_DP = 24;

    /** Loads both icons and puts them above the text: activeUrl while selected, inactiveUrl otherwise. */
    public static void setTabIcon(Context context, TextView tab, String activeUrl, String inactiveUrl) {
        // Slot 0 holds the selected icon, slot 1 the normal one.
        Drawable[] icons = new Drawable[2];
        loadIcon(context, tab, activeUrl, icons, 0);
        loadIcon(context, tab, inactiveUrl, icons, 1);
    }

    public static void setTabColors(TextView tab, String selectedColor, String normalColor) {
        // The first matching state wins, so the selected entry must come before the empty one,
        // which matches every state; Color.parseColor throws IllegalArgumentException for a string
        // it cannot read.
        tab.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.parseColor(selectedColor), Color.parseColor(normalColor)}));
    }

    private static void loadIcon(final Context context, final TextView tab, String url,
                                 final Drawable[] icons, final int index) {
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                icons[index] = new BitmapDrawable(context.getResources(), resource);
                // The state list is set once both icons are in.
                if (icons[0] != null && icons[1] != null) {
                    StateListDrawable drawable = new StateListDrawable();
                    // Same order rule: the empty state set after the selected one acts as the
                    // default.
                    drawable.addState(new int[]{android.R.attr.state_selected}, icons[0]);
                    drawable.addState(new int[]{}, icons[1]);
                    int size = (int) (ICON_DP * context.getResources().getDisplayMetrics().density);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here.
                    drawable.setBounds(0, 0, size, size);
                    tab.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
    }
}
