/*
 * Builds an auto-rotating picture banner: a ViewPager with one page and one indicator dot per
 * picture URL, filled by ViewPagerAdapter. A Timer task on a background thread works out the next
 * page from pageIndex and posts it to pageHandler, which moves the pager and the dot on the main
 * thread. onPageSelected keeps pageIndex in step with swipes. The timer is cancelled when the
 * board's view detaches from its window.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PictureRotator implements ViewPager.OnPageChangeListener {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Used as the Timer period in milliseconds.
     */
    private int intervalMs;
    private ViewPager viewPager;
    private ImageView[] dots;
    /**
     * Index of the dot shown disabled, which marks the current page.
     */
    private int currentDot;
    List<View> pageViews;
    Timer timer;
    TimerTask timerTask;

    public PictureRotator(Context context, LayoutInflater layoutInflater, int intervalMs) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.intervalMs = intervalMs;
    }

    /**
     * picUrls must hold at least one URL: initDots indexes dots[0], and the timer task takes
     * pageIndex modulo the list size.
     */
    public View createBoardView(final List<String> picUrls) {
        // Inflate layout
        View rootView = layoutInflater.inflate(R.layout.viewpager_board, null);
        viewPager = rootView.findViewById(R.id.vp_board);
        viewPager.setOnPageChangeListener(this);

        pageViews = new ArrayList<View>();
        //set viewPage's Views' content
        LinearLayout dotLinear = rootView.findViewById(R.id.ll_board_dot);
        for (int i = 0; i < picUrls.size(); i++) {
            View view = layoutInflater.inflate(R.layout.viewpager_item_picture, null);
            pageViews.add(view);
            //set viewPage's Dots
            View dot = layoutInflater.inflate(R.layout.viewpager_board_dot, null);
            dotLinear.addView(dot);
        }
        //init ViewPager's dots
        initDots(rootView, dotLinear);
        ViewPagerAdapter adapter = new ViewPagerAdapter(context, pageViews, picUrls);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        //循环轮播
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Wraps the counter onto the page range; with three URLs and pageIndex 4 this
                // gives page 1.
                int page = pageIndex % picUrls.size();
                ++pageIndex;

                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = page;
                pageHandler.sendMessage(msg);
            }
        };
        // With zero delay, the first tick fires at once and posts page 0.
        timer.schedule(timerTask, 0, intervalMs);
        // The rotation ends with the board's screen: a detached board cancels its timer thread.
        final Timer boardTimer = timer;
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                boardTimer.cancel();
            }
        });
        return rootView;
    }

    /**
     * Read and advanced by the timer thread, and reset on the main thread in onPageSelected.
     */
    int pageIndex = 0;
    private Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int page = (int) msg.obj;
                    updateDot(page);
                    viewPager.setCurrentItem(page);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A page change, whether swiped or timer-driven, moves the rotation on to the page after it.
        pageIndex = position + 1;
        updateDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initDots(View rootView, LinearLayout dotLinear) {
        dots = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            dots[i] = (ImageView) dotLinear.getChildAt(i);
            dots[i].setEnabled(true);

        }
        currentDot = 0;
        // The first dot starts disabled because page 0 shows first.
        dots[currentDot].setEnabled(false);
    }

    private void updateDot(int position) {
        // Positions outside the dots array, and the dot that is already current, are ignored.
        if (position < 0 || position > pageViews.size() - 1 || currentDot == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentDot].setEnabled(true);
        currentDot = position;
    }
}
