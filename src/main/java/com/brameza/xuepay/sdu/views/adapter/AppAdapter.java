/*
 * Fills one grid cell per AppBean, reusing the cell view the list passes in. The icon comes either
 * from a local drawable id or, when the bean has an address, from Glide, which shows the drawable
 * (or a shared placeholder) while loading and on failure. The label takes the Chinese or the
 * English name, as LanguageHelper reports the language.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The home screen's app grid: each app's icon and its name in the app's language. An app without
 * an icon address (the "All" entry) shows its drawable.
 */
public class AppAdapter extends ItemListAdapter<AppBean> {

    public AppAdapter(Context context, List<AppBean> apps) {
        super(context, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the cell gets the parent's layout
            // params while the grid adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        AppBean app = items.get(position);
        ImageView icon = convertView.findViewById(R.id.iv_app_icon);
        // A null address and an empty one both fall back to the drawable id.
        if (app.getImageUrl() == null || app.getImageUrl().isEmpty()) {
            icon.setImageResource(app.getImageUrlId());
        } else {
            // An id of 0 means the bean has no drawable, so the generic placeholder stands in; for
            // example, a bean with an address and id 0 shows widget_placeholder until its picture
            // loads or if the load fails.
            int placeholder = app.getImageUrlId() != 0 ? app.getImageUrlId() : R.drawable.widget_placeholder;
            Glide.with(context).load(app.getImageUrl()).placeholder(placeholder).error(placeholder).into(icon);
        }
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(
                LanguageHelper.getInstance().isChinese() ? app.getAppname() : app.getEAppname());
        return convertView;
    }
}
