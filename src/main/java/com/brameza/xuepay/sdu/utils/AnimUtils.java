/*
 * Plays a short press feedback animation on a view.
 */
package com.brameza.xuepay.sdu.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimUtils {

    /** A short press: the view shrinks a little and springs back. */
    public static void playAnim(View view) {
        // Pivots at the view's center (0.5 relative to itself), so it shrinks toward its middle
        // and does not move.
        ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        // One repeat in REVERSE mode: 100 ms shrinking to 90 %, then 100 ms growing back, 200 ms
        // in all.
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }
}
