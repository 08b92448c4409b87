package com.norlara.yiqikan.ui.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SwipeMenuListView that refreshes when pulled down and loads more when pulled up.
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeMenuListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context);
    }
}
