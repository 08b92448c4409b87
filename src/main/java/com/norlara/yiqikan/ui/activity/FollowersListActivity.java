/*
 * Shows a sectioned list of users whose mode is chosen by the KRY_TITLE_NAME intent extra, one of
 * the three VALUE_ constants. onCreate runs findView, then initData, then setupView. initData sets
 * the title and, only for VALUE_FOLLOW_ME, queues a POST carrying the current client number.
 * setupView builds the adapter around mapList and picks what a row tap does. On success the
 * results are regrouped into mapList and pushed into that adapter. Each row's follow button reads
 * and changes follow state through ServerDataManager, and onDestroy cancels requests queued under
 * TAG.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.bean.UserInfoList;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.adapter.SectionedBaseAdapter;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.PinnedHeaderListView;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此界面主要显示关注的好友列表
 */
public class FollowersListActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Serves as both the log prefix and the request-queue tag that onDestroy cancels by.
     */
    private static final String TAG = FollowersListActivity.class.getSimpleName();
    private PinnedHeaderListView attentionlist_listview;
    private FollowersListAdapter mFollowersListAdapter;
    private RelativeLayout attentionlist_noblacklist;
    private Context mContext;
    private TextView title;
    private String titleType;
    /**
     * Sections of the list: each map's first key is the header text, and its value is that
     * section's list of UserInfoBean rows. It starts empty and is replaced as a whole when the
     * follow-me request succeeds.
     */
    private List<Map<String, ArrayList>> mapList = new ArrayList<Map<String, ArrayList>>();
    /**
     * Intent extra key whose value picks one of the three modes below; a missing or unknown value
     * leaves the title unset and rows with no click handling.
     */
    public static final String KRY_TITLE_NAME = "KRY_TITLE_NAME";
    public static final String VALUE_MY_FOLLOW = "VALUE_MY_FOLLOW";
    public static final String VALUE_FOLLOW_ME = "VALUE_FOLLOW_ME";
    public static final String VALUE_MY_FOLLOW_CHAT = "VALUE_MY_FOLLOW_CHAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        setContentView(R.layout.activity_attentionlist);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        mContext = this;
        attentionlist_listview = (PinnedHeaderListView) findViewById(R.id.attentionlist_listview);
        attentionlist_noblacklist = (RelativeLayout) findViewById(R.id.attentionlist_noblacklist);
        // Hidden at start while keeping its layout space.
        attentionlist_noblacklist.setVisibility(View.INVISIBLE);
        title = (TextView) findViewById(R.id.title_name);
    }

    @Override
    public void initData() {
        // Null when the extra is absent, so every comparison with titleType below checks for null
        // first.
        titleType = getIntent().getStringExtra(KRY_TITLE_NAME);
        if (titleType != null && titleType.equals(VALUE_MY_FOLLOW)) {
            title.setText("我关注的");
        } else if (titleType != null && titleType.equals(VALUE_FOLLOW_ME)) {
            title.setText("关注我的");
            HashMap<String, String> map = new HashMap<>();
            map.put("funcNo", "1102033");
            // Besides funcNo, the current user's client number from the shared ServerDataManager
            // is the only request parameter.
            String client_no = ServerDataManager.getInstance(mContext).getUserInfoBean().getClientNo();
            map.put("client_no", client_no);
            JSONObject paramObject = new JSONObject(map);
            // The map is sent as a JSON body to ServerDataManager's serverUrl. The success
            // listener uses mFollowersListAdapter, which setupView creates only after this method
            // returns, so the order of calls in onCreate matters.
            JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(FollowersListActivity.this).serverUrl, Request.Method.POST
                    , paramObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tjq", TAG + "---fetchAttentionMeList---onResponse---jsonObject=" + jsonObject);
                    String error = jsonObject.optString("error_no");
                    // Only an error_no of "0" counts as success; any other value shows the
                    // server's error_info.
                    if (!TextUtils.isEmpty(error) && error.equals("0")) {
                        UserInfoList userInfoList = JsonParseUtil.parseJsonToObject(jsonObject, UserInfoList.class);
                        List<UserInfoBean> resultsList = userInfoList.getResultsList();
                        // A null result list leaves the current sections, initially empty,
                        // untouched.
                        if (resultsList != null) {
                            // list2MapList groups the flat results into the section maps the
                            // adapter reads. The adapter must be handed the new reference because
                            // the field is replaced, not filled in place.
                            mapList = ServerDataUtil.list2MapList(resultsList);
                            mFollowersListAdapter.setMapList(mapList);
                            mFollowersListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.optString("error_info"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
            // Raises the per-attempt timeout to 15000 ms while keeping Volley's default retry
            // count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.getInstance().addToRequestQueue(jsonRequest, TAG);
        } else if (titleType != null && titleType.equals(VALUE_MY_FOLLOW_CHAT)) {
            title.setText("好友");
        }
    }

    @Override
    public void setupView() {
        mFollowersListAdapter = new FollowersListAdapter(this, mapList);
        attentionlist_listview.setAdapter(mFollowersListAdapter);
        // In chat mode, tapping a row opens ChatActivity for that user and closes this list; rows
        // without a client number do nothing.
        if (titleType != null && titleType.equals(VALUE_MY_FOLLOW_CHAT)) {
            Log.d("tjq", TAG + "---titleType != null && titleType.equals(VALUE_MY_FOLLOW_CHAT)");
            attentionlist_listview.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long l) {
                    UserInfoBean userInfoBean = mFollowersListAdapter.getItem(section, position);
                    String clientNo = userInfoBean.getClientNo();
                    if (!TextUtils.isEmpty(clientNo)) {
                        Intent intent = new Intent(FollowersListActivity.this, ChatActivity.class);
                        intent.putExtra("userId", clientNo);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onSectionClick(AdapterView<?> adapterView, View view, int section, long l) {

                }
            });
        }

        // Both follow modes share a handler that opens the tapped user's profile with the whole
        // bean as a Serializable extra, and this list stays open.
        if (titleType != null && (titleType.equals(VALUE_FOLLOW_ME) || titleType.equals(VALUE_MY_FOLLOW))) {
            Log.d("tjq", TAG + "---titleType != null && (titleType.equals(VALUE_FOLLOW_ME)||titleType.equals(VALUE_MY_FOLLOW))");
            attentionlist_listview.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long l) {
                    Log.d("tjq", TAG + "---onItemClick---section=" + section + ",position=" + position);
                    UserInfoBean userInfoBean = mFollowersListAdapter.getItem(section, position);
                    Intent intent = new Intent(mContext, OtherPeopleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserInfoBean", userInfoBean);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

                @Override
                public void onSectionClick(AdapterView<?> adapterView, View view, int section, long l) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests queued under TAG once the screen is destroyed.
        App.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Adapter for the pinned-header list. Sections come from mapList, rows are the UserInfoBean
     * objects in each section's list, and each row's follow button shows and toggles follow state.
     */
    public class FollowersListAdapter extends SectionedBaseAdapter {
        private Context mContext;
        /**
         * Built once in the constructor: one map per section, keyed "0" to "n-1" by row index,
         * with every value false. setMapList leaves it as it is.
         */
        public List<Map<String, Boolean>> checkMap = new ArrayList<Map<String, Boolean>>();
        private DialogUtil mDialogUtil;
        public List<Map<String, ArrayList>> mapList;

        public FollowersListAdapter(Context mContext, List<Map<String, ArrayList>> mapList) {
            this.mContext = mContext;
            this.mapList = mapList;
            // The cast requires the context to be an Activity; this activity passes itself.
            mDialogUtil = new DialogUtil((Activity) mContext);
            initCheckMap(mapList);
        }

        /**
         * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setMapList(List<Map<String, ArrayList>> mapList) {
            this.mapList = mapList;
        }

        private void initCheckMap(List<Map<String, ArrayList>> mapList) {
            for (int i = 0; i < mapList.size(); i++) {
                Map<String, Boolean> map = new HashMap<String, Boolean>();
                // Row count of section i is the size of the list stored under that section map's
                // first key.
                for (int j = 0; j < mapList.get(i).get(mapList.get(i).keySet().toArray()[0]).size(); j++) {
                    map.put("" + j, false);
                }
                checkMap.add(map);
            }
        }

        @Override
        public UserInfoBean getItem(int section, int position) {
            // Takes the section map's first key and returns the entry at position from that key's
            // list. For example, section {"A": [u1, u2]} with position 1 gives u2. An out-of-range
            // section or position throws.
            return (UserInfoBean) mapList.get(section).get(mapList.get(section).keySet().toArray()[0]).get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public int getSectionCount() {
            // A null mapList gives zero sections.
            return mapList == null ? 0 : mapList.size();
        }

        @Override
        public int getCountForSection(int section) {

            // A null section map counts as zero rows; otherwise the count is the size of its first
            // key's list.
            return mapList.get(section) == null ? 0 : mapList.get(section).get(mapList.get(section).keySet().toArray()[0]).size();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row view is inflated, and its children cached in a ViewHolder tag, only when no
            // recycled view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.attentionlist_item, null);
                holder.signature = (TextView) convertView.findViewById(R.id.attentionlist_item_dis);
                holder.followBtn = (Button) convertView.findViewById(R.id.attentionlist_item_follow);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.attentionlist_item_img);
                holder.nickname = (TextView) convertView.findViewById(R.id.attentionlist_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfoBean userInfoBean = getItem(section, position);
            holder.nickname.setText(userInfoBean.getNickName());
            // Visibility is set both ways because a recycled row may carry the previous row's
            // state; the follow button is restyled on every bind for the same reason.
            if (TextUtils.isEmpty(userInfoBean.getIntro())) {
                holder.signature.setVisibility(View.GONE);
            } else {
                holder.signature.setVisibility(View.VISIBLE);
            }
            holder.signature.setText(userInfoBean.getIntro());
            holder.avatar.setPicURL(userInfoBean.getPhoto());
            // The button style comes from the follow state ServerDataManager holds for this user,
            // not from the list data.
            if (isFollowed(userInfoBean.getClientNo())) {
                yetFollowShow(holder);
            } else {
                canFollowShow(holder);
            }
            // Chat mode hides the button after styling it; titleType is set once in initData, so
            // every row in this activity gets the same treatment.
            if (titleType != null && titleType.equals(VALUE_MY_FOLLOW_CHAT)) {
                holder.followBtn.setVisibility(View.GONE);
            }
            // Captured per bind, so this listener acts on the row's current user; a recycled view
            // gets a fresh listener on its next bind.
            final String clientNo = userInfoBean.getClientNo();
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFollowed(clientNo)) {
                        // An already-followed user gets no immediate change here: DialogUtil is
                        // given this activity, the user's number and the holder to handle the
                        // unfollow choice.
                        mDialogUtil.showUnfollowChose(FollowersListActivity.this, clientNo, holder);
                    } else {
                        // The button switches to the followed look at once, before the request is
                        // sent. Because the request has no callback, a failure does not restore
                        // the button here.
                        yetFollowShow(holder);
                        followFriend(clientNo);
                    }
                }
            });

            // Tapping the avatar opens the same profile screen as a row tap in the follow modes,
            // and it does so in every mode, chat included.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OtherPeopleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserInfoBean", userInfoBean);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            final LinearLayout layout;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Header views are inflated from blacklist_header_item only when none is recycled.
                // Either way, the text is reset to the section's first map key.
                layout = (LinearLayout) inflator.inflate(R.layout.blacklist_header_item, null);
            } else {
                layout = (LinearLayout) convertView;
            }
            ((TextView) layout.findViewById(R.id.blacklist_header_item_text)).setText("" + mapList.get(section).keySet().toArray()[0]);
            return layout;
        }
    }

    /**
     * 好友列表数据项
     */
    public class ViewHolder {
        /**
         * Cached child views of one row, filled once when that row view is inflated.
         */
        TextView signature;
        TextView nickname;
        Button followBtn;
        CircleImageView avatar;
    }

    private void followFriend(String focus_client_no) {
        // Sends the follow request through ServerDataManager with no callback; the caller has
        // already restyled the button.
        ServerDataManager.getInstance(FollowersListActivity.this).addAttention(focus_client_no, null);
    }

    public void cancelFollowFriend(String focus_client_no) {
        // Unfollow counterpart of followFriend, also sent with no callback.
        ServerDataManager.getInstance(FollowersListActivity.this).deleteAttention(focus_client_no, null);
    }

    /**
     * 判断是否已经关注
     */
    private boolean isFollowed(String client_no) {
        // getItemView calls this on every row bind and every follow-button click, so the button
        // always reflects ServerDataManager's current answer.
        return ServerDataManager.getInstance(FollowersListActivity.this).findIsYetAttention(client_no);
    }

    /**
     * 可以关注状态
     *
     * @param viewHolder
     */
    public void canFollowShow(ViewHolder viewHolder) {
        // The not-yet-followed look, with white text and the first selector background.
        // yetFollowShow is its followed counterpart, and every bind applies exactly one of the
        // two.
        viewHolder.followBtn.setTextColor(getResources().getColor(R.color.white));
        viewHolder.followBtn.setText("关注");
        viewHolder.followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector);
    }

    /**
     * 已经关注状态
     *
     * @param viewHolder
     */
    private void yetFollowShow(ViewHolder viewHolder) {
        viewHolder.followBtn.setTextColor(getResources().getColor(R.color.gray));
        viewHolder.followBtn.setText("已关注");
        viewHolder.followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector2);
    }
}
