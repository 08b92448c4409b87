package com.norlara.yiqikan.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.PhoneLoginActivity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.HashMap;

/**
 * Hot issues list with pull-down refresh and pull-up paging.
 */
public class HotFragment extends PullFreshFragment {
    private static final String TAG = HotFragment.class.getSimpleName();

    @Override
    public void setAdapterList() {
        ListView mPullListView = mPullToRefreshListView.getRefreshableView();
        mIssueAdapter = new IssueAdapter(mContext, true, true);
        mIssueAdapter.setSourceCategory("CATEGORY_SOURCE_HOT");
        mIssueAdapter.setFragment(this);
        // Pauses image loading while the list scrolls or flings, and resumes when it stops.
        mPullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderUtil.mImageLoader, true, true));
        mPullListView.setAdapter(mIssueAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                Log.d("tjq", TAG + "---mPullListView.onItemClick---position=" + position);
                // Users who are not logged in are sent to phone login instead of the issue
                // details.
                if (!ServerDataManager.getInstance(mContext).isHasLogined()) {
                    mContext.startActivity(new Intent(mContext, PhoneLoginActivity.class));
                } else {
                    Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                    intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_HOT");
                    intent.putExtra("issueFileIDKey", mIssueAdapter.getItem(position).getFileId());
                    startActivity(intent);
                }
            }
        });

        // The adapter is backed by the hot list held in DataManager, so fetched data appears after
        // notifyDataSetChanged.
        mIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getHotList());
    }

    @Override
    public void fetchServerData(String startIndex, final boolean isPullDownRefresh) {
        // Request JSON data interface
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102015");
        UserInfoBean userInfoBean = ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        if (userInfoBean != null) {
            map.put("client_no", userInfoBean.getClientNo());
        }
        // startIndex is omitted on the first page, and each page asks for 15 items.
        map.put("queryMode", String.valueOf(1));
        if (!TextUtils.isEmpty(startIndex)) {
            map.put("startIndex", startIndex);
        }
        map.put("num", "15");
        if (!TextUtils.isEmpty(orderMode)) {
            map.put("orderMode", orderMode);
        }
        // The query time depends on the stored time and the pull direction. onSucceed stores the
        // new time for the next call.
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(getInitQueryTime(), isPullDownRefresh));

        DataManager.getInstance(mContext).fetchHotDataFormServer(map, isPullDownRefresh, new DataManager.CallBack() {
            @Override
            public void onSucceed(String time) {
                setInitQueryTime(time);
                if (isPullDownRefresh) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
                mIssueAdapter.notifyDataSetChanged();
            }

            @Override
            public void noMore() {
                // Only pull-up ends here, because "no more" applies to paging.
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "没有更多数据哦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errorStr) {
                // Both directions are completed, since the failing request could be either.
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
