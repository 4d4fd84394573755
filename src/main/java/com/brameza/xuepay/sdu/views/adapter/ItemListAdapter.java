/*
 * Holds the context and the item list for its subclasses, which add only getView. A null list
 * counts as empty, and each row's id is simply its position.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list: the count, items and ids that the list adapters share.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Not final, so a subclass can swap the list, as FriendRequestAdapter's setData does.
     */
    protected List<T> items;

    protected ItemListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
