/*
 * Declares two methods that each take a View to be used as an empty view.
 */
package com.norlara.yiqikan.glass.ui.view.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);
}
