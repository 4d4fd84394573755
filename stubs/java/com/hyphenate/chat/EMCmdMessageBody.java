// Stand-in for the Hyphenate chat SDK's EMCmdMessageBody (not served on Maven Central).
package com.hyphenate.chat;

/** A command message: an action name for the app, never shown in a conversation. */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
