/*
 * Lays out the home RecyclerView as one flat range of positions: app cells first, then at most one
 * banner row, then news rows. getItemViewType and onBindViewHolder both work out each section's
 * offset from the current list sizes, and the span lookup set in the constructor reads the same
 * view type, so apps share a row while the banner and news rows take all the columns. Each setter
 * replaces or extends its list and then redraws everything.
 */
package com.brameza.xuepay.sdu.views.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.views.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: the apps, one grid cell each (NavigationHolder); then the banners in one full-width
 * pager when there are any; then the news, one full-width row each (NewsHolder).
 */
final class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types; TYPE_BANNER is never returned while banners is empty.
     */
    static final int TYPE_APP = 0;
    static final int TYPE_BANNER = 1;
    static final int TYPE_NEWS = 2;

    private final Context context;
    /** The apps shown, the "All" entry included. */
    final List<AppBean> items = new ArrayList<>();
    private final List<String> banners = new ArrayList<>();
    private final List<HomeContentInfo> news = new ArrayList<>();

    /**
     * The span count is read once here, so the layout manager must already have its final value.
     */
    HomeAdapter(Context context, GridLayoutManager layoutManager) {
        this.context = context;
        final int columns = layoutManager.getSpanCount();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, with 4 columns, apps take one span each, four to a row, and every
                // other row spans all 4.
                return getItemViewType(position) == TYPE_APP ? 1 : columns;
            }
        });
    }

    void setApps(List<AppBean> apps) {
        items.clear();
        // Copied in, so later changes to the caller's list do not show.
        items.addAll(apps);
        notifyDataSetChanged();
    }

    void setBanners(List<String> urls) {
        banners.clear();
        banners.addAll(urls);
        notifyDataSetChanged();
    }

    /** Adds a page of news after the shown ones, or in their place. */
    void addNews(List<HomeContentInfo> page, boolean replace) {
        if (replace) {
            news.clear();
        }
        news.addAll(page);
        notifyDataSetChanged();
    }

    /** 2 when the school has a single app (besides "All"), which then opens by itself; else 1. */
    int getMode() {
        // Counts the apps whose drawable id is not all_icon, which is how the "All" entry is told
        // apart.
        int apps = 0;
        for (AppBean item : items) {
            if (item.getImageUrlId() != R.drawable.all_icon) {
                apps++;
            }
        }
        // For example, [App, All] counts 1 and gives 2, while [All] alone counts 0 and gives 1.
        return apps == 1 ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // For example, 7 apps, some banners and 5 news give 7 + 1 + 5 = 13 rows.
        return items.size() + (banners.isEmpty() ? 0 : 1) + news.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return TYPE_APP;
        }
        // With apps at positions 0 to 6 and banners present, position 7 is the banner and 8
        // onwards is news; without banners, 7 is already news.
        return position == items.size() && !banners.isEmpty() ? TYPE_BANNER : TYPE_NEWS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_APP) {
            return new NavigationHolder(inflater.inflate(R.layout.home_navigation_item, parent, false));
        } else if (viewType == TYPE_NEWS) {
            return new NewsHolder(inflater.inflate(R.layout.home_news_item, parent, false));
        }
        // The banner row is a bare ViewPager built in code, 150 dp tall converted to pixels by the
        // screen density; for example, density 2 gives 300 px.
        ViewPager pager = new ViewPager(context);
        pager.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (150 * context.getResources().getDisplayMetrics().density)));
        // An empty anonymous holder, since the pager needs no view lookups; onBindViewHolder
        // recognises it as neither of the two holder classes.
        return new RecyclerView.ViewHolder(pager) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A news row's index skips the apps and the banner row; for example, position 9 with 7
        // apps and banners present is news index 1.
        if (holder instanceof NavigationHolder) {
            ((NavigationHolder) holder).bind(items.get(position));
        } else if (holder instanceof NewsHolder) {
            ((NewsHolder) holder).bind(news.get(position - items.size() - (banners.isEmpty() ? 0 : 1)));
        } else {
            // Each bind inflates one fresh page per banner and pairs them with a copy of the urls,
            // so a later setBanners does not change the list this pager reads.
            List<View> pages = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                pages.add(LayoutInflater.from(context).inflate(R.layout.viewpager_item_picture, null));
            }
            ((ViewPager) holder.itemView).setAdapter(new ViewPagerAdapter(context, pages, new ArrayList<>(banners)));
        }
    }
}
