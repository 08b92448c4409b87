package com.norlara.yiqikan.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.GuideUserInfoBean;
import com.norlara.yiqikan.data.bean.GuideUserInfoList;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.GuideAttentionActivity;
import com.norlara.yiqikan.ui.view.PagerSlidingTabStrip;
import com.norlara.yiqikan.wbapi.WeiBoManager;
import com.norlara.yiqikan.wbapi.WeiboFriendBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Guide screen with three tabs: recommended friends, Weibo friends and contact friends. Content
 * stays hidden until each tab's data is marked loaded in loadFlag.
 */
public class GuideFragment extends ProgressFragment {

    private static final String TAG = GuideFragment.class.getSimpleName();
    private View mContentView;
    private Context mContext;

    private PagerSlidingTabStrip mTabStrip = null;

    private MyPagerAdapter myPagerAdapter = null;
    private FragmentManager fragmentManager = null;
    private List<String> title = new ArrayList<>();

    private GuideAttentionActivity mGuideAttentionActivity;

    /**
     * One flag per tab index (0 recommended, 1 Weibo, 2 contacts). An index is marked when its
     * response has error_no "0", when its request fails, or when there is nothing to fetch for it.
     */
    private boolean[] loadFlag = {false, false, false};

    // 推荐好友
    private List<GuideUserInfoBean> recommendList = new ArrayList<>();
    // 微博好友
    private List<GuideUserInfoBean> recommendWeiboList;
    private List<GuideUserInfoBean> recommendContactList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager is used because the pager pages live inside this fragment, not
        // directly in the activity.
        fragmentManager = getChildFragmentManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_guide, container, false);
        initViews(mContentView);

        // Returns the base view. mContentView is installed later through setContentView in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // data is loading, The progress bar displays
        setContentView(mContentView);
        // No match content, text display
        setEmptyText("No Data");

        obtainData();
    }

    private void initViews(View view) {
        mContext = getActivity();
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.guide_fragment_tabs);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.guide_fragment_pager);
        myPagerAdapter = new MyPagerAdapter(fragmentManager);
        myPagerAdapter.addFragment(new GuideFollowFragment());
        myPagerAdapter.addFragment(new GuideFollowFragment());
        myPagerAdapter.addFragment(new GuideFollowFragment());
        mViewPager.setAdapter(myPagerAdapter);
        mTabStrip.setViewPager(mViewPager);
    }

    private void obtainData() {
        // getCount reads title.size(), so the pager shows no pages until these titles are added.
        // Their order must match indices 0..2 in loadFlag and instantiateItem.
        title.add("推荐好友");
        title.add("微博好友");
        title.add("通讯录好友");

        setContentShown(false);

        UserInfoBean userInfoBean = ServerDataManager.getInstance(mContext).getUserInfoBean();

        // Recommended friends are always fetched. The Weibo and contact tabs are fetched only when
        // the account type or a binding matches "304" or "104"; otherwise the tab is marked loaded
        // at once with no data.
        fetchRecommendFriendList();
        if (userInfoBean != null) {
            if (userInfoBean.getAcctType().equals("304") ||
                    ServerDataManager.getInstance(mContext).findBind("304")) {
                // 有微博登录
                fetchRecommendWeiboList(false);
            } else {
                setLoadFlag(1);
            }
            if (userInfoBean.getAcctType().equals("104") ||
                    ServerDataManager.getInstance(mContext).findBind("104")) {
                // 有电话登录
                fetchRecommendContactList(false);
            } else {
                setLoadFlag(2);
            }
        }

    }

    private void setLoadFlag(int index) {
        // The lock is on the class, so all GuideFragment instances share it.
        synchronized (GuideFragment.class) {
            loadFlag[index] = true;
            if (loadFlag[0] && loadFlag[1] && loadFlag[2]) {
                refreshUI();
            }
        }
    }

    private void refreshUI() {
        // With POSITION_NONE, this rebuilds every page through instantiateItem, which pushes the
        // latest lists. The tab strip is refreshed after the adapter so it reads the new titles.
        myPagerAdapter.notifyDataSetChanged();
        mTabStrip.notifyDataSetChanged();

        setContentShown(true);
    }

    public void setGuideAttentionActivity(GuideAttentionActivity guideAttentionActivity) {
        this.mGuideAttentionActivity = guideAttentionActivity;
    }

    @Override
    public void onDestroyView() {
        Log.d("tjq", TAG + "---onDestroyView");
        super.onDestroyView();
        // Cancels every queued request tagged with this class name, so callbacks do not run
        // against a destroyed view. The tag is per class, not per instance.
        App.getInstance().cancelPendingRequests(TAG);
    }

    public void bindWeiboOrPhone(int flag) {
        // 2002 and 2003 are the flag types that instantiateItem gives to tabs 1 and 2.
        if (flag == 2002) {
            // 微博
            mGuideAttentionActivity.loginByWeiBo();
        } else if (flag == 2003) {
            // 电话
            mGuideAttentionActivity.loginByPhone();
        }
    }

    /**
     * 获取推荐好友
     */
    public void fetchRecommendFriendList() {
        Log.d("tjq", TAG + "---fetchRecommendFriendList---");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102026");
        JSONObject paramObject = new JSONObject(map);
        JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, paramObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchRecommendFriendList---onResponse---jsonObject=" + jsonObject);

                String error = jsonObject.optString("error_no");
                // Any other error_no, or a missing one, leaves the list unchanged and flag 0
                // unset.
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    GuideUserInfoList guideUserInfoList = JsonParseUtil.parseJsonToObject(jsonObject, GuideUserInfoList.class);
                    List<GuideUserInfoBean> resultsList = guideUserInfoList.getResultsList();
                    if (resultsList != null) {
                        // A null result keeps the previous list, which starts as an empty list.
                        recommendList = resultsList;
                    }
                    setLoadFlag(0);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setLoadFlag(0);
            }
        });
        // 15 s timeout, one retry and backoff multiplier 1.0, so the retry also waits 15 s, up to
        // about 30 s in total.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        App.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * 获取微博好友列表
     */
    public void fetchRecommendWeiboList(final boolean isSetDown) {
        Log.d("tjq", TAG + "---fetchRecommendWeiboList---");
        String acct_values = "";
        List<WeiboFriendBean> friendsList = WeiBoManager.getInstance(mContext).getFriendsList();
        // No Weibo friends means no request; the tab is marked loaded with an empty list.
        if (friendsList.size() <= 0) {
            setLoadFlag(1);
            recommendWeiboList = new ArrayList<>();
        } else {
            for (WeiboFriendBean weiboFriendBean : friendsList) {
                if (TextUtils.isEmpty(acct_values)) {
                    acct_values = weiboFriendBean.idstr;
                } else {
                    // Ids are joined with "|", for example "11|22|33".
                    acct_values = acct_values + "|" + weiboFriendBean.idstr;
                }
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("funcNo", "1102025");
            map.put("acct_type", "304");
            map.put("acct_values", acct_values);
            JSONObject paramObject = new JSONObject(map);
            JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, paramObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tjq", TAG + "---fetchRecommendWeiboList---onResponse---jsonObject=" + jsonObject);

                    String error = jsonObject.optString("error_no");
                    if (!TextUtils.isEmpty(error) && error.equals("0")) {
                        GuideUserInfoList guideUserInfoList = JsonParseUtil.parseJsonToObject(jsonObject, GuideUserInfoList.class);
                        List<GuideUserInfoBean> resultsList = guideUserInfoList.getResultsList();
                        if (resultsList != null) {
                            Log.d("tjq", TAG + "---fetchRecommendWeiboList---resultsList != null");
                            recommendWeiboList = resultsList;
                        }
                        if (isSetDown) {
                            myPagerAdapter.getmFragments().get(1).setRecommendList(true, recommendWeiboList);
                        } else {
                            setLoadFlag(1);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!isSetDown) {
                        setLoadFlag(1);
                    }
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
            App.getInstance().addToRequestQueue(jsonRequest, TAG);
        }

    }

    /**
     * 获取通讯录好友列表
     */
    public void fetchRecommendContactList(final boolean isSetDown) {
        // isSetDown has the same meaning as in fetchRecommendWeiboList, applied to tab 2.
        List<String> phoneContacts = getPhoneContacts();
        if (phoneContacts.size() <= 0) {
            setLoadFlag(2);
            recommendContactList = new ArrayList<>();
        } else {
            String acct_values = "";
            for (String phone : phoneContacts) {
                if (TextUtils.isEmpty(acct_values)) {
                    acct_values = phone;
                } else {
                    // Numbers are joined with "|", for example "13800138000|13900139000".
                    // Duplicate numbers are kept.
                    acct_values = acct_values + "|" + phone;
                }
            }
            Log.d("tjq", TAG + "---fetchRecommendContactList---acct_values=" + acct_values);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("funcNo", "1102025");
            map.put("acct_type", "104");
            map.put("acct_values", acct_values);
            JSONObject paramObject = new JSONObject(map);
            JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, paramObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tjq", TAG + "---fetchRecommendContactList---onResponse---jsonObject=" + jsonObject);

                    String error = jsonObject.optString("error_no");
                    if (!TextUtils.isEmpty(error) && error.equals("0")) {
                        GuideUserInfoList guideUserInfoList = JsonParseUtil.parseJsonToObject(jsonObject, GuideUserInfoList.class);
                        List<GuideUserInfoBean> resultsList = guideUserInfoList.getResultsList();
                        if (resultsList != null) {
                            recommendContactList = resultsList;
                        }
                        if (isSetDown) {
                            myPagerAdapter.getmFragments().get(2).setRecommendList(true, recommendContactList);
                        } else {
                            setLoadFlag(2);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!isSetDown) {
                        setLoadFlag(2);
                    }
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
            App.getInstance().addToRequestQueue(jsonRequest, TAG);
        }

    }

    /**
     * Reads only the NUMBER column of every phone entry. Empty numbers are skipped; if the query
     * returns no cursor, the result is an empty list.
     */
    private List<String> getPhoneContacts() {
        List<String> phoneNumberList = new ArrayList<>();
        ContentResolver resolver = getActivity().getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                int columnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = phoneCursor.getString(columnIndex);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Spaces are removed, so "138 0013 8000" becomes "13800138000".
                    phoneNumberList.add(phoneNumber.replace(" ", "").trim());
                }
            }
        }
        if (phoneCursor != null) {
            try {
                phoneCursor.close();
            } catch (Exception e) {
                Log.d("tjq", "e.getMessage():" + e.getMessage());
            }
        }

        return phoneNumberList;
    }

    /**
     * Pages are fixed in mFragments in the order added, while the page count comes from title.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<GuideFollowFragment> mFragments = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(GuideFollowFragment fragment) {
            mFragments.add(fragment);
        }

        public List<GuideFollowFragment> getmFragments() {
            return mFragments;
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
            return title.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged treats all pages as changed, so instantiateItem runs
            // again and re-applies type and list.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("tjq", TAG + "---MyPagerAdapter---instantiateItem---position=" + position);
            // The base adapter reuses a fragment already held by the FragmentManager for this
            // position, so mFragments is given the returned instance.
            GuideFollowFragment pageFragment = (GuideFollowFragment) super.instantiateItem(container, position);
            mFragments.set(position, pageFragment);
            if (position == 0) {
                pageFragment.setFlagType(2001);
                pageFragment.setRecommendList(false, recommendList);
            } else if (position == 1) {
                pageFragment.setFlagType(2002);
                pageFragment.setRecommendList(false, recommendWeiboList);
                pageFragment.setGuideFragment(GuideFragment.this);
            } else if (position == 2) {
                pageFragment.setFlagType(2003);
                pageFragment.setRecommendList(false, recommendContactList);
                pageFragment.setGuideFragment(GuideFragment.this);
            }
            return pageFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
