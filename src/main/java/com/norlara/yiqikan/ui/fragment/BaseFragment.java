package com.norlara.yiqikan.ui.fragment;

/**
 * A main-screen tab that redraws itself on demand (reloadUI) or the next time it shows
 * (isNeedReloadUI).
 */
public abstract class BaseFragment extends ProgressFragment {

    protected boolean isNeedReloadUI = false;

    public void setReloadUIFlag(boolean isNeedReloadUI) {
        this.isNeedReloadUI = isNeedReloadUI;
    }

    public abstract void reloadUI();
}
