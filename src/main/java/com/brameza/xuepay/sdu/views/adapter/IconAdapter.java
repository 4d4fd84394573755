/*
 * Fills one grid cell per IconInfo with its drawable and title, reusing a recycled cell when the
 * grid offers one. The drawable is set straight from the item, with no loading step.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.model.IconInfo;

import java.util.List;

/** The home screen's function grid: each icon with its title. */
public class IconAdapter extends ItemListAdapter<IconInfo> {

    public IconAdapter(Context context, List<IconInfo> icons) {
        super(context, icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching; the grid adds the cell itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false);
        }
        IconInfo icon = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(icon.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_icon_title)).setText(icon.getIcon_title());
        return convertView;
    }
}
