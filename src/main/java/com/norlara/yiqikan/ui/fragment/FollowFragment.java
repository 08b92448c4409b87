/*
 * Shows issues from followed users in a pull-to-refresh list and polls the server for the number
 * of new issues every 10 seconds while the tab is visible and resumed, showing that count in a
 * banner. setAdapterList binds an adapter to DataManager's follow list, and fetchServerData sends
 * a paged request through DataManager whose callback closes the indicators and redraws the list.
 * Polling uses one Handler and one Runnable; setUserVisibleHint, onResume and onPause remove it
 * before any re-post, so at most one tick is pending. Both the list and the poll need a login;
 * without one they show directiveRl and a login prompt and send no request. The initQueryTime kept
 * by the base class feeds both requests.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.easemob.util.NetUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.PhoneLoginActivity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshBase;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowFragment extends PullFreshFragment {

    private static final String TAG = FollowFragment.class.getSimpleName();

    /**
     * Milliseconds for postDelayed, used for the first tick after the tab becomes visible and for
     * each tick after that.
     */
    private static final int TIMER_PERIOD = 10000; // 10秒
    /**
     * New-issue banner; it starts INVISIBLE and only refreshNum changes it afterwards.
     */
    private TextView follow_notification_num;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("tjq", TAG + "---" + tagTypeValue + "---onCreateView ");
        View view = inflater.inflate(R.layout.fragment_discover_follow, container, false);
        follow_notification_num = (TextView) view.findViewById(R.id.follow_notification_num);
        follow_notification_num.setVisibility(View.INVISIBLE);
        // setAdapterList dereferences mPullToRefreshListView, so it only works after this method
        // has assigned it.
        mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_view);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("tjq", TAG + "---onPullDownToRefresh NetUtils.hasNetwork(mContext)=" + NetUtils.hasNetwork(mContext) + ",NetWorkUtil.isNetworkConnected(mContext)=" + NetWorkUtil.isNetworkConnected(mContext));
                if (checkNetwork()){
                    fetchServerData(String.valueOf(0), true);
                }else {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                }
            }
            @Override
            public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
                Log.d("tjq",TAG+"---onPullUpToLoadMore ");
                if (checkNetwork()){
                    // The current item count becomes the next start index, so 15 loaded rows make
                    // the request ask for startIndex "15".
                    fetchServerData(String.valueOf(mIssueAdapter.getIssueItemDataListSize()), false);
                }else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        // Panel shown when logged out or when a pull-down refresh returns no items.
        directiveRl = (RelativeLayout) view.findViewById(R.id.directive_rl);
        return view;
    }

    private void refreshNum(String num){
        // A count shows only when it is non-empty and not "0"; "3" becomes "3" followed by the
        // fragment_follow_new_issue text. Null, "" or "0" set GONE, which, unlike the INVISIBLE
        // start state, also frees the banner's space.
        if (!TextUtils.isEmpty(num) && !"0".equals(num)){
            follow_notification_num.setVisibility(View.VISIBLE);
            String text = num + getResources().getString(R.string.fragment_follow_new_issue);
            follow_notification_num.setText(text);
        }else {
            follow_notification_num.setVisibility(View.GONE);
        }
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the runnable changes views, so that thread has to be the main
     * thread.
     */
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 每隔10s发送一次查询请求
            fetchNewIssueNum();
            // Reschedules itself while logged in, so polling goes on until removeCallbacks runs in
            // setUserVisibleHint or onPause.
            if (ServerDataManager.getInstance(mContext).isHasLogined()){
                handler.postDelayed(this, TIMER_PERIOD);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("tjq",TAG+"---setUserVisibleHint---isVisibleToUser="+isVisibleToUser);
        // Clears any pending tick before deciding, so switching tabs never queues two timers;
        // becoming visible waits a full period before the first poll.
        handler.removeCallbacks(runnable);

        if (isVisibleToUser){
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, TIMER_PERIOD);
        }else {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment resumes, polling restarts only if it is still the visible tab.
        handler.removeCallbacks(runnable);
        if (getUserVisibleHint()){
            handler.postDelayed(runnable, TIMER_PERIOD);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; onResume starts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void setAdapterList() {
        ListView mPullListView = mPullToRefreshListView.getRefreshableView();
        mIssueAdapter = new IssueAdapter(mContext,true, true);
        mIssueAdapter.setSourceCategory("CATEGORY_SOURCE_FOLLOW");
        mIssueAdapter.setFragment(this);
        // PauseOnScrollListener pauses image loading while the list scrolls and while it flings
        // (the two true arguments).
        mPullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderUtil.mImageLoader, true, true));
        mPullListView.setAdapter(mIssueAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Log.d("tjq", TAG + "---mPullListView.onItemClick---position="+position);
                // Tapping a row while logged out opens PhoneLoginActivity instead of the issue
                // details.
                if (!ServerDataManager.getInstance(mContext).isHasLogined()){
                    mContext.startActivity(new Intent(mContext, PhoneLoginActivity.class));
                }else {
                    Intent intent = new Intent(mContext,IssueDetailsActivity.class);
                    intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY","CATEGORY_SOURCE_FOLLOW");
                    intent.putExtra("issueFileIDKey",mIssueAdapter.getItem(position).getFileId());
                    startActivity(intent);
                }
            }
        });
        // The adapter is given DataManager's follow list, which fetchFollowDataFormServer fills;
        // the callbacks only redraw.
        mIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getFollowList());
    }

    @Override
    public void fetchServerData(String startIndex, boolean isPullDownRefresh) {
        // When logged out, both indicators are closed here.
        if (!ServerDataManager.getInstance(mContext).isHasLogined()){
            directiveRl.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, "请先登录，再查看关注好友的动态", Toast.LENGTH_LONG).show();
            mPullToRefreshListView.onPullDownRefreshComplete();
            mPullToRefreshListView.onPullUpRefreshComplete();
        }else {
            HashMap<String, String> map = new HashMap<>();
            map.put("funcNo","1102034");
            map.put("client_no", ServerDataManager.getInstance(mContext).getUserInfoBean().getClientNo());
            if (!TextUtils.isEmpty(startIndex)){
                map.put("startIndex", startIndex);
            }
            // Pages hold 15 items; an empty startIndex is left out of the map.
            map.put("num", "15");
            if (!TextUtils.isEmpty(orderMode)){
                map.put("orderMode", orderMode);
            }
            // Pulls the stored time from the base class; the refresh flag decides how
            // ServerDataUtil derives the value sent.
            map.put("initQueryTime", ServerDataUtil.getInitQueryTime(getInitQueryTime(),isPullDownRefresh));
            DataManager.getInstance(mContext).fetchFollowDataFormServer(map, isPullDownRefresh, new DataManager.CallBack() {
                @Override
                public void onSucceed(String initQueryTime) {
                    setInitQueryTime(initQueryTime);
                    if (isPullDownRefresh){
                        mPullToRefreshListView.onPullDownRefreshComplete();
                        // After a refresh, directiveRl reflects whether the list is empty: shown
                        // for zero items and hidden otherwise.
                        if (mIssueAdapter.getIssueItemDataListSize()>0){
                            directiveRl.setVisibility(View.GONE);
                        }else {
                            directiveRl.setVisibility(View.VISIBLE);
                        }
                        // Clears the new-issue banner once a pull-down refresh succeeds;
                        // refreshNum treats null as no count.
                        refreshNum(null);
                    }else {
                        mPullToRefreshListView.onPullUpRefreshComplete();
                    }
                    mIssueAdapter.notifyDataSetChanged();
                }

                @Override
                public void noMore() {
                    // Only the pull-up indicator is closed here, while onFailed closes both.
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    Toast.makeText(mContext,"没有更多数据哦",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String errorStr) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void fetchNewIssueNum() {
        // Runs on a timer tick; the timer is not rescheduled while logged out, so this branch
        // runs once until the tab is shown or resumed again.
        if (!ServerDataManager.getInstance(mContext).isHasLogined()){
            directiveRl.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, "请先登录，再查看关注好友的动态", Toast.LENGTH_LONG).show();
            mPullToRefreshListView.onPullDownRefreshComplete();
        }else {
            HashMap<String, String> map = new HashMap<>();
            map.put("funcNo", "1102051");
            map.put("client_no", ServerDataManager.getInstance(mContext).getUserInfoBean().getClientNo());
            // Sends the stored initQueryTime with the refresh flag false, the same derivation a
            // load-more request uses.
            map.put("initQueryTime", ServerDataUtil.getInitQueryTime(getInitQueryTime(), false));

            RequestBean requestBean = new RequestBean();
            // This poll goes straight to NetWorkService under the URL name "URL_SEE_HTTP" and not
            // through DataManager, so it changes neither the list nor the stored initQueryTime.
            requestBean.setUrlName("URL_SEE_HTTP");
            requestBean.setParam(map);
            NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tjq", TAG + "---fetchNewIssueNum--- onResponse jsonObject=" + jsonObject.toString());
                    String error_no = jsonObject.optString("error_no");
                    // Only error_no "0" updates the banner; other codes and onErrorResponse leave
                    // it as it was.
                    if (!TextUtils.isEmpty(error_no) && error_no.equals("0")) {
                        JSONArray results = jsonObject.optJSONArray("results");
                        String num = null;
                        // If the results array is missing, num stays null and the banner is
                        // hidden; otherwise the count is read from the "num" field of the first
                        // element.
                        if (results != null) {
                            JSONObject jsonNumber = results.optJSONObject(0);
                            num = jsonNumber.optString("num");
                        }
                        refreshNum(num);
                    }
                }

                @Override
                public void onErrorResponse(Exception e) {
                    Log.d("tjq", TAG + "---fetchNewIssueNum---onErrorResponse" + e.toString());
                }
            });
        }

    }
}
