/*
 * Working replacement of the Easemob chat SDK's EMChatManager: login state and each user's
 * conversations, kept in memory in the app's process. No chat server exists here: login succeeds
 * for any non-empty user and password while the network is up and the server is taken as reachable
 * (serverReachable, which the start's `chat on|off` sets), and a sent message is kept in the
 * sender's conversation with the receiver and delivered into the receiver's conversation with the
 * sender, unread there until the receiver opens it (command messages are not kept as chat).
 * The logged-in user is remembered in the app's data: in a new process the manager, once made,
 * logs him in again on a worker thread, as the SDK's auto-login does.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.thinkive.framework.CoreApplication;
import com.easemob.EMCallBack;
import com.easemob.util.NetUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_INVALID_USER = 2;
    public static final int ERROR_NOT_LOGGED_IN = 3;
    public static final int ERROR_SERVER_UNREACHABLE = 4;

    /** False: a login is answered as by a chat server that can't be reached. */
    public static volatile boolean serverReachable = true;

    private static EMChatManager instance;

    private String currentUser;
    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
            new HashMap<String, Hashtable<String, EMConversation>>();

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            final EMChatManager made = instance = new EMChatManager();
            final String user = remembered().getString("user", null);
            if (user != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (made) {
                            made.currentUser = user;
                        }
                    }
                }).start();
            }
        }
        return instance;
    }

    private static SharedPreferences remembered() {
        return CoreApplication.getInstance().getSharedPreferences("easemob", Context.MODE_PRIVATE);
    }

    /**
     * Logs in on a worker thread and tells the callback there, like the SDK does.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    callback.onError(ERROR_INVALID_USER, "invalid username or password");
                } else if (!NetUtils.hasNetwork(CoreApplication.getInstance())) {
                    callback.onError(ERROR_NO_NETWORK, "network unavailable");
                } else if (!serverReachable) {
                    callback.onError(ERROR_SERVER_UNREACHABLE, "chat server unreachable");
                } else {
                    synchronized (EMChatManager.this) {
                        currentUser = username;
                        remembered().edit().putString("user", username).apply();
                    }
                    callback.onSuccess();
                }
            }
        }).start();
    }

    /**
     * Logs out on a worker thread; the callback may be null.
     */
    public void logout(final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (EMChatManager.this) {
                    currentUser = null;
                    remembered().edit().remove("user").apply();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        return currentUser != null && nick != null;
    }

    /**
     * The conversations are already in memory; this only makes sure the user has a table of them.
     */
    public synchronized void loadAllConversations() {
        getAllConversations();
    }

    /**
     * @return the logged-in user's conversations by user name (empty when nobody is logged in)
     */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        if (currentUser == null) {
            return new Hashtable<String, EMConversation>();
        }
        return conversationsOf(currentUser);
    }

    /** That user's conversations by user name, a table made when absent. */
    private Hashtable<String, EMConversation> conversationsOf(String user) {
        Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new Hashtable<String, EMConversation>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    /**
     * @return the one-to-one conversation with that user, made when absent
     */
    public synchronized EMConversation getConversation(String username) {
        Hashtable<String, EMConversation> conversations = getAllConversations();
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, EMConversation.EMConversationType.Chat);
            if (currentUser != null) {
                conversations.put(username, conversation);
            }
        }
        return conversation;
    }

    public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        EMConversation conversation = getAllConversations().remove(username);
        if (conversation != null && deleteMessages) {
            conversation.clear();
        }
        return conversation != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Sends as the logged-in user: a chat message is kept in the conversation with the receiver and
     * delivered, unread, into the receiver's conversation with the sender; a command message is not
     * kept. The callback hears at once.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            if (currentUser == null) {
                callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            message.setFrom(currentUser);
            if (message.getType() != EMMessage.Type.CMD) {
                getConversation(message.getTo()).addMessage(message);
                Hashtable<String, EMConversation> received = conversationsOf(message.getTo());
                if (!received.containsKey(currentUser)) {
                    received.put(currentUser, new EMConversation(currentUser, EMConversation.EMConversationType.Chat));
                }
                received.get(currentUser).receiveMessage(message);
            }
        }
        callback.onSuccess();
    }
}
