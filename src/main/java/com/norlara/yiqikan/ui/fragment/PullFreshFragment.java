/*
 * Shows a paged, pull-to-refresh list of issues for one tag type, keyed by tagTypeNo, and opens an
 * issue's details on tap. onCreateView builds the refreshable list and its pull handlers.
 * onActivityCreated then attaches the adapter through setAdapterList and loads the first page, and
 * every load goes through fetchServerData. A pull-down asks from start index 0, a pull-up asks
 * from the current row count, and the time the server returns is kept in initQueryTime for the
 * next request. tagTypeNo survives recreation through the saved instance state.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.easemob.util.NetUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.IssueItemBean;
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

public class PullFreshFragment extends BaseShareFragment {
    private final static String TAG = PullFreshFragment.class
            .getSimpleName();

    /**
     * Created in onCreateView; setAdapterList, getListView and every fetch callback use it, so
     * none of them may run before the view exists.
     */
    protected PullToRefreshListView mPullToRefreshListView;
    protected RelativeLayout directiveRl;
    protected IssueAdapter mIssueAdapter;

    /**
     * Defaults to empty. It picks both the server query and the DataManager list the adapter is
     * given, so setTagTypeNo must run before setAdapterList.
     */
    protected String tagTypeNo = "";
    protected String tagTypeValue = "";
    protected String orderMode = "";
    protected boolean isFriendList = false;
    /**
     * Time string from the last successful fetch, null until then; each request passes it through
     * ServerDataUtil.getInitQueryTime.
     */
    protected String initQueryTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Only a non-empty saved value replaces tagTypeNo, so a recreated fragment keeps the tag
        // it was showing and an empty entry leaves the default.
        if (savedInstanceState != null) {
            String tagTypeNoStr = savedInstanceState.getString("tagTypeNo");
            if(!TextUtils.isEmpty(tagTypeNoStr)){
                tagTypeNo = tagTypeNoStr;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("tjq", TAG+"---"+tagTypeValue+"---onCreateView ");
        View view = inflater.inflate(R.layout.fragment_pull_fresh, container, false);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
        // Enables pull-up loading, so onPullUpToLoadMore is reached at the bottom of the list.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("tjq", TAG + "---onPullDownToRefresh NetUtils.hasNetwork(mContext)=" + NetUtils.hasNetwork(mContext) + ",NetWorkUtil.isNetworkConnected(mContext)=" + NetWorkUtil.isNetworkConnected(mContext));
                // When checkNetwork() is false the indicator is closed at once; otherwise it stays
                // until a fetch callback closes it.
                if (checkNetwork()) {
                    fetchServerData(String.valueOf(0), true);
                } else {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
                Log.d("tjq", TAG + "---onPullUpToLoadMore ");
                if (checkNetwork()) {
                    // The next page starts at the number of rows already held: for example, 30
                    // loaded rows give startIndex "30", and the request asks for 15 more.
                    fetchServerData(String.valueOf(mIssueAdapter.getIssueItemDataListSize()), false);
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        directiveRl = (RelativeLayout) view.findViewById(R.id.directive_rl);
        if (isFriendList) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the first fetch, because the success callback calls
        // notifyDataSetChanged on it and a pull-up reads its size.
        setAdapterList();
        fetchServerData(String.valueOf(0), true);
    }

    public void setAdapterList() {
        ListView mPullListView = mPullToRefreshListView.getRefreshableView();
        // Each call binds a new adapter, seeded with DataManager's discover list for the current
        // tagTypeNo.
        mIssueAdapter = new IssueAdapter(mContext, true, true);
        mIssueAdapter.setSourceCategory("CATEGORY_SOURCE_DISCOVER");
        mIssueAdapter.setItemCategory(tagTypeNo);
        mIssueAdapter.setFragment(this);
        // With both flags true, image loading pauses while the list is scrolled or flung.
        mPullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderUtil.mImageLoader, true, true));
        mPullListView.setAdapter(mIssueAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Log.d("tjq", TAG + "---mPullListView.onItemClick---position=" + position);
                // A user who is not logged in is sent to the phone login screen. Otherwise the
                // issue's file id, the source category and tagTypeNo go to the details screen.
                if (!ServerDataManager.getInstance(mContext).isHasLogined()) {
                    mContext.startActivity(new Intent(mContext, PhoneLoginActivity.class));
                } else {
                    Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                    intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_DISCOVER");
                    intent.putExtra("KEY_ISSUE_ITEM_CATEGORY", tagTypeNo);
                    intent.putExtra("issueFileIDKey", mIssueAdapter.getItem(position).getFileId());
                    startActivity(intent);
                }
            }
        });
        mIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getDiscoverItemDataList(tagTypeNo));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onActivityCreated has built the adapter, hence the null
        // check; when visible, rows are redrawn from the adapter's current list.
        if (isVisibleToUser) {
            if (getIssueAdapter() != null) {
                getIssueAdapter().notifyDataSetChanged();
            }
        }
    }

    private IssueAdapter getIssueAdapter() {
        return mIssueAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public ListView getListView() {
        return mPullToRefreshListView.getRefreshableView();
    }

    @Override
    public IssueItemBean getIssueItemBean(int position) {
        return mIssueAdapter.getItem(position);
    }

    public String getInitQueryTime() {
        return initQueryTime;
    }

    public void setInitQueryTime(String initQueryTime) {
        this.initQueryTime = initQueryTime;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the tag under the same key that onCreate reads back.
        outState.putString("tagTypeNo",tagTypeNo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setIsFriendList(boolean isFriendList) {
        this.isFriendList = isFriendList;
    }

    @Override
    public String getTagTypeNo() {
        return tagTypeNo;
    }

    @Override
    public void deleteIssue(int position, String file_id) {

    }

    public void setTagTypeNo(String tagTypeNo) {
        // A null argument is ignored, so tagTypeNo is never null.
        if (tagTypeNo != null) {
            this.tagTypeNo = tagTypeNo;
        }
    }

    public void setOrderMode(String orderMode){
        this.orderMode = orderMode;
    }

    public void setTagTypeValue(String tagTypeValue){
        this.tagTypeValue = tagTypeValue;
    }

    /**
     * Reloads from the first page as a pull-down would, but without the network check.
     */
    public void freshData() {
        fetchServerData(String.valueOf(0), true);
    }

    public void fetchServerData(String startIndex, final boolean isPullDownRefresh) {
        // Request parameters are a fixed function number, queryMode 1, page size 15 and the tag,
        // plus startIndex and orderMode only when they are non-empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102015");
        map.put("tagTypeNo", tagTypeNo);
        ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        map.put("queryMode", String.valueOf(1));
        if (!TextUtils.isEmpty(startIndex)) {
            map.put("startIndex", startIndex);
        }
        map.put("num", "15");
        if (!TextUtils.isEmpty(orderMode)) {
            map.put("orderMode", orderMode);
        }
        // The query time is derived from the stored time and the direction of the load.
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDownRefresh));
        // The callback receives only a time string, not items; on success the adapter is just told
        // to redraw.
        DataManager.getInstance(mContext).fetchDiscoverItemFormServer(tagTypeNo, map, isPullDownRefresh, new DataManager.CallBack() {

            @Override
            public void onSucceed(String time) {
                // The returned time is saved here, so the next request sends it.
                setInitQueryTime(time);
                if (isPullDownRefresh) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
                Log.d("tjq", TAG + "---fetchServerData---" + (mIssueAdapter != null ? "mIssueAdapter!=null" : "mIssueAdapter==null"));
                mIssueAdapter.notifyDataSetChanged();
            }

            @Override
            public void noMore() {
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "没有更多数据哦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errorStr) {
                // Both indicators are closed whatever the direction, and the stored time is kept,
                // so a retry sends the same query time.
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
