package com.norlara.yiqikan.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A fragment that shows a progress indicator until its content is loaded, and a text when the
 * content is empty. Subclasses install their view with setContentView in onActivityCreated.
 */
public class ProgressFragment extends BaseShareFragment {

    private View mProgressView;
    private FrameLayout mContentContainer;
    private TextView mEmptyView;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        mContentContainer = new FrameLayout(getActivity());
        root.addView(mContentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(getActivity());
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgressView = new ProgressBar(getActivity());
        mProgressView.setVisibility(View.GONE);
        root.addView(mProgressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public void setContentView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mContentContainer.removeAllViews();
        mContentContainer.addView(view);
        mContentView = view;
    }

    public void setEmptyText(String text) {
        mEmptyView.setText(text);
    }

    /** Shows the content (true) or the progress indicator (false). */
    public void setContentShown(boolean shown) {
        mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Shows the empty text instead of the content, or the content again. */
    public void setContentEmpty(boolean isEmpty) {
        if (mContentView != null) {
            mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
