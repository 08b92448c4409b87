package com.norlara.yiqikan.glass.ui.fragment;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * Base of the glasses' photo and video grid pages: the grid they show.
 */
public class AbsListViewBaseFragment extends Fragment {
	protected AbsListView listView;
}
