/*
 * Searches either content tags or users from a single text field, depending on which of two
 * ViewPager tabs is showing. Each non-empty text change is routed by currentPage to a Volley POST
 * built with JsonRequest and queued on App's request queue under a per-kind tag. Before queuing,
 * any pending request of the same kind is cancelled, so only the newest keyword's reply is
 * normally delivered. Successful replies go to SearchContentFragment or SearchUserFragment, whose
 * references MyPagerAdapter refreshes whenever the pager instantiates them. Switching tabs clears
 * the field and swaps the hint, and onDestroy cancels both request tags.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.bean.UserInfoList;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.fragment.SearchContentFragment;
import com.norlara.yiqikan.ui.fragment.SearchUserFragment;
import com.norlara.yiqikan.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final static String TAG = SearchActivity.class.getSimpleName();
    private Context mContext;
    private PagerSlidingTabStrip mTabStrip = null;
    private ViewPager mViewPager = null;

    private EditText searchEdit;
    private LinearLayout searchDelete;
    /**
     * Index of the visible tab, 0 for content and 1 for users; it picks both the hint in clearEdit
     * and the request in searchContentUser.
     */
    private  int currentPage = 0;
    private SearchContentFragment mSearchContentFragment;
    private SearchUserFragment mSearchUserFragment;
    /**
     * Tab titles read by MyPagerAdapter.getPageTitle; their order must match the order in which
     * fragments are added in setupView.
     */
    private List<String> title = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Titles are added before setupView because binding the tab strip to the pager reads page
        // titles from the adapter.
        title.add("内容");
        title.add("用户");
        findView();
        setupView();
        initData();
    }

    @Override
    public void findView() {
        mContext = this;
        mTabStrip = (PagerSlidingTabStrip)findViewById(R.id.discover_activity_tabs);
        mViewPager = (ViewPager)findViewById(R.id.discover_activity_pager);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchDelete = (LinearLayout) findViewById(R.id.search_delete);
    }

    @Override
    public void setupView() {

        // The two fragments created here can be replaced by instances the FragmentManager
        // restores; instantiateItem points the fields at whichever instance is actually attached.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mSearchContentFragment = new SearchContentFragment();
        mSearchUserFragment = new SearchUserFragment();
        myPagerAdapter.addFragment(mSearchContentFragment);
        myPagerAdapter.addFragment(mSearchUserFragment);
        mViewPager.setAdapter(myPagerAdapter);
        mTabStrip.setViewPager(mViewPager);

        //列表滑动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated before clearEdit so the hint matches the newly selected
                // tab.
                currentPage=position;
                clearEdit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //搜索编辑框监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, so typing "abc" sends three searches in turn, each
                // cancelling the still-pending previous one through its tag.
                if ( !TextUtils.isEmpty(s.toString()) ) {
                    searchContentUser(s.toString());
                    searchDelete.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the field, by the delete button or by clearEdit, ends here and
                    // sends no request.
                    searchDelete.setVisibility(View.GONE);
                }

            }
        });

        searchDelete.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.search_delete) {
            searchEdit.setText("");
        }
    }

    /*****
     * 切换清除Edit
     *
     */
    private void clearEdit() {
        // Null text triggers afterTextChanged with empty text, which hides the delete button
        // without searching.
        searchEdit.setText(null);
        if ( currentPage == 0 ) {
            searchEdit.setHint("搜索内容");
        } else if ( currentPage == 1 ) {
            searchEdit.setHint("搜索用户");
        }
    }


    /*****
     * 搜索标签和用户
     *
     */
    private void searchContentUser(String word) {
        // When checkNetwork returns false no request is sent and the fragments keep their current
        // results.
        if(checkNetwork()) {
            if ( currentPage == 0 ) {
                searchContent(word);
            } else if ( currentPage == 1 ) {
                searchUser(word);
            }
        }
    }

    /*****
     * 搜索标签
     *
     */
    private void searchContent(String word) {
        // The null tag type is dropped by fetchTagsFromServer, so the request carries only funcNo,
        // keyWord and num.
        fetchTagsFromServer(null, word, "-1");
    }


    /*****
     * 搜索用户
     *
     */
    private void searchUser(String word) {

        // Cancelling by tag drops an earlier user search still queued, so its reply is not
        // delivered after a newer keyword has been sent.
        App.getInstance().cancelPendingRequests(TAG + "User");

        Map<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102009");
        map.put("keyWord", word);

        final JSONObject paramObject = new JSONObject(map);
        JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, paramObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("tjq", TAG + "---searchUser---onResponse---jsonObject=" + jsonObject);

                        String error = jsonObject.optString("error_no");
                        if (!TextUtils.isEmpty(error)&& error.equals("0")) {
                            UserInfoList uil = JsonParseUtil.parseJsonToObject(jsonObject, UserInfoList.class);
                            List<UserInfoBean> listusers = uil.getResultsList();
                            // An empty or missing list shows a "no related users" toast and leaves
                            // the fragment's previous list unchanged.
                            if ( null != listusers && listusers.size() > 0 ) {

                                mSearchUserFragment.setUsersList(listusers);

                            } else {
                                Toast.makeText(mContext, "没有相关用户", Toast.LENGTH_LONG).show();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );

        // 15-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 15 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        App.getInstance().addToRequestQueue(jsonRequest, TAG+"User");
    }


    /*****
     * 和服务器交互的接口
     * @param tagTypeNo
     * @param keyWord
     * @param num
     */
    private void fetchTagsFromServer(String tagTypeNo, String keyWord, String num) {

        App.getInstance().cancelPendingRequests(TAG + "Tag");

        Map<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102014");
        // Null or empty parameters are left out of the request body rather than sent as empty
        // strings.
        if( !TextUtils.isEmpty(tagTypeNo) ) {
            map.put("tagTypeNo", tagTypeNo);
        }
        if ( !TextUtils.isEmpty(keyWord) ) {
            map.put("keyWord", keyWord);
        }
        if( !TextUtils.isEmpty(num) ) {
            map.put("num", num);
        }

        final JSONObject paramObject = new JSONObject(map);
       JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, paramObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("tjq", TAG + "---fetchTagsFromServer---onResponse---jsonObject=" + jsonObject);

                        String error = jsonObject.optString("error_no");
                        if (!TextUtils.isEmpty(error)&& error.equals("0")) {                               //请求数据成功

                            JSONArray jsonArray = jsonObject.optJSONArray("results");

                            // The two lists are parallel: tagValue and tagNo of results[2] both
                            // land at index 2, so the fragment can pair each shown value with its
                            // key.
                            List<String> tagValueList = new ArrayList<>();
                            List<String> tagKeyList = new ArrayList<>();
                            try {
                                tagValueList.clear();
                                tagKeyList.clear();
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    tagValueList.add(jo.optString("tagValue"));
                                    tagKeyList.add(jo.optString("tagNo"));
                                }
                                // An empty or absent results array yields zero tags and a toast,
                                // and the fragment keeps its previous tags.
                                if ( null != tagValueList && tagValueList.size() > 0 ) {

                                    mSearchContentFragment.setTagValueList(tagValueList, tagKeyList);

                                } else {
                                    Toast.makeText(mContext, "没有相关标签", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A JSONException skips both the fragment update and the toast for
                                // this reply.
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        App.getInstance().addToRequestQueue(jsonRequest,TAG+"Tag");

    }

    @Override
    public void onBackPressed() {
        finish();
        // Calling overridePendingTransition right after finish sets the exit animation for this
        // activity; back(View) uses the same pair.
        overridePendingTransition(R.anim.fade_no, R.anim.no_to_transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both tags stops late replies from reaching the fragments of a destroyed
        // activity.
        App.getInstance().cancelPendingRequests(TAG+"Tag");
        App.getInstance().cancelPendingRequests(TAG+"User");
    }

    @Override
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.fade_no, R.anim.no_to_transparent);
    }

    /**
     * Keeps fragments in the order they are added, so position 0 is the content tab and 1 the user
     * tab, matching title and currentPage.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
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
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position when one
            // exists. The list entry and the matching activity field are replaced with that
            // instance so search results reach the fragment on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            if (fragment instanceof SearchContentFragment) {
                mSearchContentFragment = (SearchContentFragment) fragment;
            } else if (fragment instanceof SearchUserFragment) {
                mSearchUserFragment = (SearchUserFragment) fragment;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

}
