package com.norlara.yiqikan.glass.ui.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    /**
     * Allows you to change the Typeface of a Text Label.
     *
     * @param tf - Typeface to display
     */
    public void setTextTypeface(final Typeface tf);

    /**
     * Set the Drawable that this animation should use for it's loading
     * animation.
     *
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the text to show when the Layout is being pulled and will
     * <var>not</var> refresh if released.
     *
     * @param pullLabel - Label to set
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to show when the Layout is refreshing.
     *
     * @param refreshingLabel - Label to set
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to show when the Layout will refresh if released.
     *
     * @param releaseLabel - Label to set
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the text shown as the last updated label.
     */
    public void setLastUpdatedLabel(CharSequence currentLabel);
}
