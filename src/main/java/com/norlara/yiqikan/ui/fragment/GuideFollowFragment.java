/*
 * Shows a list of users to follow, labelled as recommended, microblog or contact friends according
 * to setFlagType, with a header button that follows or unfollows everyone and a follow button on
 * each row. setFlagType and setGuideFragment must be called before the view is created, since
 * setupView reads the flag in onViewCreated and the bind button calls back into the GuideFragment.
 * setRecommendList supplies the data; a null list given before the view exists makes setupView
 * show the bind panel instead of the list. Each row's follow state is read from ServerDataManager.
 * Requests go through followFriend and cancelFollowFriend, whose callbacks dismiss the progress
 * dialog and update the header.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.GuideUserInfoBean;
import com.norlara.yiqikan.data.bean.PublishInfoBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.ui.view.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideFollowFragment extends Fragment implements View.OnClickListener {

    /**
     * Three values that setupView recognizes to pick the header hint and the bind-button label;
     * any other flagType leaves the layout's default texts.
     */
    public static final int FLAG_TYPE_FOLLOW_RECOMMEND = 0x07d1;
    public static final int FLAG_TYPE_FOLLOW_WEIBO = 0x07d2;
    public static final int FLAG_TYPE_FOLLOW_CONTACT = 0x07d3;

    private Context mContext;

    private ListView listView;
    private TextView attentionAll;
    private Button bindBtn;
    private FriendsListAdapter mFriendsListAdapter;

    private List<GuideUserInfoBean> recommendList = new ArrayList<GuideUserInfoBean>();
    /**
     * True means the next header click follows everyone; false means it unfollows everyone.
     */
    private boolean isAttentionAble = true;
    private LoginDialog loginDialog;
    private int flagType;
    private LinearLayout bindContainer;
    /**
     * Read only by setupView, so it chooses between the bind panel and the list only when it is
     * set before the view is built.
     */
    private boolean isNullList = false;
    private GuideFragment mGuideFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupView();
    }

    public void initView(View view){
        // The activity context is captured here because setupView and the adapter's inflater both
        // need it, so initView must run before setupView.
        mContext = getActivity();
        listView = (ListView) view.findViewById(R.id.friends_listview);
        bindContainer = (LinearLayout) view.findViewById(R.id.bind_ll);
        bindBtn = (Button) view.findViewById(R.id.bind_btn);
        bindBtn.setOnClickListener(this);
    }

    public void setupView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = R.layout.fragment_friends_list_header;
        View view = inflater.inflate(layoutId, null);
        attentionAll = (TextView) view.findViewById(R.id.attention_all);
        TextView follow_hint = (TextView) view.findViewById(R.id.follow_hint);
        if(flagType == FLAG_TYPE_FOLLOW_RECOMMEND){
            follow_hint.setText("推荐的好友");
        }else if(flagType == FLAG_TYPE_FOLLOW_WEIBO){
            follow_hint.setText("微博好友");
            bindBtn.setText("绑定微博");
        }else if(flagType == FLAG_TYPE_FOLLOW_CONTACT){
            follow_hint.setText("联系人好友");
            bindBtn.setText("绑定手机");
        }
        attentionAll.setOnClickListener(this);
        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(view);
        // Used as a blocking progress dialog around each header request.
        loginDialog = new LoginDialog(getActivity());
        mFriendsListAdapter = new FriendsListAdapter();
        listView.setAdapter(mFriendsListAdapter);
        if(isNullList){
            bindContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.VISIBLE);
            bindContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null list keeps the previous list and only marks it empty. With isRefresh the view must
     * already exist; the list is then shown and redrawn whatever isNullList holds. Without
     * isRefresh only fields change, and setupView applies them.
     */
    public void setRecommendList(boolean isRefresh, List<GuideUserInfoBean> recommendList) {
        if(recommendList != null){
            this.recommendList = recommendList;
            isNullList = false;
        }else{
            isNullList = true;
        }
        if(isRefresh){
            bindContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mFriendsListAdapter.notifyDataSetChanged();
        }
    }

    public void setFlagType(int flagType){
        this.flagType = flagType;
    }

    public void setGuideFragment(GuideFragment guideFragment) {
        this.mGuideFragment = guideFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still showing when the fragment goes away does not outlive
        // its window.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.attention_all) {
            if (isAttentionAble) {
                attentionAll();
            } else {
                cancelAttentionAll();
            }
            // The flag flips on every click, before the request answers, and a failed request
            // flips it back. The header label changes only in onSucceed.
            isAttentionAble = !isAttentionAble;
        }else if(id == R.id.bind_btn){
            // Needs setGuideFragment to have been called; the GuideFragment handles binding for
            // this page's flagType.
            mGuideFragment.bindWeiboOrPhone(flagType);
        }
    }

    private void attentionAll() {
        String focus_client_no = "";
        // Joins every client number with a pipe, e.g. users 11, 22 and 33 give "11|22|33", which
        // is sent as one request.
        for (UserInfoBean userInfoBean : recommendList) {
            if (TextUtils.isEmpty(focus_client_no)) {
                focus_client_no = userInfoBean.getClientNo();
            } else {
                focus_client_no = focus_client_no + "|" + userInfoBean.getClientNo();
            }
        }
        Log.d("tjq", "attentionAll---focus_client_no=" + focus_client_no);
        loginDialog.show();
        followFriend(true, focus_client_no);
    }

    /**
     * isAll marks a header request: only then does success relabel the header and redraw the rows.
     * Row requests have already switched their button before sending.
     */
    private void followFriend(final boolean isAll, final String focus_client_no) {
        ServerDataManager.getInstance(getActivity()).addAttention(focus_client_no, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                if (isAll) {
                    attentionAll.setText("全部取消");
                    // Redrawing makes every row re-read its state through isFollowed.
                    mFriendsListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String errorStr) {
                if (isAll) {
                    // Undo the flip done in onClick so the next header click retries following
                    // everyone.
                    isAttentionAble = true;
                }
                // The callback can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "关注失败:" + errorStr, Toast.LENGTH_SHORT).show();
                }
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        });
    }

    private void cancelAttentionAll() {
        String focus_client_no = "";
        for (UserInfoBean userInfoBean : recommendList) {
            if (TextUtils.isEmpty(focus_client_no)) {
                focus_client_no = userInfoBean.getClientNo();
            } else {
                focus_client_no = focus_client_no + "|" + userInfoBean.getClientNo();
            }
        }
        Log.d("tjq", "cancelAttentionAll---focus_client_no=" + focus_client_no);
        loginDialog.show();
        cancelFollowFriend(true, focus_client_no);
    }

    private void cancelFollowFriend(final boolean isAll, final String focus_client_no) {
        ServerDataManager.getInstance(getActivity()).deleteAttention(focus_client_no, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                if (isAll) {
                    attentionAll.setText("全部关注");
                    mFriendsListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String errorStr) {
                if (isAll) {
                    // Undo the flip so the next header click retries cancelling everyone.
                    isAttentionAble = false;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "取消关注失败:" + errorStr, Toast.LENGTH_SHORT).show();
                }
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        });
    }

    /**
     * Single source of row state: getView and the row click both ask ServerDataManager rather than
     * keeping a flag per row.
     */
    private boolean isFollowed(String client_no) {
        return ServerDataManager.getInstance(getActivity()).findIsYetAttention(client_no);
    }

    private void canFollowShow(ViewHolder viewHolder) {
        viewHolder.followBtn.setText("关注");
        viewHolder.followBtn.setTextColor(getResources().getColor(R.color.white));
        viewHolder.followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_add_icon);
        if (drawable != null) {
            // setCompoundDrawables draws using the drawable's bounds, so they must be set to its
            // minimum size or the icon is not shown.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        viewHolder.followBtn.setCompoundDrawables(drawable, null, null, null);
    }

    private void yetFollowShow(ViewHolder viewHolder) {
        viewHolder.followBtn.setText("已关注");
        viewHolder.followBtn.setTextColor(getResources().getColor(R.color.sex_bg_normal));
        viewHolder.followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector2);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_follow_icon);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        viewHolder.followBtn.setCompoundDrawables(drawable, null, null, null);
    }

    public class ViewHolder {
        Button followBtn;
        CircleImageView avatar;
        TextView nickname;
        LinearLayout issue_ll;
        LinearLayout note_mark_ll;
        TextView signature;
        RelativeLayout fileContent;
        NetworkImageView filePhoto;
        TextView fileInfos;
        TextView praise_num;
        TextView comment_num;
    }

    /**
     * Rows come straight from the recommendList field, so a list swapped in by setRecommendList
     * appears after notifyDataSetChanged.
     */
    class FriendsListAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        public FriendsListAdapter() {
        }

        @Override
        public int getCount() {
            return recommendList.size();
        }

        @Override
        public GuideUserInfoBean getItem(int i) {
            return recommendList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycled rows reuse the holder kept in the view tag. Because rows are recycled,
            // every field below is set on each bind, visibilities included.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_attention_friends, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.followBtn = (Button) convertView.findViewById(R.id.follow_btn);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                viewHolder.issue_ll = (LinearLayout) convertView.findViewById(R.id.issue_ll);
                viewHolder.note_mark_ll = (LinearLayout) convertView.findViewById(R.id.note_mark_ll);
                viewHolder.signature = (TextView) convertView.findViewById(R.id.content);
                viewHolder.fileContent = (RelativeLayout) convertView.findViewById(R.id.file_content);
                viewHolder.filePhoto = (NetworkImageView) convertView.findViewById(R.id.file_photo);
                viewHolder.fileInfos = (TextView) convertView.findViewById(R.id.file_infos);
                viewHolder.praise_num = (TextView) convertView.findViewById(R.id.praise_num);
                viewHolder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GuideUserInfoBean guideUserInfoBean = getItem(position);

            viewHolder.avatar.setPicURL(guideUserInfoBean.getPhoto());
            viewHolder.nickname.setText(guideUserInfoBean.getNickName());
            viewHolder.signature.setText(guideUserInfoBean.getIntro());
            PublishInfoBean publishInfoBean = guideUserInfoBean.getPublishInfo();
            // Users without publish info hide the file block; otherwise it is filled from the
            // publish bean.
            if (publishInfoBean == null) {
                viewHolder.fileContent.setVisibility(View.GONE);
            } else {
                viewHolder.fileContent.setVisibility(View.VISIBLE);
                String reviewUrl = publishInfoBean.getReviewUrl();
                Log.d("tjq", "position=" + position + ",reviewUrl=" + reviewUrl);
                if (!TextUtils.isEmpty(reviewUrl)) {
                    // split takes a regex, so the pipe is escaped, and only the first URL is
                    // shown: "a.jpg|b.jpg" shows a.jpg. INVISIBLE keeps the photo's space in the
                    // row.
                    String reviewUrls[] = reviewUrl.split("\\|");
                    viewHolder.filePhoto.setVisibility(View.VISIBLE);
                    viewHolder.filePhoto.setPicURL(reviewUrls[0]);
                } else {
                    viewHolder.filePhoto.setVisibility(View.INVISIBLE);
                }
                viewHolder.fileInfos.setText(publishInfoBean.getFileInfo());
                // Empty or null counts display as 0.
                viewHolder.praise_num.setText(TextUtils.isEmpty(publishInfoBean.getPraisedNum()) ? String.valueOf(0) : publishInfoBean.getPraisedNum());
                viewHolder.comment_num.setText(TextUtils.isEmpty(publishInfoBean.getCommentedNum()) ? String.valueOf(0) : publishInfoBean.getCommentedNum());
            }

            if (isFollowed(guideUserInfoBean.getClientNo())) {
                yetFollowShow(viewHolder);
            } else {
                canFollowShow(viewHolder);
            }

            final String clientNo = guideUserInfoBean.getClientNo();

            // The listener is replaced on every bind, so it always acts on this position's client
            // number rather than one from a recycled row.
            viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button look switches at once, before the server answers. A failed row
                    // request only shows a toast, and the row's look is set again on its next
                    // getView.
                    if (isFollowed(clientNo)) {
                        canFollowShow(viewHolder);
                        cancelFollowFriend(false, clientNo);
                    } else {
                        yetFollowShow(viewHolder);
                        followFriend(false, clientNo);
                    }
                }
            });

            return convertView;
        }
    }
}
