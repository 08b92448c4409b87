package com.norlara.yiqikan.ui.view.pullrefresh;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuListView row shows when slid open, in order from left to right. A
 * SwipeMenuCreator fills one for each row.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
