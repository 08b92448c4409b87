/*
 * Callback that receives one integer over-scroll amount.
 */
package com.norlara.yiqikan.ui.view.recyclerviews;

public interface OverScrollListener {
    void overScrollBy(int overScroll);
}
