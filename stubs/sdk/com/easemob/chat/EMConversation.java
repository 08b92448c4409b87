/*
 * Working replacement of the Easemob chat SDK's EMConversation: the messages exchanged with one
 * user or group, kept in memory, and how many of those received are unread (until it is opened).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, ChatRoom
    }

    private final String userName;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String userName, EMConversationType type) {
        this.userName = userName;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * @return the messages received since the conversation was last marked read
     */
    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        unreadMsgCount = 0;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    /** Adds a message the other user sent, unread until the conversation is marked read. */
    synchronized void receiveMessage(EMMessage message) {
        messages.add(message);
        unreadMsgCount++;
    }

    synchronized void clear() {
        messages.clear();
        unreadMsgCount = 0;
    }
}
