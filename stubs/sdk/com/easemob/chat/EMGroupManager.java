/*
 * Working replacement of the Easemob chat SDK's EMGroupManager. Nothing in the app makes or joins a
 * group, so there are none to load.
 */
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
