/*
 * Builds one message row from its layout and fills it for a given message. The row's gravity puts
 * sent messages at the end and received ones at the start, and the bubble shows either a picture
 * or text. Taps are forwarded to the chat page's listener. The chat adapter recycles rows, so
 * setUpView sets every shown part again each time.
 */
package com.brameza.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameza.hyphenate.easeui.ui.EaseChatFragment;
import com.brameza.xuepay.sdu.R;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;

/**
 * One message of a chat page: the sender above a bubble holding the text, the picture or the
 * file name; sent messages on the right, received ones on the left.
 */
public class EaseChatRow extends LinearLayout {
    private final TextView userName;
    private final View bubble;
    private final TextView content;
    private final ImageView picture;

    public EaseChatRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflated into this row itself, so the child views are then found on this.
        LayoutInflater.from(context).inflate(R.layout.ease_row_message, this);
        userName = findViewById(R.id.tv_userid);
        bubble = findViewById(R.id.bubble);
        content = findViewById(R.id.tv_chatcontent);
        picture = findViewById(R.id.iv_sendPicture);
    }

    /** Shows the message; taps on the sender and the bubble go to the listener when there is one. */
    public void setUpView(final EMMessage message, final EaseChatFragment.EaseChatFragmentListener listener) {
        // In a left-to-right layout, END puts a sent message on the right and START puts a
        // received one on the left.
        setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        userName.setText(message.getFrom());
        EMMessageBody body = message.getBody();
        // Both visibilities are set on every call because a recycled row may still show the
        // previous message's picture or text.
        picture.setVisibility(body instanceof EMImageMessageBody ? VISIBLE : GONE);
        content.setVisibility(body instanceof EMImageMessageBody ? GONE : VISIBLE);
        if (body instanceof EMImageMessageBody) {
            // Glide loads the picture from the message body's local file path.
            Glide.with(getContext()).load(new File(((EMImageMessageBody) body).getLocalUrl())).into(picture);
        } else if (body instanceof EMNormalFileMessageBody) {
            content.setText(((EMNormalFileMessageBody) body).getFileName());
        } else {
            // Any body that is neither a picture nor a file is treated as text.
            content.setText(((EMTextMessageBody) body).getMessage());
        }
        // Without a listener the row gets no click listeners.
        if (listener == null) {
            return;
        }
        userName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(message.getFrom());
            }
        });
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click's return value is not used.
                listener.onMessageBubbleClick(message);
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMessageBubbleLongClick(message);
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
    }
}
