/*
 * Shows a pull-to-refresh list of issues fetched from the server in pages of 15, optionally
 * filtered by a tag number and sorted by an order mode, both set from outside. onCreateView
 * inflates and wires the list, onActivityCreated hands the view to the progress container and
 * starts the first load, and fetchServerData builds a request map and passes it to DataManager.
 * The DataManager callback closes the refresh indicators and redraws the adapter. The adapter
 * shows DataManager's temp list, and the initQueryTime returned by each successful fetch is sent
 * with the next request.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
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
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshBase;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.HashMap;

public class DiscoverNewHotFragment extends ProgressFragment {

    private static final String TAG = DiscoverNewHotFragment.class.getSimpleName();
    private View mContentView;
    private ListView mPullListView;
    private Context mContext;
    private PullToRefreshListView         mPullToRefreshListView;
    private IssueAdapter mIssueAdapter;

    /**
     * orderMode defaults to "0" and is sent only when non-empty; setOrderMode and setTagKeyNo take
     * effect on the next fetchServerData call.
     */
    private String orderMode = "0";
    private String tagKeyNo;
    /**
     * Null until the first successful fetch; each onSucceed replaces it, and fetchServerData
     * passes it with the refresh flag to ServerDataUtil.getInitQueryTime.
     */
    private String initQueryTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept rather than returned; the super call builds the progress
        // container, and onActivityCreated later puts mContentView into it with setContentView.
        mContentView = inflater.inflate(R.layout.fragment_tag, container, false);
        initViews(mContentView);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setEmptyText("没有数据");
        // Shows the progress state until the first callback calls setContentShown(true).
        setContentShown(false);
        // Start index "0" together with the pull-down flag asks for a fresh first page.
        fetchServerData("0", true);
    }

    private void initViews(View view){
        mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_view);
        mPullListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setPullLoadEnabled(true);
        mIssueAdapter = new IssueAdapter(mContext, true, true);
        mIssueAdapter.setSourceCategory("CATEGORY_SOURCE_TEMP");
        // The adapter is given DataManager's temp list; fetch results reach the screen through
        // that list, because the callbacks here receive no items and only call
        // notifyDataSetChanged.
        mIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getTempList());
        mIssueAdapter.setFragment(this);
        mPullListView.setAdapter(mIssueAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Intent intent = new Intent(mContext,IssueDetailsActivity.class);
                intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY","CATEGORY_SOURCE_TEMP");
                intent.putExtra("issueFileIDKey",mIssueAdapter.getItem(position).getFileId());
                startActivity(intent);
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("tjq", TAG + "---onPullDownToRefresh ");
                // When offline the indicator is closed at once, because no request is sent whose
                // callback would close it.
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
                    // Load-more uses the current item count as the next start index; with 30 rows
                    // loaded, the request sends startIndex "30" and num "15".
                    fetchServerData(String.valueOf(mIssueAdapter.getIssueItemDataListSize()), false);
                }else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    public void setOrderMode(String orderMode) {
        this.orderMode = orderMode;
    }

    public void setTagKeyNo(String tagKeyNo) {
        this.tagKeyNo = tagKeyNo;
    }

    public void fetchServerData(String startIndex, boolean isPullDownRefresh){
        // Cancels requests still pending under the tag TAG + "Tag" before a new one starts;
        // onDestroyView cancels the same tag.
        App.getInstance().cancelPendingRequests(TAG + "Tag");
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo","1102015");
        UserInfoBean userInfoBean = ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        // Without stored user info the request is sent with no client_no.
        if (userInfoBean!=null){
            map.put("client_no", userInfoBean.getClientNo());
        }
        map.put("queryMode", String.valueOf(1));
        if (!TextUtils.isEmpty(tagKeyNo)){
            map.put("tagNo", tagKeyNo);
        }
        if (!TextUtils.isEmpty(startIndex)){
            map.put("startIndex", startIndex);
        }
        map.put("num", "15");
        if (!TextUtils.isEmpty(orderMode)){
            map.put("orderMode", orderMode);
        }
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime,isPullDownRefresh));
        DataManager.getInstance(mContext).fetchTempDataFormServer(map, isPullDownRefresh, new DataManager.CallBack() {
            @Override
            public void onSucceed(String initQueryTime) {
                DiscoverNewHotFragment.this.initQueryTime = initQueryTime;
                if (isPullDownRefresh){
                    mPullToRefreshListView.onPullDownRefreshComplete();
                }else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
                mIssueAdapter.notifyDataSetChanged();
                setContentShown(true);
            }

            @Override
            public void noMore() {
                mPullToRefreshListView.onPullUpRefreshComplete();
                setContentShown(true);
                Toast.makeText(mContext,"没有更多数据哦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errorStr) {
                // The failure callback does not know which gesture started the request, so it
                // closes both indicators.
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                setContentShown(true);
                Toast.makeText(mContext,"加载失败，请检查网络!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        App.getInstance().cancelPendingRequests(TAG+"Tag");
    }

    @Override
    public ListView getListView() {
        return mPullToRefreshListView.getRefreshableView();
    }

    @Override
    public IssueItemBean getIssueItemBean(int position) {
        return mIssueAdapter.getItem(position);
    }
}
