// Stand-in for the Hyphenate chat SDK's EMMessage (not served on Maven Central).
package com.hyphenate.chat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Type { TXT, IMAGE, FILE }

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, GroupChat }

    private final Type type;
    private final Direct direct;
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private final Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type, String to, EMMessageBody body) {
        this.type = type;
        // Every message is SEND in this stub, since nothing builds received messages; in
        // Hyphenate, incoming messages are RECEIVE.
        this.direct = Direct.SEND;
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, username, new EMTextMessageBody(content));
    }

    /**
     * sendOriginalImage is ignored here; in Hyphenate it chooses whether the image is sent
     * uncompressed.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
        return new EMMessage(Type.IMAGE, username, new EMImageMessageBody(new File(filePath)));
    }

    public static EMMessage createFileSendMessage(String filePath, String username) {
        return new EMMessage(Type.FILE, username, new EMNormalFileMessageBody(new File(filePath)));
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /** The attribute read as a boolean ("true" in any case is true), or def when it is not set. */
    public boolean getBooleanAttribute(String key, boolean def) {
        Object value = attributes.get(key);
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }
}
