// Stand-in for the Hyphenate chat SDK's EMMessageListener (not served on Maven Central).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Told by the chat manager of every message it delivers. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
