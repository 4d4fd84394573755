/*
 * Shows conversations in a ListView through an inner adapter over a list the caller owns. init()
 * wraps that list once, and refresh() only notifies the adapter after the caller has changed the
 * same list. Each row shows the peer's name, a digest of the last message and how long ago that
 * message was sent.
 */
package com.brameza.hyphenate.easeui.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.adapter.ItemListAdapter;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

/** A list of conversations, each with its peer, its last message and that message's time. */
public class EaseConversationList extends ListView {
    /**
     * Null until init(), so getItem and refresh need init() to have run first.
     */
    private ConversationAdapter adapter;

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows this list; the caller refills it in place and calls refresh(). */
    public void init(List<EMConversation> conversations) {
        adapter = new ConversationAdapter(conversations);
        setAdapter(adapter);
    }

    public EMConversation getItem(int position) {
        return adapter.getItem(position);
    }

    public void refresh() {
        // No copy is made, so the rows show the caller's list as it is at the next layout.
        adapter.notifyDataSetChanged();
    }

    private final class ConversationAdapter extends ItemListAdapter<EMConversation> {

        ConversationAdapter(List<EMConversation> conversations) {
            super(getContext(), conversations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused, and only its three texts are replaced.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
            }
            EMConversation conversation = getItem(position);
            // Every row reads the last message's body and time, so each conversation shown must
            // have one. getRelativeTimeSpanString turns that time into text relative to now, such
            // as a few minutes ago.
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.name)).setText(conversation.getUserName());
            ((TextView) convertView.findViewById(R.id.message)).setText(digest(last));
            ((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getRelativeTimeSpanString(last.getMsgTime()));
            return convertView;
        }

        /** The text of a text message; "[图片]" or "[文件]" for the others. */
        private String digest(EMMessage message) {
            EMMessageBody body = message.getBody();
            // Pictures and files get fixed digest strings from resources; any other body is read
            // as text.
            if (body instanceof EMImageMessageBody) {
                return getContext().getString(R.string.ease_picture_digest);
            }
            if (body instanceof EMNormalFileMessageBody) {
                return getContext().getString(R.string.ease_file_digest);
            }
            return ((EMTextMessageBody) body).getMessage();
        }
    }
}
