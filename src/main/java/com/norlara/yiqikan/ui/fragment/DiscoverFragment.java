/*
 * Hosts a tab strip over a ViewPager whose pages are PullFreshFragment instances, one per tag
 * category fetched from the server. On activity creation it hides the content and requests the
 * category list. It fills two parallel lists of category numbers and names, then refreshes the
 * adapter and the tab strip. The adapter returns POSITION_NONE for every page, so each
 * notifyDataSetChanged rebuilds the pages. instantiateItem then hands each page the category
 * number and name for its position. A search bar opens search when the user is logged in, or the
 * login screen otherwise.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.PhoneLoginActivity;
import com.norlara.yiqikan.ui.activity.SearchActivity;
import com.norlara.yiqikan.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DiscoverFragment.class.getSimpleName();

    private View mContentView;

    private PagerSlidingTabStrip mTabStrip = null;
    private ViewPager mViewPager = null;

    private MyPagerAdapter myPagerAdapter = null;
    private FragmentManager fragmentManager = null;

    /**
     * Parallel lists filled in the same loop, so index i of both describes one category. getCount
     * uses the names while instantiateItem indexes the numbers, so the two must stay the same
     * length.
     */
    private List<String> tagCategoryKeyList = new ArrayList<>();
    private List<String> tagCategoryValueList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragment manager, so the pager's pages belong to this fragment rather than to the
        // activity.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept and handed to setContentView in onActivityCreated; the view
        // returned here comes from BaseFragment.
        mContentView = inflater.inflate(R.layout.fragment_discover, container, false);
        initViews(mContentView);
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
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.discover_fragment_searhbar);
        relativeLayout.setOnClickListener(this);

        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.discover_fragment_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.discover_fragment_pager);
        myPagerAdapter = new DiscoverFragment.MyPagerAdapter(fragmentManager);

        mViewPager.setAdapter(myPagerAdapter);
        mTabStrip.setViewPager(mViewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the selected page index under "curIndex".
        outState.putInt("curIndex", mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("tjq", TAG + "---setUserVisibleHint---isVisibleToUser=" + isVisibleToUser + ",isNeedReloadUI=" + isNeedReloadUI);
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && myPagerAdapter != null && myPagerAdapter.getCount() > 0 && mViewPager != null) {
            myPagerAdapter.getItem(mViewPager.getCurrentItem()).setUserVisibleHint(true);
        }

        // isNeedReloadUI is a flag from BaseFragment. A pending reload runs only once the fragment
        // becomes visible, and the flag is cleared afterwards.
        if(isVisibleToUser && isNeedReloadUI) {
            reloadUI();
            isNeedReloadUI = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("tjq", TAG + "---onHiddenChanged---hidden=" + hidden);
    }

    @Override
    public void reloadUI() {
        // Because getItemPosition returns POSITION_NONE, this drops and rebuilds every page.
        myPagerAdapter.notifyDataSetChanged();
    }

    // 获取数据
    private void obtainData() {
        // Content stays hidden until fetchTagsCategory gets a non-empty list or an error.
        setContentShown(false);
        fetchTagsCategory();
    }

    private void fetchTagsCategory() {
        HashMap<String,String> paramMap = new HashMap<>();

        paramMap.put("funcNo", "1102013");

        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", paramMap, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG +"---fetchTagsCategory---onResponse" + "---jsonObject="+jsonObject);
                String resultCode = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    try {
                        // Both lists are cleared before refilling, so a repeated fetch replaces
                        // the categories instead of appending duplicates.
                        tagCategoryKeyList.clear();
                        tagCategoryValueList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            // optString gives "" for a missing field, so an entry without one
                            // still adds a pair and the two lists stay aligned.
                            tagCategoryKeyList.add(jo.optString("tagTypeNo"));
                            tagCategoryValueList.add(jo.optString("tagTypeValue"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With zero categories the adapter is not refreshed and the content stays
                    // hidden.
                    if(tagCategoryKeyList.size() > 0) {
                        myPagerAdapter.notifyDataSetChanged();
                        mTabStrip.notifyDataSetChanged();
                        setContentShown(true);
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG +"---fetchTagsCategory---onErrorResponse" + "---e="+e);
                // On failure the content is shown anyway, with the pager keeping whatever
                // categories it already had.
                setContentShown(true);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.discover_fragment_searhbar:
                if(!ServerDataManager.getInstance(getActivity()).isHasLogined()) {
                    Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    // Above API level 5, the custom transition is applied straight after starting
                    // search.
                    if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                        getActivity().overridePendingTransition(R.anim.transparent_to_no, R.anim.fade_no);
                    }
                }
                break;
        }
    }

    /**
     * As a FragmentStatePagerAdapter, it may destroy off-screen pages with their state saved and
     * later restore them through instantiateItem.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("tjq", TAG +"---MyPagerAdapter---getItem---new PullFreshFragment()---position="+position );
            // Always returns a blank page; its category is assigned in instantiateItem.
            return new PullFreshFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tagCategoryValueList.get(position);
        }

        @Override
        public int getCount() {
            return tagCategoryValueList.size();
        }

        //只要返回POSITION_NONE就会重载
        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged removes and recreates all
            // pages instead of keeping them by position.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            //得到缓存的fragment
            PullFreshFragment pageFragment = (PullFreshFragment)super.instantiateItem(container, position);
            //获得tag
            String typeNo = pageFragment.getTagTypeNo();
            Log.d("tjq", TAG +"---MyPagerAdapter---instantiateItem---onResponse" +
                    "---typeNo="+typeNo+",isEmpty="+TextUtils.isEmpty(typeNo)+
                    ",equals="+typeNo.equals(tagCategoryKeyList.get(position)));

            // A restored or reused page may carry an old number. When that number is empty or
            // differs from the key at this position, both number and name are rewritten. For
            // example, a page holding "A" at position 1 after the key there becomes "B" gets "B"
            // and the matching name.
            if(TextUtils.isEmpty(typeNo) || !typeNo.equals(tagCategoryKeyList.get(position))) {
                pageFragment.setTagTypeNo(tagCategoryKeyList.get(position));
                pageFragment.setTagTypeValue(tagCategoryValueList.get(position));
            }

            return pageFragment;
        }

        //销毁item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("tjq", TAG +"---MyPagerAdapter---destroyItem---onResponse"+ "---position="+position);
            super.destroyItem(container, position, object);
        }
    }


}
