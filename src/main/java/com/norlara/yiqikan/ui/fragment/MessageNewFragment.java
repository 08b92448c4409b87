/*
 * Shows the message tab: chat conversations from the chat SDK, newest first, under a header of
 * four notification entries with unread badges. refresh() reloads the conversations and polls the
 * server for new notification counts. fetchNotificationNum() adds the returned counts to the held
 * ones. refreshNum() then draws the badges, writes the counts and query time to default
 * SharedPreferences, and publishes the grand total through MsgNumObservable. initSharedPrefData()
 * has to run before the first refreshNum(), or the saved counts would be overwritten with zeros. A
 * refresh runs when the fragment becomes visible, and on resume while it is visible; tapping a
 * header entry opens its notification screen and zeroes that count.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.ScreenUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.ChatActivity;
import com.norlara.yiqikan.ui.activity.MainActivity;
import com.norlara.yiqikan.ui.activity.MsgNotificationActivity;
import com.norlara.yiqikan.ui.adapter.ChatAllHistoryAdapter;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenu;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenuCreator;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenuItem;
import com.norlara.yiqikan.ui.view.pullrefresh.SwipeMenuListView;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageNewFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MessageNewFragment.class.getSimpleName();

    /**
     * Preference keys for the four badge counters and the last query time; initSharedPrefData
     * reads them and saveSharedPrefData writes them back.
     */
    private static final String KEY_MESSAGE_NUM_FOLLOW = "KEY_MESSAGE_NUM_FOLLOW";
    private static final String KEY_MESSAGE_NUM_PRAISE = "KEY_MESSAGE_NUM_PRAISE";
    private static final String KEY_MESSAGE_NUM_COMMENT = "KEY_MESSAGE_NUM_COMMENT";
    private static final String KEY_MESSAGE_NUM_AT = "KEY_MESSAGE_NUM_AT";
    private static final String KEY_MESSAGE_LAST_REFRESH_TIME = "KEY_MESSAGE_LAST_REFRESH_TIME";

    /**
     * Running badge counts: server responses add to them, onClick zeroes one, and refreshNum shows
     * and persists them.
     */
    private int follow_num;
    private int praise_num;
    private int comment_num;
    private int at_num;

    /**
     * Start of the server query window, sent as the initQueryTime parameter and moved forward only
     * after a successful response.
     */
    private String initQueryTime;

    private Context mContext;

    private ChatAllHistoryAdapter adapter;
    private SwipeMenuListView listView;
    private List<EMConversation> conversationList = new ArrayList<EMConversation>();

    //关注、点赞、评论、@
    private TextView notification_follow_num, notification_praise_num, notification_comment_num, notification_at_num;

    /**
     * Unread chat messages minus chat-room unread, set by loadConversationsWithRecentChat and
     * added into the published total.
     */
    private int hxUnreadNum;
    /**
     * Last value given to setUserVisibleHint; onResume refreshes only while this is true.
     */
    private boolean isVisibleToUser;

    /**
     * Lets other components observe the combined unread total without holding the fragment.
     */
    private MsgNumObservable mMsgNumObservable = new MsgNumObservable();
    public class MsgNumObservable extends Observable {

        private int msgNum;

        public int getData() {
            return msgNum;
        }

        /**
         * setChanged is required because Observable.notifyObservers does nothing unless the
         * changed flag is set, so every call notifies, even when the number is the same.
         */
        public void setData(int num) {
            msgNum = num;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_new, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The flag comes from onSaveInstanceState. Returning here leaves listView, adapter and the
        // header badge views null, so refresh checks adapter and setUserVisibleHint checks the
        // badge view before using them.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            return;
        }
        // Also sets hxUnreadNum as a side effect, before the first refreshNum publishes the total.
        conversationList.addAll(loadConversationsWithRecentChat());
        View view = getView();
        if (view != null) {
            // listView is only assigned when the view exists, yet the lines below dereference it
            // unconditionally.
            listView = (SwipeMenuListView) view.findViewById(R.id.list);
        }

        //add header
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_new_list_header, null);
        // The header takes list position 0, so every conversation row sits one position after its
        // adapter index.
        initHeaderView(headerView);
        listView.addHeaderView(headerView);

        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);

        // Builds a single delete item per row, so the click handler only needs to handle index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth((int) ScreenUtil.dpToPx(mContext, 90.0F));
                // set a icon
                deleteItem.setIcon(R.mipmap.issue_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        EMConversation tobeDeleteCons = adapter.getItem(position);
                        // Removes the conversation through the SDK with the third argument true,
                        // then refresh rebuilds the list from the SDK's remaining conversations.
                        EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), true);
                        refresh();
                        break;
                }
                return false;
            }
        });

        // 点击进入个人聊天室
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the header row. Tapping the first conversation gives position 1,
                // which maps to adapter item 0.
                if (position >= 1) {
                    EMConversation conversation = adapter
                            .getItem(position - 1);
                    String username = conversation.getUserName();
                    if (username.equals(App.getInstance().getUserName()))
                        Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
                    else {
                        // start chat acitivity
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // Chat rooms and groups both pass their id as "groupId" and differ only in
                        // chatType; a single chat passes "userId" and no chatType.
                        if (conversation.isGroup()) {
                            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                                // it is chat room
                                intent.putExtra("chatType", ChatActivity.CHATTYPE_CHATROOM);
                                intent.putExtra("groupId", username);
                            } else {
                                // it is group chat
                                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                                intent.putExtra("groupId", username);
                            }

                        } else {
                            // it is single chat
                            intent.putExtra("userId", username);
                        }
                        startActivity(intent);
                    }
                }
            }
        });

        // Persisted counts and query time are loaded before refreshNum, which draws and saves
        // them.
        initSharedPrefData();
        refreshNum();
    }

    public MsgNumObservable getMsgNumObservable() {
        return mMsgNumObservable;
    }

    private void initHeaderView(View headerView) {
        RelativeLayout notification_follow = (RelativeLayout) headerView.findViewById(R.id.notification_follow);
        notification_follow.setOnClickListener(this);
        RelativeLayout notification_praise = (RelativeLayout) headerView.findViewById(R.id.notification_praise);
        notification_praise.setOnClickListener(this);
        RelativeLayout notification_comment = (RelativeLayout) headerView.findViewById(R.id.notification_comment);
        notification_comment.setOnClickListener(this);
        RelativeLayout notification_at = (RelativeLayout) headerView.findViewById(R.id.notification_at);
        notification_at.setOnClickListener(this);

        notification_follow_num = (TextView) headerView.findViewById(R.id.notification_follow_num);
        notification_praise_num = (TextView) headerView.findViewById(R.id.notification_praise_num);
        notification_comment_num = (TextView) headerView.findViewById(R.id.notification_comment_num);
        notification_at_num = (TextView) headerView.findViewById(R.id.notification_at_num);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the delete_conversation item passes true to deleteConversation. Any other item
        // still removes the conversation with false, and the call returns the superclass result.
        boolean isDelete = false;
        if (item.getItemId() == R.id.delete_conversation) {
            isDelete = true;
        }
        EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), isDelete);
        refresh();
        return isDelete || super.onContextItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("tjq", "isVisibleToUser=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This hint can arrive before onActivityCreated has built the header, or after a conflict
        // return, so a null badge view skips the refresh.
        if (isVisibleToUser && notification_follow_num != null) {
            refreshNum();
            refresh();
        }
    }

    private void initSharedPrefData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        follow_num = sp.getInt(KEY_MESSAGE_NUM_FOLLOW, 0);
        praise_num = sp.getInt(KEY_MESSAGE_NUM_PRAISE, 0);
        comment_num = sp.getInt(KEY_MESSAGE_NUM_COMMENT, 0);
        at_num = sp.getInt(KEY_MESSAGE_NUM_AT, 0);
        // When nothing is saved yet, a fixed timestamp string starts the first query window. It
        // has the same format that is written back after successful polls.
        initQueryTime = sp.getString(KEY_MESSAGE_LAST_REFRESH_TIME, "2006-03-12 20:36:24:099");
    }

    private void saveSharedPrefData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt(KEY_MESSAGE_NUM_FOLLOW, follow_num).apply();
        sp.edit().putInt(KEY_MESSAGE_NUM_PRAISE, praise_num).apply();
        sp.edit().putInt(KEY_MESSAGE_NUM_COMMENT, comment_num).apply();
        sp.edit().putInt(KEY_MESSAGE_NUM_AT, at_num).apply();
        sp.edit().putString(KEY_MESSAGE_LAST_REFRESH_TIME, initQueryTime).apply();
    }

    private void refreshNum() {
        // Guards against calls before the header exists; the other three badge views are set
        // together with this one.
        if (notification_follow_num == null) {
            return;
        }
        if (follow_num > 0) {
            notification_follow_num.setText(String.valueOf(follow_num));
            notification_follow_num.setVisibility(View.VISIBLE);
        } else {
            notification_follow_num.setVisibility(View.INVISIBLE);
        }

        if (praise_num > 0) {
            notification_praise_num.setText(String.valueOf(praise_num));
            notification_praise_num.setVisibility(View.VISIBLE);
        } else {
            notification_praise_num.setVisibility(View.INVISIBLE);
        }

        if (comment_num > 0) {
            notification_comment_num.setText(String.valueOf(comment_num));
            notification_comment_num.setVisibility(View.VISIBLE);
        } else {
            notification_comment_num.setVisibility(View.INVISIBLE);
        }

        if (at_num > 0) {
            notification_at_num.setText(String.valueOf(at_num));
            notification_at_num.setVisibility(View.VISIBLE);
        } else {
            notification_at_num.setVisibility(View.INVISIBLE);
        }

        // Saves first and then publishes the total. For example, follow 2, praise 0, comment 1, at
        // 3 and hxUnreadNum 4 publish 10.
        saveSharedPrefData();
        mMsgNumObservable.setData(follow_num+praise_num+comment_num+at_num+hxUnreadNum);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity; while it reports a conflict, the refresh
        // is skipped.
        if (isVisibleToUser && !((MainActivity) getActivity()).isConflict) {
            refresh();
        }
    }

    // 刷新ui
    public void refresh() {
        // The list instance handed to the adapter is reused, so clearing and refilling it lets
        // notifyDataSetChanged show the new content.
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Every refresh also polls the server; its callback ends in refreshNum, which updates the
        // badges and the total.
        fetchNotificationNum();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    /**
     * 获取所有会话
     *
     * @return 按最后一条消息时间排序的会话列表
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // Starts from the SDK's total unread count and subtracts chat-room unread below. For
        // example, 10 total with 3 in chat rooms gives 7.
        hxUnreadNum = EMChatManager.getInstance().getUnreadMsgsCount();

        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();
        int chatroomUnreadMsgCount = 0;
        // Iteration happens while holding the Hashtable's own lock, so its synchronized mutators
        // cannot change it mid-loop.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations without messages stay out of the list, but their chat-room unread
                // counts are still subtracted.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<>(conversation.getLastMessage().getMsgTime(), conversation));
                }

                // 聊天室未读数不计入未读总数
                if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                    chatroomUnreadMsgCount += conversation.getUnreadMsgCount();
                }
            }
            hxUnreadNum = hxUnreadNum - chatroomUnreadMsgCount;
        }

        // If sorting throws, the exception is only printed and the list keeps the Hashtable's
        // iteration order.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList 待排序的会话及其最后消息时间
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts in descending order of last message time: for times 100 and 200, compare returns
        // 1, so 200 comes first. Equal times return 0, and the stable sort keeps their order.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1,
                               final Pair<Long, EMConversation> con2) {

                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each entry opens the same activity with a different type extra and zeroes its own
        // counter.
        if (v != null) {
            switch (v.getId()) {
                case R.id.notification_follow:
                    Intent intent1 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent1.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_FOLLOW");
                    startActivity(intent1);
                    // The cleared count shows and is saved only at the next refreshNum, on the
                    // next visibility change or poll response.
                    follow_num = 0;
                    break;
                case R.id.notification_praise:
                    Intent intent2 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent2.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_PRAISE");
                    startActivity(intent2);
                    praise_num = 0;
                    break;
                case R.id.notification_comment:
                    Intent intent3 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent3.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_COMMENT");
                    startActivity(intent3);
                    comment_num = 0;
                    break;
                case R.id.notification_at:
                    Intent intent4 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent4.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_AT");
                    startActivity(intent4);
                    at_num = 0;
                    break;
            }
        }
    }

    /**
     * Polls the server for notification counts received since initQueryTime, using the client
     * number from the logged-in user info, and merges them into the badge counters.
     */
    public void fetchNotificationNum() {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcNo", "1102052");
        params.put("client_no", ServerDataManager.getInstance(mContext).getUserInfoBean().getClientNo());
        // queryFrom is the window start this request used, and requestTime is the send time that
        // becomes the next start if the response is accepted.
        final String queryFrom = initQueryTime;
        final String requestTime = ServerDataUtil.getCurrentTime();
        params.put("initQueryTime", initQueryTime);

        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(params);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchNotificationNum--- onResponse jsonObject=" + jsonObject.toString());

                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0") && TextUtils.equals(queryFrom, initQueryTime)) {
                    // The query time advances only when error_no is "0", so a failed poll leaves
                    // the window open for the next one. The new time is the one taken when the
                    // request was sent, and a response whose start time is no longer current is
                    // not added.
                    initQueryTime = requestTime;
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    if (jsonArray != null) {
                        // Only the first element of results is read; each count is stored under a
                        // string key.
                        JSONObject jobj = jsonArray.optJSONObject(0);
                        if (jobj != null) {
                            String str_follow_num = jobj.optString("4");
                            // An empty or missing value counts as 0, so absent keys add nothing.
                            follow_num += Integer.parseInt(!TextUtils.isEmpty(str_follow_num) ? str_follow_num : "0");

                            String str_comment_num = jobj.optString("3");
                            praise_num += Integer.parseInt(!TextUtils.isEmpty(str_comment_num) ? str_comment_num : "0");

                            String str_praise_num = jobj.optString("1");
                            comment_num += Integer.parseInt(!TextUtils.isEmpty(str_praise_num) ? str_praise_num : "0");

                            // 以下几类通知都计入@数
                            String at_num_0 = jobj.optString("0");
                            at_num += Integer.parseInt(!TextUtils.isEmpty(at_num_0) ? at_num_0 : "0");
                            String at_num_2 = jobj.optString("2");
                            at_num += Integer.parseInt(!TextUtils.isEmpty(at_num_2) ? at_num_2 : "0");
                            String at_num_5 = jobj.optString("5");
                            at_num += Integer.parseInt(!TextUtils.isEmpty(at_num_5) ? at_num_5 : "0");
                            String at_num_6 = jobj.optString("6");
                            at_num += Integer.parseInt(!TextUtils.isEmpty(at_num_6) ? at_num_6 : "0");
                        }
                    }
                }

                // Runs after every successful-callback response, accepted or not, so badges are
                // redrawn and the total is republished each time.
                refreshNum();
            }

            @Override
            public void onErrorResponse(Exception exception) {
                // Failures are only logged; initQueryTime stays put, so the next poll asks for the
                // same window again.
                Log.d("tjq", TAG + "---fetchNewIssueNum---onErrorResponse" + exception.toString());
            }
        });
    }
}
