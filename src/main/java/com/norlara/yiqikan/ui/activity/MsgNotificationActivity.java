/*
 * Shows one category of the signed-in user's notifications in a swipeable list, backed by the
 * shared mNotificationList. onCreate wires the views and the adapter. initData then maps the
 * intent's category extra to a title and a note_type filter and requests the first page. The
 * response callback replaces or extends the shared list, and refresh() then redraws the adapter
 * and toggles the empty-state panel; each response, failure or local deletion ends in refresh().
 * Swiping a row offers a delete item that asks the server to drop the notice and removes it
 * locally, and the adapter binds each NotificationBean to a row whose hint and visible parts
 * depend on its note type.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.android.thinkive.framework.util.ScreenUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.NotificationBean;
import com.norlara.yiqikan.data.bean.NotificationList;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.NetworkImageView;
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

/**
 * 消息通知界面
 */
public class MsgNotificationActivity extends BaseFragmentActivity {

    private static final String TAG = MsgNotificationActivity.class.getSimpleName();

    public static final String MSG_NOTIFICATION_TYPE = "MSG_NOTIFICATION_TYPE";
    public static final String MSG_NOTIFICATION_TYPE_COMMENT = "MSG_NOTIFICATION_TYPE_COMMENT";
    public static final String MSG_NOTIFICATION_TYPE_PRAISE = "MSG_NOTIFICATION_TYPE_PRAISE";
    public static final String MSG_NOTIFICATION_TYPE_AT = "MSG_NOTIFICATION_TYPE_AT";
    public static final String MSG_NOTIFICATION_TYPE_FOLLOW = "MSG_NOTIFICATION_TYPE_FOLLOW";

    //通知类型:0提到了我  1评论了自己的球票（作者为自己）  2回复了自己的评论（评论人为自己评的） 3赞了我的动态  4关注了我的
    private List<NotificationBean> mNotificationList = new ArrayList<NotificationBean>();

    private NotificationAdapter mNotificationAdapter;

    private TextView title_name;
    private RelativeLayout msg_notification_no_msg;

    /**
     * Server-side filter sent as note_types; the default "4" is kept when the category extra is
     * missing or unrecognised.
     */
    private String note_type = "4";
    /**
     * Query timestamp taken from the last successful pull-down refresh; null until one succeeds,
     * and handed back to ServerDataUtil on each later request.
     */
    private String initQueryTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_notification);

        // Order matters: findView creates the adapter and the title and empty-state views that
        // initData and its fetch callback rely on.
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        title_name = (TextView) findViewById(R.id.title_name);
        msg_notification_no_msg = (RelativeLayout) findViewById(R.id.msg_notification_no_msg);

        SwipeMenuListView mPullListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_listview);
        mNotificationAdapter = new NotificationAdapter();
        mPullListView.setAdapter(mNotificationAdapter);
        mPullListView.setDivider(null);

        // Every row gets exactly one menu item, so index 0 in the click listener below is always
        // this delete item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth((int) ScreenUtil.dpToPx(context, 90));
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
                        // The result of the server delete is not checked here; the row is removed
                        // locally either way.
                        ServerDataManager.getInstance(context).delNotification(notificationBean.getNoteId());
                        // Position comes from the list view, so it is checked against the live
                        // list before removal; refresh() then updates the adapter and shows the
                        // empty panel if this was the last row.
                        if (position < mNotificationList.size()) {
                            mNotificationList.remove(position);
                            refresh();
                        }
                        break;
                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

    }

    @Override
    public void initData() {
        String title = null;
        String msgNotificationType = null;
        Intent intent = getIntent();

        try {
            // A failure while reading the extra is only logged, leaving no title set and note_type
            // at "4".
            msgNotificationType = intent.getStringExtra(MSG_NOTIFICATION_TYPE);
        } catch (Exception e) {
            Log.d("tjq", TAG + "---initData---Exception e" + e.toString());
        }
        // For example MSG_NOTIFICATION_TYPE_AT gives the title "提到我的" and note_type "0|2|5|6",
        // several note types joined by '|'; a non-empty but unmatched value sets a null title and
        // keeps "4".
        if (!TextUtils.isEmpty(msgNotificationType)) {
            if (msgNotificationType.equals(MSG_NOTIFICATION_TYPE_FOLLOW)) {
                title = "关注我的";
                note_type = "4";
            } else if (msgNotificationType.equals(MSG_NOTIFICATION_TYPE_PRAISE)) {
                title = "喜欢";
                note_type = "3";
            } else if (msgNotificationType.equals(MSG_NOTIFICATION_TYPE_COMMENT)) {
                title = "评论";
                note_type = "1";
            } else if (msgNotificationType.equals(MSG_NOTIFICATION_TYPE_AT)) {
                title = "提到我的";
                note_type = "0|2|5|6";
            }
            title_name.setText(title);
        }

        //获取第一页数据
        fetchNotificationData(String.valueOf(0), true);
    }

    @Override
    public void setupView() {

    }

    /**
     * Shows the no-message panel exactly when the list is empty, after telling the adapter the
     * data changed.
     */
    public void refresh() {
        if (mNotificationAdapter != null) {
            mNotificationAdapter.notifyDataSetChanged();
        }
        if (mNotificationList.size() > 0) {
            msg_notification_no_msg.setVisibility(View.GONE);
        } else {
            msg_notification_no_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载通知数据。
     */
    public void fetchNotificationData(String startIndex, boolean isPullDownRefresh) {
        // Without a login no request is made; refresh() just re-evaluates the empty panel for the
        // current list.
        if (!ServerDataManager.getInstance(context).isHasLogined()) {
            refresh();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("funcNo", "1102029");
            map.put("client_no", ServerDataManager.getInstance(context).getUserInfoBean().getClientNo());

            // An empty startIndex is left out of the request instead of being sent blank; each
            // page asks for 15 rows.
            if (!TextUtils.isEmpty(startIndex)) {
                map.put("startIndex", startIndex);
            }
            map.put("note_types", note_type);
            map.put("num", "15");
            // The stored initQueryTime and the refresh flag are combined by ServerDataUtil into
            // the time value for this page.
            map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDownRefresh));

            HttpService.getInstance().jsonRequest(
                    "URL_SEE_HTTP",
                    map,
                    new ResponseListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.d("tjq", TAG + "---fetchNotificationData---onResponse---jsonObject=" + jsonObject);
                            String error = jsonObject.optString("error_no");

                            // Only error_no "0" counts as success; any other value, including a
                            // missing one, toasts error_info and keeps the current list.
                            if (!TextUtils.isEmpty(error) && error.equals("0")) {
                                //解析json数据
                                NotificationList notificationList = JsonParseUtil.parseJsonToObject(jsonObject, NotificationList.class);

                                // A pull-down refresh takes initQueryTime from the first entry of
                                // the "time" array and replaces the whole list, while a later page
                                // appends to it; a null results list leaves the list untouched in
                                // both cases.
                                if (isPullDownRefresh) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("time");
                                    if (jsonArray != null) {
                                        initQueryTime = jsonArray.optJSONObject(0).optString("initQueryTime");
                                    }
                                    if (notificationList.getResultsList() != null) {
                                        mNotificationList = notificationList.getResultsList();
                                    }
                                } else {
                                    if (notificationList.getResultsList() != null) {
                                        mNotificationList.addAll(notificationList.getResultsList());
                                    }
                                }
                            } else {
                                String error_info = jsonObject.optString("error_info");
                                Toast.makeText(context, "加载失败:" + error_info, Toast.LENGTH_SHORT).show();
                            }
                            // Runs for success and server error alike, so the empty panel matches
                            // the list after every response.
                            refresh();
                        }

                        @Override
                        public void onErrorResponse(Exception e) {
                            // Transport failures keep the existing list and only re-evaluate the
                            // empty panel.
                            Toast.makeText(context, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
                            refresh();
                        }
                    });
        }
    }

    /******************************
     * Adapter enclosed
     *****************************/
    public class ViewHolder {
        TextView hint;
        TextView time;
        TextView nickname;
        CircleImageView avatar;
        ImageView addFriends;

        TextView notify_content;
        LinearLayout fileContent;
        NetworkImageView filePhoto;
        TextView fileInfos;
    }

    /**
     * Reads straight from the activity's mNotificationList, so it must be notified through
     * refresh() after any change to that list; item ids are simply positions.
     */
    class NotificationAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(context);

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
            final ViewHolder holder;
            // A null convertView means a fresh row; otherwise the row is recycled with its holder
            // from the tag, so every field and listener below is set again for the new item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_notification, parent, false);
                holder = new ViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.hint = (TextView) convertView.findViewById(R.id.hint);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.notify_content = (TextView) convertView.findViewById(R.id.notify_content);
                holder.fileContent = (LinearLayout) convertView.findViewById(R.id.file_content);
                holder.filePhoto = (NetworkImageView) convertView.findViewById(R.id.file_photo);
                holder.fileInfos = (TextView) convertView.findViewById(R.id.file_infos);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final NotificationBean notificationBean = getItem(position);

            //头像
            holder.avatar.setPicURL(notificationBean.getFromPhoto());

            //昵称
            holder.nickname.setText(notificationBean.getFromNickname());

            //时间
            holder.time.setText(RelativeDateFormat.formatRelativeDate(notificationBean.getCreatedDate()));

            //提示内容
            SpannableStringBuilder spannableContentString = ParseEmojiMsgUtil.getExpressionString(context,
                    notificationBean.getNoteMark());
            holder.notify_content.setText(spannableContentString);

            //添加好友按钮
            holder.addFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServerDataManager.getInstance(context).addAttention(notificationBean.getFromClientNo(), null);
                    holder.addFriends.setVisibility(View.GONE);
                }
            });
            // Own notices hide the button and free its space; senders already followed get
            // INVISIBLE, which hides it but keeps its layout width; everyone else sees it.
            if (ServerDataManager.getInstance(context).isMyIssue(notificationBean.getFromClientNo())) {
                holder.addFriends.setVisibility(View.GONE);
            } else if (ServerDataManager.getInstance(context).findIsYetAttention(notificationBean.getFromClientNo())) {
                holder.addFriends.setVisibility(View.INVISIBLE);
            } else {
                holder.addFriends.setVisibility(View.VISIBLE);
            }

            //点击进入球票详情
            if (!TextUtils.isEmpty(notificationBean.getFileId())) {
                holder.fileContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, IssueDetailsActivity.class);
                        intent.putExtra("issueFileIDKey",
                                notificationBean.getFileId());
                        intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY",
                                "CATEGORY_SOURCE_TEMP_ITEM");

                        startActivity(intent);
                    }
                });
            } else {
                holder.fileContent.setOnClickListener(null);
            }

            //点击头像进入他人界面
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OtherPeopleActivity.class);
                    intent.putExtra("clientNo", notificationBean.getFromClientNo());
                    context.startActivity(intent);
                }
            });

            String hint = "";
            // The parsed note type picks the hint and the visible parts: 1 and 2 show both the
            // file block and the message text, 0 and 3 only the file block, 4 neither; other
            // values match no case and leave the hint empty.
            int noteType = Integer.valueOf(notificationBean.getNoteType());
            switch (noteType) {
                case 0:
                    hint = "在动态中提到我";
                    holder.fileContent.setVisibility(View.VISIBLE);
                    holder.notify_content.setVisibility(View.GONE);
                    break;
                case 1:
                    hint = "评论了我的动态";
                    holder.fileContent.setVisibility(View.VISIBLE);
                    holder.notify_content.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hint = "回复了我的评论";
                    holder.fileContent.setVisibility(View.VISIBLE);
                    holder.notify_content.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    hint = "赞了我的动态";
                    holder.fileContent.setVisibility(View.VISIBLE);
                    holder.notify_content.setVisibility(View.GONE);
                    break;
                case 4:
                    hint = "关注了我";
                    holder.fileContent.setVisibility(View.GONE);
                    holder.notify_content.setVisibility(View.GONE);
                    break;
            }

            holder.hint.setText(hint);

            //球票图片
            String[] reviewUrls = notificationBean.getReviewUrl().split("\\|");
            holder.filePhoto.setPicURL(reviewUrls[0]);

            //球票描述
            SpannableStringBuilder spannableInfosString = ParseEmojiMsgUtil.getExpressionString(context,
                    notificationBean.getFileInfo());
            holder.fileInfos.setText(spannableInfosString);

            return convertView;
        }
    }


}
