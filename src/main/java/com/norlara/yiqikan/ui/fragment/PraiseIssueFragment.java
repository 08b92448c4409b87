/*
 * Shows a pull-to-refresh list of issues backed by the temp list held by DataManager, inside a
 * ProgressFragment that shows its progress state until the first request answers. Loading starts
 * from index 0 once the activity exists; pulling down reloads from 0, and pulling up asks for the
 * page that starts at the number of rows already held. Each fetch cancels pending requests under
 * this fragment's tag and sends a parameter map to DataManager; on success it keeps the returned
 * query time for the next request and redraws the list. The same tag is cancelled when the view is
 * destroyed.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshBase;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.HashMap;

public class PraiseIssueFragment extends ProgressFragment {

    private static final String TAG = PraiseIssueFragment.class.getSimpleName();

    /**
     * Inflated in onCreateView but installed as content only in onActivityCreated, after the
     * ProgressFragment's own view exists.
     */
    private View mContentView;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mPullListView;
    private IssueAdapter mIssueAdapter;

    /**
     * Query time returned by the last successful fetch; it is null before the first one and is
     * passed through ServerDataUtil.getInitQueryTime on each request.
     */
    private String initQueryTime;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_parise_issue, container, false);
        initViews(mContentView);
        // Returns the ProgressFragment's container view, not mContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(mContentView);
        setEmptyText("没有数据");
        // Shows the progress state until a load finishes.
        setContentShown(false);

        fetchServerData("0", true);
    }

    private void initViews(View view){
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
        mPullListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setPullLoadEnabled(true);
        mIssueAdapter = new IssueAdapter(mContext, true, true);
        mIssueAdapter.setSourceCategory("CATEGORY_SOURCE_TEMP");

        // The adapter is given DataManager's temp list, and the fetch callbacks only call
        // notifyDataSetChanged, so the rows shown are whatever that list holds.
        mIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getTempList());
        mPullListView.setAdapter(mIssueAdapter);

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP");
                // The temp source category and the clicked item's file id tell the details page
                // which issue to open.
                intent.putExtra("issueFileIDKey", mIssueAdapter.getItem(position).getFileId());
                startActivity(intent);
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            /**
             * 下拉刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d( "tjq" ,TAG+"---onPullDownToRefresh ");
                // With no network, the refresh indicator is closed at once instead of fetching.
                if(checkNetwork()){
                    fetchServerData(String.valueOf(0), true);
                }else{
                    mPullToRefreshListView.onPullDownRefreshComplete();
                }

            }

            /**
             * 上拉加载
             */
            @Override
            public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
                Log.d( "tjq" ,TAG+"---onPullUpToLoadMore ");
                if(checkNetwork()){
                    // The next page starts at the current row count: with 15 rows held, startIndex
                    // is "15" and num asks for up to 15 more.
                    fetchServerData(String.valueOf(mIssueAdapter.getIssueItemDataListSize()), false);
                }else{
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The adapter is null if the hint arrives before onCreateView; otherwise the list is
        // redrawn in case the temp list changed while the page was hidden.
        if(isVisibleToUser){
            if(mIssueAdapter != null){
                mIssueAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public ListView getListView() {
        return mPullListView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        App.getInstance().cancelPendingRequests(TAG+"Tag");
    }

    public void fetchServerData(final String startIndex, final boolean isPullDownRefresh){
        App.getInstance().cancelPendingRequests(TAG+"Tag");
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102055");
        // startIndex is left out when empty, and client_no is sent only when a user is cached.
        if(!TextUtils.isEmpty(startIndex)){
            map.put("startIndex", startIndex);
        }
        UserInfoBean userInfoBean = ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        if(userInfoBean != null){
            map.put("client_no",userInfoBean.getClientNo());
        }
        map.put("queryMode", String.valueOf(1));
        map.put("num", "15");
        // The stored query time and the refresh direction together decide the initQueryTime that
        // is sent.
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDownRefresh));
        DataManager.getInstance( mContext ).fetchTempDataFormServer(map, isPullDownRefresh, new DataManager.CallBack() {
            @Override
            public void onSucceed(String newInitQueryTime) {
                // Kept for the next page request.
                initQueryTime = newInitQueryTime;
                if(isPullDownRefresh){
                    mPullToRefreshListView.onPullDownRefreshComplete();
                }else{
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
                mIssueAdapter.notifyDataSetChanged();
                setContentShown(true);
            }

            @Override
            public void noMore() {
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "没有更多数据哦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errorStr) {
                // Both indicators are closed, since the failed request may have come from either
                // direction, and the progress state is left so the list or empty text shows.
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                setContentShown(true);
                Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
