/*
 * Shows a sectioned list of users with pinned headers in one of three modes, picked by the hosting
 * activity's intent extra under KRY_TITLE_NAME. onCreate reads the mode, onCreateView inflates and
 * finds the views, and onActivityCreated installs the content, wires the adapter and loads data.
 * In chat and my-follow modes the list is read synchronously from ServerDataManager; in follow-me
 * mode it comes from a POST request whose callbacks replace mapList and call refreshUI. The
 * adapter reads the shared mapList field directly, and each row's follow button reads and changes
 * follow state through ServerDataManager.
 */
package com.norlara.yiqikan.ui.fragment;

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
import com.norlara.yiqikan.ui.activity.ChatActivity;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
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
 * 用户列表页（关注我的人、我关注的人、聊天对象）
 */
public class UserListFragment extends ProgressFragment {
    /**
     * Used as a prefix in log lines and as the tag the follow-me request is queued under.
     */
    private static final String TAG = UserListFragment.class.getSimpleName();
    /**
     * The value must equal one of the three VALUE_ constants. With a missing or other value,
     * initData loads nothing and never calls refreshUI, so the progress state set in setupView
     * stays up.
     */
    public static final String KRY_TITLE_NAME = "KRY_TITLE_NAME";
    public static final String VALUE_MY_FOLLOW = "VALUE_MY_FOLLOW";
    public static final String VALUE_FOLLOW_ME = "VALUE_FOLLOW_ME";
    public static final String VALUE_FOR_CHAT = "VALUE_FOR_CHAT";

    private Context mContext;
    private View mContentView;
    private PinnedHeaderListView pinnedHeaderListView;
    private UserListAdapter mUserListAdapter;
    private RelativeLayout noDataRL;

    private String titleType;
    /**
     * Each element is one section: a map whose first key is the header label and whose value is
     * that section's list of UserInfoBean. The adapter only ever reads the first key. It starts
     * empty so that refreshUI and getSectionCount work before any data arrives.
     */
    private List<Map<String, ArrayList>> mapList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The mode comes from the activity's intent, not from fragment arguments, so this fragment
        // relies on its host activity having been started with the extra.
        Intent intent = getActivity().getIntent();
        String key = intent.getStringExtra(KRY_TITLE_NAME);
        titleType = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mContentView = inflater.inflate(R.layout.fragment_user_list, container, false);
        initViews(mContentView);
        // The inflated view is not returned here. The superclass builds its own container, and
        // mContentView is attached later through setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, state);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // setupView must run before initData, because the synchronous branch of initData calls
        // refreshUI, which uses mUserListAdapter.
        setupView();
        initData();
    }

    private void initViews(View contentView) {
        pinnedHeaderListView = (PinnedHeaderListView) contentView.findViewById(R.id.listview);
        noDataRL = (RelativeLayout) contentView.findViewById(R.id.nodata_rl);
    }

    private void setupView() {
        setEmptyText("没有数据");
        // Keeps the progress state showing until refreshUI runs after data is loaded or a request
        // fails.
        setContentShown(false);
        mUserListAdapter = new UserListAdapter(mContext);
        pinnedHeaderListView.setAdapter(mUserListAdapter);
        pinnedHeaderListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                                                            UserInfoBean userInfoBean = mUserListAdapter.getItem(section, position);
                                                            // In chat mode a tap opens a chat, using the
                                                            // clientNo as "userId"; rows with an empty clientNo
                                                            // do nothing.
                                                            if (titleType != null && titleType.equals(VALUE_FOR_CHAT)) {
                                                                String userId = userInfoBean.getClientNo();
                                                                if (!TextUtils.isEmpty(userId)) {
                                                                    //跳转到聊天页
                                                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                                                    intent.putExtra("userId", userId);
                                                                    startActivity(intent);
                                                                }
                                                            } else if (titleType != null && (titleType.equals(VALUE_FOLLOW_ME) || titleType.equals(VALUE_MY_FOLLOW))) {
                                                                //去 别人的资料页
                                                                Intent intent = new Intent(mContext, OtherPeopleActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putSerializable("UserInfoBean", userInfoBean);
                                                                intent.putExtras(bundle);
                                                                mContext.startActivity(intent);
                                                            }

                                                        }

                                                        @Override
                                                        public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                        }
                                                    }

        );
    }

    private void initData() {
        // 拉取粉丝/好友的名单
        if (titleType != null && (titleType.equals(VALUE_FOR_CHAT) || titleType.equals(VALUE_MY_FOLLOW))) {
            // Chat mode and my-follow mode both show the user's own follow list. It is read in
            // place, so refreshUI runs immediately afterwards.
            List<UserInfoBean> yetAttentionFriendList = ServerDataManager.getInstance(mContext).getMyFollowList();    //此为获取自己好友的接口
            mapList = ServerDataUtil.list2MapList(yetAttentionFriendList);
            refreshUI();
        } else if (titleType != null && titleType.equals(VALUE_FOLLOW_ME)) {
            fetchFollowMeList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 获取关注我的人的列表
     */
    public void fetchFollowMeList() {
        Map<String, String> map = new HashMap<>();
        // The map becomes the JSON request body. funcNo selects the server operation, and
        // client_no is the logged-in user's own number.
        map.put("funcNo", "1102033");
        map.put("client_no", ServerDataManager.getInstance(mContext).getUserInfoBean().getClientNo());
        JSONObject jsonObject = new JSONObject(map);

        JsonRequest jsonRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchAttentionMeList---onResponse---jsonObject=" + jsonObject);
                String error_no = jsonObject.optString("error_no");
                // Success is recognised only when error_no is exactly "0". If a successful reply
                // has no results list, mapList keeps its previous value (empty at first), and
                // refreshUI then shows the empty state.
                if (!TextUtils.isEmpty(error_no) && error_no.equals("0")) {
                    UserInfoList userInfoList = JsonParseUtil.parseJsonToObject(jsonObject, UserInfoList.class);
                    List<UserInfoBean> meList = userInfoList.getResultsList();
                    if (meList != null) {
                        mapList = ServerDataUtil.list2MapList(meList);
                    }
                    refreshUI();
                } else {
                    // A server-side failure shows error_info in a toast, but still calls refreshUI
                    // so that the progress state ends.
                    String errorInfo = jsonObject.optString("error_info");
                    Toast.makeText(mContext, "拉取数据失败：" + errorInfo, Toast.LENGTH_SHORT).show();
                    refreshUI();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure likewise ends the progress state through refreshUI, showing
                // the empty view when mapList is still empty.
                Toast.makeText(mContext, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_SHORT).show();
                refreshUI();
            }
        });
        // Volley's DefaultRetryPolicy adds timeout times the multiplier on each retry. So the
        // first attempt waits 15 s, and the single retry waits 15 + 15 × 1 = 30 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1f));
        App.getInstance().

                addToRequestQueue(jsonRequest, TAG);
    }

    private void refreshUI() {
        Log.d("tjq", TAG + "---refreshUI---mapList.size()=" + mapList.size());
        // Both branches leave the progress state. The non-empty branch notifies the adapter
        // because mapList may have been reassigned to a new list, which the adapter reads on its
        // next pass. The empty branch switches to the empty view, whose text was set in setupView.
        if (mapList.size() > 0) {
            setContentShown(true);
            mUserListAdapter.notifyDataSetChanged();
        } else {
            setContentShown(true);
            setContentEmpty(true);
        }
    }


    /**
     * 关注某用户
     *
     * @param focus_client_no
     */
    private void followFriend(String focus_client_no, final UserInfoBean userInfoBean) {
        // 添加关注
        ServerDataManager.getInstance(mContext).addAttention(focus_client_no, null);
    }

    /**
     * 取消关注某用户
     *
     * @param focus_client_no
     */
    public void cancelFollowFriend(String focus_client_no) {
        // 删除关注
        ServerDataManager.getInstance(mContext).deleteAttention(focus_client_no, null);
    }

    /**
     * 判断client_no是否已经关注过
     *
     * @param client_no
     */
    private boolean isFollowed(String client_no) {
        // Follow state is asked of ServerDataManager on every call rather than cached per row, so
        // each bind and each click sees the manager's current answer.
        return ServerDataManager.getInstance(mContext).findIsYetAttention(client_no);
    }

    /**
     * Sets the button's appearance for a user who is not followed (white text, "关注" label, first
     * selector background).
     */
    public void canFollowShow(ViewHolder holder) {
        holder.followBtn.setTextColor(getResources().getColor(R.color.white));
        holder.followBtn.setText("关注");
        holder.followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector);
    }

    /**
     * Sets the button's appearance for a user who is already followed (gray text, "已关注" label,
     * second selector background).
     */
    private void yetFollowShow(ViewHolder holder) {
        holder.followBtn.setTextColor(getResources().getColor(R.color.gray));
        holder.followBtn.setText("已关注");
        holder.followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector2);
    }

    public class UserListAdapter extends SectionedBaseAdapter {
        private Context mContext;
        private DialogUtil mDialogUtil;


        public UserListAdapter(Context context) {
            mContext = context;
            // The context is cast to Activity for DialogUtil. setupView passes getActivity(), so
            // the cast holds there.
            mDialogUtil = new DialogUtil((Activity) context);
        }

        @Override
        public UserInfoBean getItem(int section, int position) {
            // Takes the section's map and its first key, looks up that key's list, and casts the
            // element at position. For example, with section 0 = {"A": [u1, u2]}, getItem(0, 1)
            // returns u2.
            return (UserInfoBean) mapList.get(section).get(mapList.get(section).keySet().toArray()[0]).get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getSectionCount() {
            return mapList == null ? 0 : mapList.size();
        }

        @Override
        public int getCountForSection(int section) {
            // A null section counts as zero rows. Otherwise the count is the size of the list
            // under the section's first key, matching what getItem indexes.
            return mapList.get(section) == null ? 0 : mapList.get(section).get(mapList.get(section).keySet().toArray()[0]).size();
        }

        @Override
        public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
            // Uses a view holder stored as the row view's tag, so recycled rows skip the
            // findViewById calls.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.attentionlist_item, parent, false);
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
            // The intro row is hidden when empty; setText still runs so a recycled row never shows
            // a stale intro.
            if (TextUtils.isEmpty(userInfoBean.getIntro())) holder.signature.setVisibility(View.GONE);
            else holder.signature.setVisibility(View.VISIBLE);
            holder.signature.setText(userInfoBean.getIntro());
            holder.avatar.setPicURL(userInfoBean.getPhoto());
            // The button state is reset on every bind, because a recycled row keeps the appearance
            // it had for its previous user.
            if (isFollowed(userInfoBean.getClientNo())) {
                yetFollowShow(holder);
            } else {
                canFollowShow(holder);
            }
            // The mode is fixed for the fragment's life, so a row hidden here is never recycled
            // into a mode that shows the button.
            if (titleType != null && titleType.equals(VALUE_FOR_CHAT)) {
                holder.followBtn.setVisibility(View.GONE);
            }
            final String client_no = userInfoBean.getClientNo();
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a followed user, the click hands the fragment, the client number and the
                    // holder to a confirm-unfollow dialog. Otherwise the button is switched to the
                    // followed look first, and the request follows.
                    if (isFollowed(client_no)) {
                        mDialogUtil.showUnfollowChose(UserListFragment.this, client_no, holder);
                    } else {
                        yetFollowShow(holder); //关注完发送请求，不等回调
                        // addAttention gets a null callback, so the outcome is not observed here.
                        // The button keeps the followed look until the row is bound again and
                        // isFollowed is asked anew.
                        followFriend(client_no, userInfoBean);
                    }
                }
            });
            // Tapping the avatar opens the profile page in every mode, chat mode included.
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
            LinearLayout layout = null;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A header view is inflated only when none is recycled; otherwise convertView is
                // reused as the same LinearLayout.
                layout = (LinearLayout) inflator.inflate(R.layout.blacklist_header_item, parent, false);
            } else {
                layout = (LinearLayout) convertView;
            }
            // The bounds check guards against a header being requested after mapList has been
            // replaced by a shorter list. The label is the section's first key turned into a
            // string.
            if (section < mapList.size()) {
                ((TextView) layout.findViewById(R.id.blacklist_header_item_text)).setText("" + mapList.get(section).keySet().toArray()[0]);
            }
            return layout;
        }
    }

    /**
     * Holds the four child views of one row, and is cached as that row's tag by getItemView.
     */
    public class ViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView signature;
        Button followBtn;
    }


}
