package com.norlara.yiqikan.ui.view.pullrefresh;

public interface ILoadingLayout {

    /**
     * States of a pull-to-refresh layout, switched through setState and read back through
     * getState.
     */
    public enum State {
        NONE,
        RESET,
        PULL_TO_REFRESH,

        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently in refreshing state
         */
        REFRESHING,
        @Deprecated
        LOADING,

        /**
         * When the UI is in a state which means that there is no more operations can be operated
         */
        NO_MORE_DATA;
    }

    public State getState();
    public void setState(State state);
    public int getContentSize();
    public void onPull(float scaleOfLayout);
}
