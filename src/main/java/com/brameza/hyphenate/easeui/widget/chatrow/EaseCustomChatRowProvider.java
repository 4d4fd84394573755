package com.brameza.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/** Lets a chat page show some messages in rows of its own. */
public interface EaseCustomChatRowProvider {
    /** How many custom row types there are; they are numbered 1 to this count. */
    int getCustomChatRowTypeCount();

    /** The custom row type of the message, or 0 for the default row. */
    int getCustomChatRowType(EMMessage message);

    /** A new row for the message, or null for the default row. */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
