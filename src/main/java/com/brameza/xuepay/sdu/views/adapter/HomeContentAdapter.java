/*
 * Feeds the home content list with two row kinds, a top picture row and ordinary content rows.
 * getItemViewType decides the kind from position and title, and getViewTypeCount tells the list
 * there are two, so a recycled view is only handed back to a row of its own kind. getView then
 * inflates and fills the matching layout.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The home screen's content list: picture, title in the app's language and date. An empty item
 * (no title) first in the list stands for the school's super menu picture, which it shows instead.
 */
public class HomeContentAdapter extends ItemListAdapter<HomeContentInfo> {

    public HomeContentAdapter(Context context, List<HomeContentInfo> contents) {
        super(context, contents);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the top row; for example, a first item with a title makes every
        // row type 1, and an untitled item further down still counts as content.
        return position == 0 && items.get(0).getTitle() == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_home_top, parent, false);
            }
            // The top row's whole inflated view is the ImageView, and its picture comes from the
            // app config, not from the item.
            Glide.with(context).load(AppConfigManager.getInstance().config.getViewconfig().getSupermenu_img())
                    .placeholder(R.drawable.widget_placeholder).into((ImageView) convertView);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_content, parent, false);
        }
        // The top row never reaches here, so every item read from this point on is a content row.
        HomeContentInfo content = items.get(position);
        Glide.with(context).load(content.getPicurl()).placeholder(R.drawable.widget_placeholder)
                .into((ImageView) convertView.findViewById(R.id.iv_content_picture));
        ((TextView) convertView.findViewById(R.id.tv_content_title)).setText(
                LanguageHelper.getInstance().isChinese() ? content.getTitle() : content.getEtitle());
        ((TextView) convertView.findViewById(R.id.tv_content_time)).setText(content.getTime());
        return convertView;
    }
}
