/*
 * Declares the callback through which a conversation list reports the conversation the user
 * tapped.
 */
package com.brameza.hyphenate.easeui.ui;

import com.hyphenate.chat.EMConversation;

/** Holds the listener told which conversation of a conversation list was tapped. */
public class EaseConversationListFragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }
}
