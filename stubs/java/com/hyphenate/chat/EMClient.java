// Stand-in for the Hyphenate chat SDK's EMClient (not served on Maven Central); with its chat
// manager it also stands in for the chat server, in memory.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    /** The logged-in IM user; nothing logs in here, so it stays null as in the SDK before login. */
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
