/*
 * Shows a pull-to-refresh list of hot tags, each row with the tag name and up to three issue
 * thumbnails, under a header with hot and new entries and above a search bar. fetchHotTagIssueNum
 * asks the server for five tags with three files each. It starts at index 0 on refresh or at the
 * current list size on load more, and either replaces or extends hotTagList. MyAdapter reads
 * hotTagList directly on every bind, so after each response the fragment calls
 * notifyDataSetChanged and ends both the refresh and load-more indicators. Taps on a thumbnail, a
 * row or a header entry become Intents for the detail, tag, list or search screens.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.HotTagBean;
import com.norlara.yiqikan.data.bean.HotTagListBean;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.DiscoverNewHotActivity;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.PhoneLoginActivity;
import com.norlara.yiqikan.ui.activity.SearchActivity;
import com.norlara.yiqikan.ui.activity.TagActivity;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.recyclerviews.AnimRFLinearLayoutManager;
import com.norlara.yiqikan.ui.view.recyclerviews.AnimRFRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for the search bar and the two header entries; list clicks go through the
 * adapter's own OnItemClickListener instead.
 */
public class Discover3Fragment extends Fragment implements View.OnClickListener {
    private static final String TAG = Discover3Fragment.class.getSimpleName();

    /**
     * Sent as tagNum, so each page of results holds at most this many tags.
     */
    private static final int NUM_TAG = 5;
    /**
     * Sent as fileNum; each row has exactly this many thumbnail slots to show them in.
     */
    private static final int NUM_FILE = 3;

    /**
     * Set in onCreate from getActivity() and used for Intents, row inflation and toasts.
     */
    private Context mContext;

    private AnimRFRecyclerView mRecyclerView;

    /**
     * Shared by the fetch callback and MyAdapter. The adapter reads this field on every call, so
     * pointing it at a new list on refresh is enough for the next notifyDataSetChanged to show
     * that list.
     */
    private List<HotTagBean> hotTagList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover2, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.discover_fragment_searhbar);
        relativeLayout.setOnClickListener(this);

        mRecyclerView = (AnimRFRecyclerView) view.findViewById(R.id.discover_recycler_view);

        // Header and footer are inflated against a throwaway RelativeLayout so their layout params
        // resolve, with attachToRoot false so the recycler view can add them itself.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header3_view, new RelativeLayout(mContext), false);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.discover_footer_view, new RelativeLayout(mContext), false);

        RelativeLayout discover_header_hot_issue = (RelativeLayout) headerView.findViewById(R.id.discover_header_hot_issue);
        discover_header_hot_issue.setOnClickListener(this);
        RelativeLayout discover_header_new_issue = (RelativeLayout) headerView.findViewById(R.id.discover_header_new_issue);
        discover_header_new_issue.setOnClickListener(this);

        mRecyclerView.setLayoutManager(new AnimRFLinearLayoutManager(getActivity()));
        mRecyclerView.addHeaderView(headerView);
        mRecyclerView.setScaleRatio(1.3f);
        mRecyclerView.addFootView(footerView);
        mRecyclerView.setColor(Color.WHITE, R.color.background_tab_nornal);

        mRecyclerView.setHeaderImageDurationMillis(300L);
        mRecyclerView.setHeaderImageMinAlpha(0.6f);

        MyAdapter myAdapter=new MyAdapter();
        // imageIndex 0 to 2 picks which of the row's files to open. Each case checks that the file
        // list is long enough, so for a tag with two files a tap on slot 2 opens nothing.
        myAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, int imageIndex) {
                Log.d("tjq", TAG+"---onItemClick position="+position);
                // Guards against a position that no longer exists, for example after a refresh
                // replaced the list with a shorter one.
                if(hotTagList != null && position < hotTagList.size()) {
                    HotTagBean hotTagBean = hotTagList.get(position);
                    List<IssueItemBean> fileList = hotTagBean.getFileList();
                    switch (imageIndex){
                        case 0:
                            if(fileList != null && fileList.size() > 0) {
                                gotoIssueDetailsActivity(fileList.get(0).getFileId());
                            }
                            break;
                        case 1:
                            if(fileList != null && fileList.size() > 1) {
                                gotoIssueDetailsActivity(fileList.get(1).getFileId());
                            }
                            break;
                        case 2:
                            if(fileList != null && fileList.size() > 2) {
                                gotoIssueDetailsActivity(fileList.get(2).getFileId());
                            }
                            break;
                    }
                }
            }

            @Override
            public void onItemViewClick(View view, int position) {
                Log.d("tjq", TAG+"---onItemViewClick position="+position);
                HotTagBean hotTagBean = hotTagList.get(position);
                // Opens the tag screen with the tag's display value and its number.
                gotoTagActivity(hotTagBean.getTagValue(), hotTagBean.getTagNo());
            }
        });
        mRecyclerView.setAdapter(myAdapter);
        // Pull-down refreshes from index 0; reaching the end loads the next page starting at the
        // current list size.
        mRecyclerView.setLoadDataListener(new AnimRFRecyclerView.LoadDataListener() {
            @Override
            public void onRefresh() {
                fetchHotTagIssueNum(true);
            }

            @Override
            public void onLoadMore() {
                fetchHotTagIssueNum(false);
            }
        });
        mRecyclerView.setRefreshEnable(true);
        mRecyclerView.setLoadMoreEnable(true);
    }

    private void gotoIssueDetailsActivity(String fileID){
        Intent intent = new Intent(mContext, IssueDetailsActivity.class);
        intent.putExtra("issueFileIDKey", fileID);
        // The file id and a fixed source-category value are the only extras passed to the detail
        // screen.
        intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP_ITEM");
        startActivity(intent);
    }


    private void gotoTagActivity(String tagName, String tagID) {
        Intent intent = new Intent(mContext, TagActivity.class);
        intent.putExtra("tag_name", tagName);
        intent.putExtra("tag_id", tagID);
        mContext.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs as a refresh, so it requests index 0 and replaces the empty list.
        fetchHotTagIssueNum(true);
    }

    @Override
    public void onClick(View v) {
        if(v == null) return;
        switch (v.getId()) {
            // Both header entries open the same activity; only the KEY_TAG_NAME value tells hot
            // from new.
            case R.id.discover_header_hot_issue:
                Intent intent1 = new Intent(getActivity(), DiscoverNewHotActivity.class);
                intent1.putExtra("KEY_TAG_NAME", "VALUE_TAG_HOT");
                getActivity().startActivity(intent1);
                Toast.makeText(mContext, "点击位置:discover_header_hot_issue", Toast.LENGTH_SHORT).show();
                break;
            case R.id.discover_header_new_issue:
                Intent intent2 = new Intent(getActivity(), DiscoverNewHotActivity.class);
                intent2.putExtra("KEY_TAG_NAME", "VALUE_TAG_NEW");
                getActivity().startActivity(intent2);
                Toast.makeText(mContext, "点击位置:discover_header_new_issue", Toast.LENGTH_SHORT).show();
                break;
            case R.id.discover_fragment_searhbar:
                // Search requires a login; without one the login screen opens instead.
                if(!ServerDataManager.getInstance(getActivity()).isHasLogined()) {
                    Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    // Build.VERSION.SDK is the API level as a string. Above 5, the custom enter
                    // transition is applied, and it has to come straight after starting
                    // SearchActivity to take effect.
                    if (Integer.valueOf(Build.VERSION.SDK) > 5) {
                        getActivity().overridePendingTransition(R.anim.transparent_to_no, R.anim.fade_no);
                    }
                }
                break;
        }
    }

    /**
     * Rebinds every row from hotTagList and then hides the pull-down refresh indicator.
     */
    public void refreshComplete() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.refreshComplate();
    }

    /**
     * Same rebind, then resets the load-more footer.
     */
    public void loadMoreComplete() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.loadMoreComplate();
    }


    /**
     * Builds the paging parameters and sends them through the shared network service. The callback
     * then merges the returned tags into hotTagList.
     */
    public void fetchHotTagIssueNum(final boolean isRefresh) {
        HashMap<String,String> paramMap = new HashMap<>();

        paramMap.put("funcNo", "1102054");
        paramMap.put("tagNum", String.valueOf(NUM_TAG));
        paramMap.put("fileNum", String.valueOf(NUM_FILE));

        // Offset of the first tag wanted: 0 on refresh, otherwise the number already held. For
        // example, after two full pages of 5 tags, the next load more sends index 10.
        String indexNumStr= isRefresh ? String.valueOf(0) : String.valueOf(hotTagList.size());
        paramMap.put("index", indexNumStr);

        RequestBean requestBean=new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(paramMap);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG +"---fetchHotTagIssueNum--- onResponse"+" jsonObject="+jsonObject.toString());
                String resultCode = jsonObject.optString("error_no");
                // Only error_no "0" counts as success. Any other code, or a missing one, leaves
                // the list untouched but still ends the indicators below.
                if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
                    HotTagListBean hotTagListBean= JsonParseUtil.parseJsonToObject(jsonObject, HotTagListBean.class);
                    if (hotTagListBean != null) {
                        List<HotTagBean> hotTagBeanList = hotTagListBean.getResults();
                        if (hotTagBeanList != null) {
                            if (isRefresh) {
                                // Refresh adopts the server's list object and reopens load more,
                                // which an earlier empty page or error may have turned off.
                                hotTagList = hotTagBeanList;
                                mRecyclerView.setLoadMoreEnable(true);
                            } else {
                                hotTagList.addAll(hotTagBeanList);
                                // An empty page means the end was reached, so load more is
                                // switched off and a no-more-data toast is shown.
                                if(hotTagBeanList.size() == 0) {
                                    mRecyclerView.setLoadMoreEnable(false);
                                    Toast.makeText(mContext, "没有更多数据哦", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            // A null results list on load more also ends paging; on refresh it
                            // keeps the old list.
                            if(!isRefresh) {
                                mRecyclerView.setLoadMoreEnable(false);
                            }
                        }
                    }
                }
                // Both completions run whatever the request type, so whichever indicator is
                // showing is dismissed and all rows rebind.
                refreshComplete();
                loadMoreComplete();
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG +"---fetchHotTagIssueNum---onErrorResponse"+e.toString());
                // A failed load more turns paging off until a later successful refresh reopens it.
                // A failed refresh keeps the current list.
                if(!isRefresh) {
                    mRecyclerView.setLoadMoreEnable(false);
                }
                refreshComplete();
                loadMoreComplete();
            }
        });
    }

    /**
     * onItemClick carries the row position and the tapped slot index; onItemViewClick reports a
     * tap on the whole row.
     */
    public interface OnItemClickListener{
        void onItemClick(int position, int imageIndex);
        void onItemViewClick(View view, int position);
    }

    /**
     * One row per entry of hotTagList; each row fills up to three thumbnail slots from that tag's
     * file list.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder>{

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_discover3_recylerview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            HotTagBean hotTagBean = hotTagList.get(position);
            // A recycled holder may still show another tag's slots, so every slot starts empty.
            holder.imageView0.setVisibility(View.INVISIBLE);
            holder.imageView1.setVisibility(View.INVISIBLE);
            holder.imageView2.setVisibility(View.INVISIBLE);
            holder.imageView0.setOnClickListener(null);
            holder.imageView1.setOnClickListener(null);
            holder.imageView2.setOnClickListener(null);
            holder.panel_video0.setVisibility(View.GONE);
            holder.panel_video1.setVisibility(View.GONE);
            holder.panel_video2.setVisibility(View.GONE);
            // Slot 0 is filled only when the tag has at least one file; slots 1 and 2 below need
            // two and three files.
            if (hotTagBean.getFileList() != null && hotTagBean.getFileList().size() > 0) {
                IssueItemBean issueItemBean = hotTagBean.getFileList().get(0);
                // reviewUrl may hold several addresses separated by '|'; only the first is shown,
                // so "a|b" loads "a".
                String[] split = issueItemBean.getReviewUrl().split("\\|");

                if(split.length > 0) {
                    holder.imageView0.setVisibility(View.VISIBLE);
                    holder.imageView0.setPicURL(split[0]);
                    holder.imageView0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured at bind time; notifyDataSetChanged rebinds
                            // every row, so it stays current after the list changes.
                            mOnItemClickListener.onItemClick(position, 0);
                        }
                    });
                }

                // fileType "0" hides the panel_video overlay on the thumbnail; any other value
                // shows it.
                if(issueItemBean.getFileType().equals("0")) {
                    holder.panel_video0.setVisibility(View.GONE);
                } else {
                    holder.panel_video0.setVisibility(View.VISIBLE);
                }
            }


            if (hotTagBean.getFileList() != null && hotTagBean.getFileList().size() > 1) {
                IssueItemBean issueItemBean = hotTagBean.getFileList().get(1);
                String[] split = issueItemBean.getReviewUrl().split("\\|");

                if(split.length > 0) {
                    holder.imageView1.setVisibility(View.VISIBLE);
                    holder.imageView1.setPicURL(split[0]);
                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onItemClick(position, 1);
                        }
                    });
                }

                if(issueItemBean.getFileType().equals("0")) {
                    holder.panel_video1.setVisibility(View.GONE);
                } else {
                    holder.panel_video1.setVisibility(View.VISIBLE);
                }
            }

            if (hotTagBean.getFileList() != null && hotTagBean.getFileList().size() > 2) {
                IssueItemBean issueItemBean = hotTagBean.getFileList().get(2);
                String[] split = issueItemBean.getReviewUrl().split("\\|");

                if(split.length > 0) {
                    holder.imageView2.setVisibility(View.VISIBLE);
                    holder.imageView2.setPicURL(split[0]);
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onItemClick(position, 2);
                        }
                    });
                }

                if(issueItemBean.getFileType().equals("0")) {
                    holder.panel_video2.setVisibility(View.GONE);
                } else {
                    holder.panel_video2.setVisibility(View.VISIBLE);
                }
            }

            holder.tv.setText("#" + hotTagList.get(position).getTagValue());
            // Tapping the tag name reports slot 3 through onItemClick and consumes the tap, so it
            // does not reach the row's own click listener.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position, 3);
                }
            });
            //如果设置了回调，则设置点击事件
            if (mOnItemClickListener != null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mOnItemClickListener.onItemViewClick(holder.itemView, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return hotTagList.size();
        }
    }


    /**
     * Holds the row's tag text, three thumbnails and three video overlays, looked up once per
     * inflated row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        ImageView panel_video0;
        ImageView panel_video1;
        ImageView panel_video2;
        NetworkImageView imageView0;
        NetworkImageView imageView1;
        NetworkImageView imageView2;

        public MyViewHolder(View parent) {
            super(parent);
            this.tv = (TextView) parent.findViewById(R.id.id_num);
            panel_video0=(ImageView) parent.findViewById(R.id.panel_video0);
            panel_video1=(ImageView) parent.findViewById(R.id.panel_video1);
            panel_video2=(ImageView) parent.findViewById(R.id.panel_video2);
            imageView0=(NetworkImageView)parent.findViewById(R.id.discover_recycler_item_image0);
            imageView1=(NetworkImageView)parent.findViewById(R.id.discover_recycler_item_image1);
            imageView2=(NetworkImageView)parent.findViewById(R.id.discover_recycler_item_image2);
        }
    }

}
