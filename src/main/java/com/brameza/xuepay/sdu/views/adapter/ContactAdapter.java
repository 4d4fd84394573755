/*
 * Draws each IMUserItem with its Glide-loaded picture, name and phone, and shows an added mark
 * when isFriend finds a friend with the same phone. The friend list is held by reference from the
 * constructor, so later changes to it show on the next getView.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.IMUserItem;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Phone contacts who use the app: picture, name and phone number, marked when the phone number is
 * already one of the friends'.
 */
public class ContactAdapter extends ItemListAdapter<IMUserItem> {
    /**
     * May be null, in which case nobody is marked.
     */
    private final List<FriendModel> friends;

    public ContactAdapter(Context context, List<IMUserItem> users, List<FriendModel> friends) {
        super(context, users);
        this.friends = friends;
    }

    /**
     * Scans every friend for each row, comparing the friend's phone with the contact's contacttype
     * as exact, case-sensitive strings.
     */
    private boolean isFriend(IMUserItem user) {
        if (friends != null) {
            for (FriendModel friend : friends) {
                if (friend.getPhone().equals(user.contacttype)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        IMUserItem user = items.get(position);
        Glide.with(context).load(user.imageUrl).placeholder(R.drawable.widget_placeholder)
                .into((ImageView) convertView.findViewById(R.id.iv_contact_avatar));
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(user.imName);
        ((TextView) convertView.findViewById(R.id.tv_contact_phone)).setText(user.contacttype);
        // Visibility is set both ways on every bind, because the row view may be recycled from a
        // friend's row.
        convertView.findViewById(R.id.tv_contact_added).setVisibility(isFriend(user) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
