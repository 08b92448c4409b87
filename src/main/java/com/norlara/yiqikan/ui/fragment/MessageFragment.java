package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.activity.MainActivity;
import com.norlara.yiqikan.ui.activity.UserListActivity;
import com.norlara.yiqikan.ui.view.BaseViewPager;
import com.norlara.yiqikan.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Message tab holding two pages, notifications and private messages. Swiping between them is
 * turned off.
 */
public class MessageFragment extends BaseFragment {
    private static final String TAG = MessageFragment.class.getSimpleName();

    private View mContentView;
    private Context mContext;

    private PagerSlidingTabStrip mTabStrip = null;
    private BaseViewPager mViewPager = null;
    private MyPagerAdapter myPagerAdapter = null;

    private FragmentManager fragmentManager = null;
    private List<String> title = new ArrayList<>();

    private boolean hasUnreadLabel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getChildFragmentManager();
        // Titles are added once per instance in onCreate. Their order matches the pages added in
        // initViews.
        title.add("通知");
        title.add("私信");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_message, container ,false);
        initViews(mContentView);
        // The adapter is attached here, right after initViews creates it.
        mViewPager.setAdapter(myPagerAdapter);
        mTabStrip.setViewPager(mViewPager);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // data is loading, The progress bar displays
        setContentView(mContentView);
        // No match content, text display
        setEmptyText("暂时无数据");

        obtainData();
    }

    private void initViews(View view) {
        mContext = getActivity();
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (BaseViewPager) view.findViewById(R.id.pager);
        mViewPager.setCanScroll(false);
        myPagerAdapter = new MyPagerAdapter(fragmentManager);
        MsgNotificationFragment msgNotificationFragment = new MsgNotificationFragment();
        // The notification page gets a reference to this fragment.
        msgNotificationFragment.setMessageFragment(this);
        myPagerAdapter.addFragment(msgNotificationFragment);
        myPagerAdapter.addFragment(new MsgPersonalFragment());

        final ImageView AddFriends = (ImageView) view.findViewById(R.id.chat_friends);
        AddFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserListActivity.class);
                intent.putExtra("KRY_TITLE_NAME", "VALUE_FOR_CHAT");
                startActivity(intent);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("tjq", TAG + "---setUserVisibleHint---isVisibleToUser=" + isVisibleToUser + ",isNeedReloadUI=" + isNeedReloadUI);
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the tab becomes visible and a reload is pending. The flag is then
        // cleared, so it reloads once per request.
        if (isVisibleToUser && isNeedReloadUI) {
            reloadUI();

            isNeedReloadUI = false;
        }
    }

    @Override
    public void reloadUI() {
        // The adapter can be null here, because the pager may call setUserVisibleHint before
        // onCreateView has run.
        if (myPagerAdapter != null) {
            myPagerAdapter.notifyDataSetChanged();
        }
    }

    private void obtainData() {
        // Nothing is loaded here. Progress is shown and then hidden at once, so the content
        // appears.
        setContentShown(false);

        setContentShown(true);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter{
        private final List<Fragment> mFragments = new ArrayList<Fragment>();
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public List<Fragment> getmFragments() {
            return mFragments;
        }
        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
        @Override
        public int getCount() {
            // The count comes from the pages, not from title. Both hold two entries.
            return mFragments.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged rebuilds both pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    public boolean getHasUnreadLabel() {
        return hasUnreadLabel;
    }

    /**
     * Updates the tab strip first and then the activity. The activity must be a MainActivity, or
     * the cast throws.
     */
    public void updateUnreadLabel(boolean isShow) {
        hasUnreadLabel = isShow;
        mTabStrip.updateUnreadLabel(isShow);
        ((MainActivity) getActivity()).updateUnreadLabel();
    }

    public void refresh() {
        Log.d("tjq", TAG + "---refreshUI()");
        // getItem returns the instance from mFragments, which may not be the one the
        // FragmentManager shows.
        MsgPersonalFragment msgPersonalFragment = (MsgPersonalFragment) myPagerAdapter.getItem(1);
        msgPersonalFragment.refresh();
    }
}
