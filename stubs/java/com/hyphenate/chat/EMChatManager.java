// Stand-in for the Hyphenate chat SDK's EMChatManager (not served on Maven Central); it also
// plays the chat server: it keeps every conversation in memory and delivers what is sent.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = Collections.synchronizedMap(new HashMap<String, EMConversation>());
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The live map of conversations by user or group id; callers iterate it under its lock. */
    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** The conversation with this user or group, made when absent and createIfNotExists is set. */
    public EMConversation getConversation(String username, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(username, type);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    /**
     * Puts the message into the conversation with its receiver and, as the server would, delivers
     * it to every registered listener on the caller's thread.
     */
    public void sendMessage(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        getConversation(message.getTo(), type, true).insertMessage(message);
        List<EMMessage> delivered = Collections.singletonList(message);
        // Unlike Hyphenate, where sending goes to the server asynchronously and onMessageReceived
        // reports messages from others, this stub hands the sender's own message straight back to
        // local listeners.
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(delivered);
        }
    }
}
