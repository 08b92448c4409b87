package com.norlara.yiqikan.ui.view.recyclerviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that tells AnimRFRecyclerView how far a scroll went past the
 * content edge (negative at the top), which starts the pull-down refresh.
 */
public class AnimRFLinearLayoutManager extends LinearLayoutManager {

    private OverScrollListener overScrollListener;

    public AnimRFLinearLayoutManager(Context context) {
        super(context);
    }

    void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (overScrollListener != null && scrolled != dy) {
            overScrollListener.overScrollBy(dy - scrolled);
        }
        return scrolled;
    }
}
