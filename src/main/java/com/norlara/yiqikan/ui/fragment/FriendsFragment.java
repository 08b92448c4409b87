/*
 * Hosts a two-tab pager holding FollowFragment and HotFragment under the titles in
 * tagCategoryValueList, with a tab strip and an add-friends button. onCreate fills the title and
 * key lists, and onCreateView builds the adapter and binds the pager and strip. onActivityCreated
 * then hands the inflated view to BaseFragment's setContentView. The adapter's instantiateItem
 * pushes each tab's key, title and order mode into its page and marks page 0 as the friend list. A
 * successful return from the add-friends screen refreshes page 0, and reloadUI forces every page
 * to be re-instantiated.
 */
package com.norlara.yiqikan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.GuideAttentionActivity;
import com.norlara.yiqikan.ui.activity.PhoneLoginActivity;
import com.norlara.yiqikan.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/***
 * 关注列表fm主界面
 *  Desc:   reload父容器，加载fragment适配器,容纳关注和热门
 *
 */

public class FriendsFragment extends BaseFragment {

    /**
     * Intent extra key, set to true when GuideAttentionActivity is opened from the add-friends
     * button here.
     */
    public static final String FLAG_FROM_MAIN_ACTIVITY = "FLAG_FROM_MAIN_ACTIVITY";

    private final static String TAG = FriendsFragment.class.getSimpleName();

    private View mContentView;

    private PagerSlidingTabStrip mTabStrip = null;
    private ViewPager mViewPager = null;
    private MyPagerAdapter myPagerAdapter = null;
    private FragmentManager fragmentManager = null;

    /**
     * Parallel lists indexed by pager position: the values are the tab titles and also fix
     * getCount, and the keys are the type numbers given to each page. Both must hold one entry per
     * fragment added in initViews.
     */
    private List<String> tagCategoryKeyList = new ArrayList<String>();
    private List<String> tagCategoryValueList = new ArrayList<String>();

    /**
     * Request code that onActivityResult matches to know the add-friends screen returned.
     */
    private static final int REQUEST_CODE_ADD_FRIENDS = 2002;

    private Context mContext;

    public FriendsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Child manager, so the pager's fragments belong to this fragment rather than the
        // activity. It must be set here before initViews builds the adapter with it.
        fragmentManager = getChildFragmentManager();

        tagCategoryValueList.add("关注");
        tagCategoryValueList.add("热门");

        tagCategoryKeyList.add("");
        tagCategoryKeyList.add("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the view is handed to BaseFragment only in onActivityCreated;
        // the view returned below comes from BaseFragment.
        mContentView = inflater.inflate(R.layout.fragment_friends, container, false);

        initViews(mContentView);

        mViewPager.setAdapter(myPagerAdapter);
        mTabStrip.setViewPager(mViewPager);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(mContentView);
        setEmptyText("暂时无数据");

        obtainData();
    }

    private void initViews(View view) {
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        myPagerAdapter = new MyPagerAdapter(fragmentManager);

        // Order fixes positions: index 0 is the follow page that onActivityResult refreshes and
        // instantiateItem marks as a friend list.
        myPagerAdapter.addFragment(new FollowFragment());
        myPagerAdapter.addFragment(new HotFragment());

        ImageView addFriends = (ImageView) view.findViewById(R.id.add_friends);
        addFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go to GuideAttentionActivity for a result; others are sent to
                // PhoneLoginActivity without a result, so no page refresh follows a login.
                if (ServerDataManager.getInstance(mContext).isHasLogined()) {
                    Intent intent = new Intent(mContext, GuideAttentionActivity.class);
                    intent.putExtra(FLAG_FROM_MAIN_ACTIVITY, true);
                    startActivityForResult(intent, REQUEST_CODE_ADD_FRIENDS);
                } else {
                    startActivity(new Intent(mContext, PhoneLoginActivity.class));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tjq", TAG + "---onActivityResult---requestCode=" + requestCode);
        if (resultCode == Activity.RESULT_OK && REQUEST_CODE_ADD_FRIENDS == requestCode) {
            //添加关注好友后，刷新关注页面对应的fragment
            Log.d("tjq", TAG + "---onActivityResult---REQUEST_CODE_ADD_FRIENDS");
            // Index 0 is the follow page; after instantiateItem it holds the instance the
            // FragmentManager actually shows.
            myPagerAdapter.getmFragments().get(0).freshData();
        }
    }

    private void obtainData() {

        setContentShown(false);

        setContentShown(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Seeded by addFragment; instantiateItem overwrites each slot with the instance returned
         * by the FragmentManager.
         */
        private final List<PullFreshFragment> mFragments = new ArrayList<PullFreshFragment>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(PullFreshFragment fragment) {
            mFragments.add(fragment);
        }

        public List<PullFreshFragment> getmFragments() {
            return mFragments;
        }

        @Override
        public PullFreshFragment getItem(int position) {
            Log.d("tjq", TAG + "---MyPagerAdapter---getItem---mFragments.get(position)---position=" + position);
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tagCategoryValueList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the title list, so it must match the number of added fragments
            // or getItem goes out of range.
            return tagCategoryValueList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged, called by reloadUI, re-run instantiateItem
            // for every page, which reapplies the tab settings below.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the manager already holds under this
            // position's tag and calls getItem only when there is none. After a state restore, for
            // example, the restored instance comes back here instead of the list entry.
            PullFreshFragment pageFragment = (PullFreshFragment) super.instantiateItem(container, position);
            mFragments.set(position, pageFragment);
            String typeNo = pageFragment.getTagTypeNo();
            Log.d("tjq", TAG + "---fetchTagsCategory---onResponse---typeNo=" + typeNo + ",isEmpty=" + TextUtils.isEmpty(typeNo)
                    + ",equals=" + typeNo.equals(tagCategoryKeyList.get(position)));
            // Settings are written only when the page has no type number or a different one, so a
            // reattached page that already carries its tab's key keeps its current order mode.
            if (TextUtils.isEmpty(typeNo) || !typeNo.equals(tagCategoryKeyList.get(position))) {
                pageFragment.setTagTypeNo(tagCategoryKeyList.get(position));
                pageFragment.setOrderMode("1");
                pageFragment.setTagTypeValue(tagCategoryValueList.get(position));
            }
            if (position == 0) {
                //处理关注界面的数据用户列表，即传递参数
                pageFragment.setIsFriendList(true);
            }
            return pageFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("tjq", TAG + "---setUserVisibleHint---isVisibleToUser=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        //根据当前的pos找到对应的fragment，设置visiblehint
        if (myPagerAdapter != null && mViewPager != null) {
            // Forward the hint to the visible page only. Both fields are null until onCreateView
            // runs, and the hint can arrive before that.
            myPagerAdapter.getItem(mViewPager.getCurrentItem()).setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void reloadUI() {
        myPagerAdapter.notifyDataSetChanged();
    }
}
