/*
 * Wraps the chat title bar layout. Once inflated, it keeps its left area, right area and title
 * view, and the setters act on those. Setting a click listener on the right area also makes it
 * visible.
 */
package com.brameza.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;

/** Title bar of the chat page: a back button on the left, the title, an optional right button. */
public class EaseTitleBar extends RelativeLayout {
    private View leftLayout;
    private View rightLayout;
    private TextView title;

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found only when inflation ends, so the setters work only on a bar built from its layout.
        leftLayout = findViewById(R.id.left_layout);
        rightLayout = findViewById(R.id.right_layout);
        title = findViewById(R.id.title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    /** Shows the right button, which is hidden until it has something to do. */
    public void setRightLayoutClickListener(OnClickListener listener) {
        // The right area stays hidden until a listener is set; the chat page sets one only for
        // group chats.
        rightLayout.setVisibility(VISIBLE);
        rightLayout.setOnClickListener(listener);
    }
}
