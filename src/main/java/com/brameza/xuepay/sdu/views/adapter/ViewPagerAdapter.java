/*
 * Pages a ViewPager through a list of pre-inflated views, loading each page's picture with Glide
 * every time the pager instantiates that page. views and urls are matched by index, and only views
 * sets the page count, so urls must be at least as long.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brameza.xuepay.sdu.R;
import com.bumptech.glide.Glide;

import java.util.List;

/** Banner pages: page i is views[i] (layout viewpager_item_picture) showing the picture at urls[i]. */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<View> views;
    private final List<String> urls;

    public ViewPagerAdapter(Context context, List<View> views, List<String> urls) {
        this.context = context;
        this.views = views;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works, because instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        ImageView picture = view.findViewById(R.id.iv_picture);
        // A page the pager brings back after destroyItem loads its picture again here.
        Glide.with(context).load(urls.get(position)).placeholder(R.drawable.widget_placeholder).into(picture);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
