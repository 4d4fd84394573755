/*
 * Reuses AppAdapter's cell and then adjusts its label: hidden when istitle is "0", and coloured
 * from the app's colour string when one is set.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.R;

import java.util.List;

/**
 * The home screen's top row: apps as in the grid, with the name in the app's own title colour, and
 * no name where the app's istitle is "0".
 */
public class TopAppAdapter extends AppAdapter {

    public TopAppAdapter(Context context, List<AppBean> apps) {
        super(context, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent fills in the icon and the name first; only visibility and colour change here.
        View view = super.getView(position, convertView, parent);
        AppBean app = items.get(position);
        TextView name = view.findViewById(R.id.tv_app_name);
        name.setVisibility("0".equals(app.getIsTitle()) ? View.GONE : View.VISIBLE);
        if (!app.getTitleColor().isEmpty()) {
            // Color.parseColor takes forms such as "#RRGGBB" (for example, "#FF0000" gives red)
            // and throws IllegalArgumentException on a string it cannot read.
            name.setTextColor(Color.parseColor(app.getTitleColor()));
        }
        return view;
    }
}
