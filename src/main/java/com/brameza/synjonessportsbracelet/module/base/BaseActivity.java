/*
 * A template for module screens. onCreate sets the subclass's layout, wires the TitleBar's two
 * image buttons to onTitleBarButtonClick, and then calls initViews, initListener and
 * updateViews(false) in that order. The helper setters change the title bar and can be used from
 * initViews on, because the bar is found before initViews runs.
 */
package com.brameza.synjonessportsbracelet.module.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.module.util.TitleBar;

/**
 * A module screen: its layout (with a TitleBar of id titleBar) is set, then initViews,
 * initListener and updateViews run. Title bar buttons report to onTitleBarButtonClick.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById. A layout without a view of id titleBar makes
        // the next lines fail.
        setContentView(attachLayoutRes());
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.btnLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarButtonClick(TitleBar.TitleBarButton.Left);
            }
        });
        mTitleBar.btnRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarButtonClick(TitleBar.TitleBarButton.Right);
            }
        });
        initViews();
        initListener();
        // false marks the first fill; only a subclass's override gives it meaning.
        updateViews(false);
    }

    protected abstract int attachLayoutRes();

    protected abstract void initViews();

    protected void initListener() {
    }

    protected void updateViews(boolean isRefresh) {
    }

    /** The left button goes back unless a screen says otherwise. */
    protected void onTitleBarButtonClick(TitleBar.TitleBarButton buttonAlignment) {
        if (buttonAlignment == TitleBar.TitleBarButton.Left) {
            finish();
        }
    }

    /** Shows the left button as a back button. */
    protected void setLeftButtonBack() {
        // TitleBar creates its buttons GONE, so they stay hidden until a screen calls this method
        // or setRightBtnVisible.
        mTitleBar.btnLeftImage.setVisibility(View.VISIBLE);
        mTitleBar.btnLeftImage.setImageResource(R.drawable.ic_title_back);
    }

    protected void setLeftButtonImage(int resId) {
        mTitleBar.btnLeftImage.setImageResource(resId);
    }

    protected void setViewTitle(String title) {
        mTitleBar.tvTitle.setText(title);
    }

    protected void setRightBtnVisible() {
        mTitleBar.btnRightImage.setVisibility(View.VISIBLE);
    }

    protected void setRightButtonImage(int resId) {
        mTitleBar.btnRightImage.setImageResource(resId);
    }
}
