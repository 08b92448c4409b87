/*
 * Working replacement of the Easemob chat SDK's EMContactManager: each user's chat blacklist, kept
 * in memory.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    private static EMContactManager instance;

    private final Map<String, List<String>> blackListByUser = new HashMap<String, List<String>>();

    public static synchronized EMContactManager getInstance() {
        if (instance == null) {
            instance = new EMContactManager();
        }
        return instance;
    }

    /**
     * Adds the user to the logged-in user's blacklist; refused when nobody is logged in.
     */
    public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
        String currentUser = EMChatManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        List<String> blackList = blackListByUser.get(currentUser);
        if (blackList == null) {
            blackList = new ArrayList<String>();
            blackListByUser.put(currentUser, blackList);
        }
        if (!blackList.contains(username)) {
            blackList.add(username);
        }
    }

    /**
     * @return the logged-in user's blacklist (empty when nobody is logged in)
     */
    public synchronized List<String> getBlackListUsernames() {
        List<String> blackList = blackListByUser.get(EMChatManager.getInstance().getCurrentUser());
        return blackList != null ? new ArrayList<String>(blackList) : new ArrayList<String>();
    }
}
