/*
 * Shows the signed-in user's notifications in a pull-to-refresh list whose rows can be swiped open
 * to reveal a delete button. The first load and each pull-down request the page at offset 0 and
 * replace the list. A pull-up requests from the current list size and appends the results. Every
 * fetch ends in refresh(), which redraws the adapter and shows the empty-state layout when the
 * list is empty. The inner adapter reads the fragment's list field on every call, so it always
 * shows whichever list object the last response installed.
 */
package com.norlara.yiqikan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.NotificationBean;
import com.norlara.yiqikan.data.bean.NotificationList;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshBase;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshSwipeListView;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenu;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenuCreator;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenuItem;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenuListView;
import com.norlara.yiqikan.utils.ParseEmojiMsgUtil;
import com.norlara.yiqikan.utils.RelativeDateFormat;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgNotificationFragment extends Fragment {
    private static final String TAG = MsgNotificationFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Starts empty, so the adapter reports 0 rows before the first response. A pull-down swaps in
     * the list object parsed from the response, and later appends and swipe deletes act on that
     * object.
     */
    private List<NotificationBean> mNotificationList = new ArrayList<>();
    private PullToRefreshSwipeListView mPullToRefreshListView;
    private NotificationAdapter mNotificationAdapter;
    /**
     * Null until a successful pull-down response carries a "time" array. It is then passed back,
     * with the refresh flag, to ServerDataUtil.getInitQueryTime on every later request.
     */
    private String initQueryTime;
    /**
     * Optional parent; while it is null, a pull-down skips the unread-label update.
     */
    private MessageFragment mMessageFragment;
    /**
     * Empty-state layout: refresh() makes it visible when the list has no rows and hides it
     * otherwise.
     */
    protected RelativeLayout directiveRl;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MsgNotificationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_msg_notification, container, false);
        // Views and the adapter are created here, before onActivityCreated starts the first fetch
        // that uses them.
        findView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
        // The first load is treated as a pull-down from offset 0, so its result replaces the list
        // and records initQueryTime. Unlike the pull gestures, no network check is made first.
        fetchNotificationData(String.valueOf(0), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void findView(View view) {
        // mContext holds the hosting activity; checkNetwork later casts it to Activity to post its
        // toast.
        mContext = getActivity();
        mPullToRefreshListView = (PullToRefreshSwipeListView) view.findViewById(R.id.pull_refresh_view);
        // Enables pull-up loading in addition to pull-down, which drives the paging in
        // onPullUpToLoadMore.
        mPullToRefreshListView.setPullLoadEnabled(true);
        SwipeMenuListView mPullListView = mPullToRefreshListView.getRefreshableView();

        // The adapter must be built after mContext is set, because its inflater field is
        // initialised from mContext when it is constructed.
        mNotificationAdapter = new NotificationAdapter();
        mPullListView.setAdapter(mNotificationAdapter);
        mPullListView.setDivider(null);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds one red, 90dp-wide delete item per row; being the only item, it arrives as
            // index 0 in the click listener below.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth((int) ScreenUtil.dpToPx(mContext, 90));
                // set a icon
                deleteItem.setIcon(R.mipmap.issue_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mPullListView.setMenuCreator(creator);
        mPullListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        NotificationBean notificationBean = mNotificationAdapter.getItem(position);
                        // The row is removed locally right after the delete call, without looking
                        // at any result from it.
                        ServerDataManager.getInstance(mContext).delNotification(notificationBean.getNoteId());
                        // The position check means a tap on a stale position leaves the list
                        // untouched.
                        if (position < mNotificationList.size()) {
                            mNotificationList.remove(position);
                            // This calls the adapter directly rather than refresh(), so
                            // directiveRl keeps its current visibility until the next fetch.
                            mNotificationAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                Log.d("tjq", TAG + "---onPullDownToRefresh ");
                // Without a connection the pull-down indicator is ended at once; otherwise the
                // refresh animation would never stop.
                if (checkNetwork()) {
                    fetchNotificationData(String.valueOf(0), true);
                } else {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToLoadMore(PullToRefreshBase<SwipeMenuListView> refreshView) {
                Log.d("tjq", TAG + "---onPullUpToLoadMore ");
                if (checkNetwork()) {
                    // The offset is the number of rows already held. For example, with 15 rows
                    // loaded the request asks for 15 more starting at "15", and false makes the
                    // response append.
                    fetchNotificationData(String.valueOf(mNotificationList.size()), false);
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        directiveRl = (RelativeLayout) view.findViewById(R.id.directive_rl);
    }

    private void setupView() {

    }

    /**
     * Returns false and shows a long toast when no network is connected. The toast is posted
     * through runOnUiThread, so this can be called off the main thread as long as mContext is an
     * Activity.
     */
    private boolean checkNetwork() {
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    public void setMessageFragment(MessageFragment mMessageFragment) {
        this.mMessageFragment = mMessageFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * directiveRl is assigned in findView, so this needs the fragment's view to have been created
     * first.
     */
    public void refresh() {
        if (mNotificationAdapter != null) {
            mNotificationAdapter.notifyDataSetChanged();
        }
        if(mNotificationList.size() > 0){
            directiveRl.setVisibility(View.GONE);
        }else{
            directiveRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startIndex is the row offset as a string. isPullDownRefresh chooses between replacing and
     * appending, and decides which indicator is ended on success.
     */
    public void fetchNotificationData(String startIndex, final boolean isPullDownRefresh) {
        // Without a login, no request is sent. The list is left as it is and both the pull-down
        // and the pull-up indicators are ended.
        if (!ServerDataManager.getInstance(mContext).isHasLogined()) {
            refresh();
            mPullToRefreshListView.onPullDownRefreshComplete();
            mPullToRefreshListView.onPullUpRefreshComplete();
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // Request parameters: the server function number, the user's client number, an optional
        // offset, a page size of 15, and the query time.
        map.put("funcNo", "1102029");
        map.put("client_no", ServerDataManager.getInstance(getActivity()).getUserInfoBean().getClientNo());
        // A null or empty offset is left out of the request entirely.
        if (!TextUtils.isEmpty(startIndex)) {
            map.put("startIndex", startIndex);
        }
        map.put("num", "15");
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDownRefresh));
        // "URL_SEE_HTTP" is the address key handed to HttpService; the listener below receives the
        // parsed JSON object.
        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", map, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("tjq", TAG + "---fetchNotificationData---onResponse---jsonObject=" + jsonObject);
                        String error = jsonObject.optString("error_no");
                        // Only an error_no of exactly "0" counts as success. A missing field
                        // yields an empty string from optString and takes the failure branch.
                        if (!TextUtils.isEmpty(error) && error.equals("0")) {
                            NotificationList notificationList = JsonParseUtil.parseJsonToObject(jsonObject, NotificationList.class);
                            if (isPullDownRefresh) {
                                JSONArray jsonArray = jsonObject.optJSONArray("time");
                                if (jsonArray != null) {
                                    // Only the first object of the "time" array is read; without
                                    // the array the stored initQueryTime is kept.
                                    initQueryTime = jsonArray.optJSONObject(0).optString("initQueryTime");
                                }
                                if (notificationList.getResultsList() != null) {
                                    // A null result list leaves the previous rows in place.
                                    // Otherwise the parsed list object itself becomes the backing
                                    // list.
                                    mNotificationList = notificationList.getResultsList();
                                }
                                if (mMessageFragment != null) {
                                    // After a successful pull-down the parent is asked to update
                                    // its unread label with false.
                                    mMessageFragment.updateUnreadLabel(false);
                                }
                                mPullToRefreshListView.onPullDownRefreshComplete();
                            } else {
                                if (notificationList.getResultsList() != null) {
                                    // Null results on a pull-up append nothing, but the indicator
                                    // is still ended.
                                    mNotificationList.addAll(notificationList.getResultsList());
                                }
                                mPullToRefreshListView.onPullUpRefreshComplete();
                            }
                        } else {
                            String error_info = jsonObject.optString("error_info");
                            // On a server error both indicators are ended, because this branch
                            // does not check which gesture started the request.
                            mPullToRefreshListView.onPullDownRefreshComplete();
                            mPullToRefreshListView.onPullUpRefreshComplete();
                            Toast.makeText(mContext, "加载失败:" + error_info, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after success and failure alike, so the adapter and the empty-state
                        // layout always reflect the current list.
                        refresh();
                    }

                    @Override
                    public void onErrorResponse(Exception e) {
                        // A transport failure ends both indicators and refreshes the view just as
                        // a server error does, with a fixed network message.
                        mPullToRefreshListView.onPullDownRefreshComplete();
                        mPullToRefreshListView.onPullUpRefreshComplete();
                        Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
                        refresh();
                    }
                }
        );
    }

    /**
     * Backs the list directly with the fragment's mNotificationList and uses each row's position
     * as its id.
     */
    class NotificationAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        public NotificationAdapter() {
        }

        @Override
        public int getCount() {
            return mNotificationList.size();
        }

        @Override
        public NotificationBean getItem(int position) {
            return mNotificationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; its subviews are cached in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_notification, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                viewHolder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                viewHolder.hint = (TextView) convertView.findViewById(R.id.hint);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.notify_content = (TextView) convertView.findViewById(R.id.notify_content);
                viewHolder.fileContent = (LinearLayout) convertView.findViewById(R.id.file_content);
                viewHolder.filePhoto = (NetworkImageView) convertView.findViewById(R.id.file_photo);
                viewHolder.fileInfos = (TextView) convertView.findViewById(R.id.file_infos);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final NotificationBean notificationBean = getItem(position);
            viewHolder.avatar.setPicURL(notificationBean.getFromPhoto());
            viewHolder.nickname.setText(notificationBean.getFromNickname());
            viewHolder.time.setText(RelativeDateFormat.formatRelativeDate(notificationBean.getCreatedDate()));
            SpannableStringBuilder spannableContentString = ParseEmojiMsgUtil.getExpressionString(mContext, notificationBean.getNoteMark());
            viewHolder.notify_content.setText(spannableContentString);
            // A final copy is needed so the anonymous listener can hide the button in this row's
            // holder.
            final ViewHolder holder = viewHolder;
            // Listeners are re-set on every bind so that a recycled row acts for its current
            // notification, not the one it showed before.
            viewHolder.addFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow button is hidden as soon as the request is issued.
                    ServerDataManager.getInstance(mContext).addAttention(notificationBean.getFromClientNo(), null);
                    holder.addFriends.setVisibility(View.GONE);
                }
            });
            // There are three states: GONE for the user's own notifications, INVISIBLE (keeping
            // its space) when the sender is already followed, and VISIBLE otherwise.
            if (ServerDataManager.getInstance(mContext).isMyIssue(notificationBean.getFromClientNo())) {
                viewHolder.addFriends.setVisibility(View.GONE);
            } else {
                if (ServerDataManager.getInstance(mContext).findIsYetAttention(notificationBean.getFromClientNo())) {
                    viewHolder.addFriends.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.addFriends.setVisibility(View.VISIBLE);
                }
            }
            // The file area opens the issue details only when a file id is present. The null
            // listener clears one left over from the notification a recycled row showed before.
            if (!TextUtils.isEmpty(notificationBean.getFileId())) {
                viewHolder.fileContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("issueFileIDKey", notificationBean.getFileId());
                        intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP_ITEM");
                        startActivity(intent);
                    }
                });
            } else {
                viewHolder.fileContent.setOnClickListener(null);
            }
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, OtherPeopleActivity.class);
                    intent.putExtra("clientNo", notificationBean.getFromClientNo());
                    mContext.startActivity(intent);
                }
            });

            // noteType is parsed from a string, so a non-numeric value throws here. Values 0 to 4
            // pick the hint text and which areas are shown; any other value leaves the hint empty
            // and both areas as the recycled view had them.
            int noteType = Integer.valueOf(notificationBean.getNoteType());
            String hintText = "";
            switch (noteType) {
                case 0:
                    hintText = "在动态中提到我";
                    viewHolder.fileContent.setVisibility(View.VISIBLE);
                    viewHolder.notify_content.setVisibility(View.GONE);
                    break;
                case 1:
                    hintText = "评论了我的动态";
                    viewHolder.fileContent.setVisibility(View.VISIBLE);
                    viewHolder.notify_content.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hintText = "回复了我的评论";
                    viewHolder.fileContent.setVisibility(View.VISIBLE);
                    viewHolder.notify_content.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    hintText = "赞了我的动态";
                    viewHolder.fileContent.setVisibility(View.VISIBLE);
                    viewHolder.notify_content.setVisibility(View.GONE);
                    break;
                case 4:
                    hintText = "关注了我";
                    viewHolder.fileContent.setVisibility(View.GONE);
                    viewHolder.notify_content.setVisibility(View.GONE);
                    break;
            }
            viewHolder.hint.setText(hintText);
            // The review URL is split on '|', escaped because split takes a regular expression,
            // and the first piece is used as the thumbnail. For example, "a.jpg|b.jpg" gives
            // "a.jpg", and a string with no bar is used whole.
            String[] reviewUrls = notificationBean.getReviewUrl().split("\\|");
            viewHolder.filePhoto.setPicURL(reviewUrls[0]);
            // The file description runs through the same emoji parsing as the notification text
            // before it is shown.
            SpannableStringBuilder spannableInfosString = ParseEmojiMsgUtil.getExpressionString(mContext, notificationBean.getFileInfo());
            viewHolder.fileInfos.setText(spannableInfosString);
            return convertView;
        }

    }

    /**
     * Holds one row's subviews so that getView looks them up only once, when the row is first
     * inflated.
     */
    public class ViewHolder {
        CircleImageView avatar;
        ImageView addFriends;
        TextView nickname;
        TextView hint;
        TextView time;
        TextView notify_content;
        LinearLayout fileContent;
        NetworkImageView filePhoto;
        TextView fileInfos;
    }
}
