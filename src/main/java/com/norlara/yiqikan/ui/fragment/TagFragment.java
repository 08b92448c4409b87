/*
 * Loads a paged list of issues for one tag chosen by the caller, with pull-to-refresh, and opens
 * an issue's details on tap. The caller sets the tag through setTagKeyWord before the fragment is
 * attached. onCreateView inflates the content and builds the list, adapter and pull handlers, and
 * onActivityCreated places that content in the progress container and starts the first load. Every
 * load runs through fetchServerData, which first cancels requests pending under this fragment's
 * name and keeps the returned time in initQueryTime for the next call. Rows come from
 * DataManager's temporary list.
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
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshBase;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.HashMap;

/**
 * 从标签搜索 读取新闻列表
 * */
public class TagFragment extends ProgressFragment {
    /**
     * Also forms the cancel name TAG + "Tag", that is "TagFragmentTag".
     */
    private final static String TAG = TagFragment.class.getSimpleName();
    private View mContentView;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mPullListView;
    private IssueAdapter mIssueAdapter;
    /**
     * Sent as the "tagNo" parameter; if setTagKeyWord was never called it stays null and the map
     * holds a null value.
     */
    private String tagKeyWord;// 要查询的信息 --标签的搜索
    private String tagValueWord;
    private String tagTypeValue = "";
    private String initQueryTime;
    private String orderMode = "";
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onCreateView needs it to build the adapter.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_tag, container, false);
        initViews(mContentView);
        // The inflated content is not returned here; the superclass's view is, and mContentView is
        // put into it later by setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setEmptyText("没有数据");
        Log.d("tjq", TAG+"---onActivityCreated---tagKeyWord="+tagKeyWord);
        // The progress view shows until a fetch succeeds or fails.
        setContentShown(false);
        fetchServerData("0", true);
    }

    private void initViews(View view) {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
        mPullListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setPullLoadEnabled(true);
        mIssueAdapter = new IssueAdapter(mContext, true, true);
        // The adapter uses DataManager's temporary list under the temporary source category.
        // Tapping a row sends the same category to the details screen, with no item category.
        mIssueAdapter.setSourceCategory("CATEGORY_SOURCE_TEMP");
        mIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getTempList());
        mPullListView.setAdapter(mIssueAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP");
                intent.putExtra("issueFileIDKey", mIssueAdapter.getItem(position).getFileId());
                startActivity(intent);
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("tjq", TAG + "---onPullDownToRefresh ");
                // When checkNetwork() is false the indicator is closed at once; otherwise the
                // fetch callbacks close it.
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
                    // The next page starts at the rows already held: for example, 15 loaded rows
                    // give startIndex "15".
                    fetchServerData(String.valueOf(mIssueAdapter.getIssueItemDataListSize()), false);
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    public void setTagValueWord(String tagValueWord) {
        this.tagValueWord = tagValueWord;
    }

    public void setTagKeyWord(String tagKeyWord) {
        Log.d("tjq", TAG + "---setTagKeyWord---tagKeyWord=" + tagKeyWord);
        this.tagKeyWord = tagKeyWord;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The adapter is built in onCreateView, so a visibility hint that arrives earlier
            // finds it null.
            if (mIssueAdapter != null) {
                mIssueAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public ListView getListView() {
        return mPullListView;
    }

    public void fetchServerData(String startIndex, final boolean isPullDownRefresh) {
        // Requests still pending under this fragment's name are cancelled before a new load is
        // issued; onDestroyView makes the same call.
        App.getInstance().cancelPendingRequests(TAG + "Tag");
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102015");
        // Uses the same function number and page size as the discover list, but filters by "tagNo"
        // instead of "tagTypeNo".
        map.put("tagNo", tagKeyWord);
        if (!TextUtils.isEmpty(startIndex)) {
            map.put("startIndex", startIndex);
        }
        map.put("queryMode", String.valueOf(1));
        map.put("num", "15");
        // orderMode starts empty and nothing in this class changes it, so no "orderMode" parameter
        // is sent.
        if (!TextUtils.isEmpty(orderMode)) {
            map.put("orderMode", orderMode);
        }
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDownRefresh));
        DataManager.getInstance(mContext).fetchTempDataFormServer(map, isPullDownRefresh, new DataManager.CallBack() {

            @Override
            public void onSucceed(String time) {
                // The returned time is stored so the next load sends it through
                // ServerDataUtil.getInitQueryTime.
                initQueryTime = time;
                if (isPullDownRefresh) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
                mIssueAdapter.notifyDataSetChanged();
                // A success or a failure switches from the progress view to the list. noMore
                // leaves it as it is.
                setContentShown(true);
            }

            @Override
            public void noMore() {
                // Only the pull-up indicator is closed, and initQueryTime keeps its value.
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "没有更多数据哦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errorStr) {
                // Both indicators are closed whatever the direction, and initQueryTime keeps its
                // old value.
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
                setContentShown(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here too drops requests pending under that name once the list views that the
        // callbacks touch are gone.
        App.getInstance().cancelPendingRequests(TAG + "Tag");
    }
}
