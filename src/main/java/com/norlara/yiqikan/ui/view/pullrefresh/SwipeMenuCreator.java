/*
 * Callback that fills in the SwipeMenu it is given.
 */
package com.norlara.yiqikan.ui.view.pullrefresh;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
