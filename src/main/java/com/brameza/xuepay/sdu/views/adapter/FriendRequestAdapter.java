/*
 * Lists friend requests as name and phone rows. The constructor may be given null, which
 * ItemListAdapter counts as empty. setData swaps in a new list by reference and asks the view to
 * redraw.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.model.FriendModel;

import java.util.List;

/** Friend requests, the one asking by name and phone number; empty until setData. */
public class FriendRequestAdapter extends ItemListAdapter<FriendModel> {

    public FriendRequestAdapter(Context context, List<FriendModel> requests) {
        super(context, requests);
    }

    public void setData(List<FriendModel> requests) {
        // The given list itself is kept, not copied, so the caller's later edits show on the next
        // redraw.
        items = requests;
        // Without this, the view would keep drawing with the old count.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_request, parent, false);
        }
        FriendModel request = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_request_name)).setText(request.getName());
        ((TextView) convertView.findViewById(R.id.tv_request_phone)).setText(request.getPhone());
        return convertView;
    }
}
