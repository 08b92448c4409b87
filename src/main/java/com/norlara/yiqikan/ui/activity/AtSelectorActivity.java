/*
 * Lets the user pick one followed user to mention, and returns that user's nickname prefixed with
 * "@" and their client number as the activity result. initData loads the follow list from
 * ServerDataManager and groups it with ServerDataUtil.list2MapList. setupView binds an
 * ExpandableAdapter that reads mapList directly and expands every group. onChildClick packs the
 * picked child into the result intent and finishes. initData must run before setupView, since the
 * expand loop only covers the groups that exist when it runs.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AtSelectorActivity extends BaseFragmentActivity implements ExpandableListView.OnChildClickListener {
    private ExpandableListView expandableListView;
    private ExpandableAdapter mExpandableAdapter;
    /**
     * One element per group: the adapter uses the first key of each map as the header text and
     * that key's list as the group's children, so any further keys in a map are never shown.
     */
    private List<Map<String, ArrayList>> mapList = new ArrayList<>();

    // keys of the result intent extras
    public static final String AT_NICKNAME = "at_nickname";
    public static final String AT_CLIENT_NO = "at_client_no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_seletor);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
    }

    @Override
    public void setupView() {
        // The adapter holds no copy; every count and child lookup goes straight to mapList.
        mExpandableAdapter = new ExpandableAdapter(this);
        expandableListView.setAdapter(mExpandableAdapter);
        // Expands each group present now; groups added to mapList later would start collapsed.
        for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        // Passing null removes the default expand/collapse arrow from the headers.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(this);
    }

    @Override
    public void initData() {
        List<UserInfoBean> yetAttentionFriendList = ServerDataManager.getInstance(this).getMyFollowList();
        // Replaces the empty list the field was initialised with, before any adapter exists.
        mapList = ServerDataUtil.list2MapList(yetAttentionFriendList);
    }

    public class ExpandableAdapter extends BaseExpandableListAdapter {
        LayoutInflater inflater;
        Activity activity;

        public ExpandableAdapter(Activity act) {
            activity = act;
            inflater = LayoutInflater.from(this.activity);
        }

        @Override
        public UserInfoBean getChild(int groupPosition, int childPosition) {
            // Takes the first key in the map's iteration order. The list type is raw, so each
            // child is cast to UserInfoBean here; any other element type would throw
            // ClassCastException.
            String key = (String) mapList.get(groupPosition).keySet().toArray()[0];
            return (UserInfoBean) mapList.get(groupPosition).get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is only the position within the group, so ids change when data shifts, in
            // line with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = (String) mapList.get(groupPosition).keySet().toArray()[0];
            return mapList.get(groupPosition).get(key).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no view to recycle; its subviews are cached in
            // a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.at_selector_expendlist_item, parent, false);

                holder = new ViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.mood_avatar);
                holder.nickName = (TextView) convertView.findViewById(R.id.mood_nickname);
                holder.signature = (TextView) convertView.findViewById(R.id.mood_signature);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserInfoBean userInfoBean = getChild(groupPosition, childPosition);
            holder.nickName.setText(userInfoBean.getNickName());
            // Hides the signature line when the intro is null or empty, so such rows show only
            // avatar and nickname.
            if (TextUtils.isEmpty(userInfoBean.getIntro())) {
                holder.signature.setVisibility(View.GONE);
            } else {
                holder.signature.setVisibility(View.VISIBLE);
            }
            // Text is set in both cases, so a recycled row never keeps the previous user's intro.
            holder.signature.setText(userInfoBean.getIntro());
            holder.avatar.setPicURL(userInfoBean.getPhoto());
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mapList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mapList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.at_selector_expendlist_group, parent, false);
                holder = new GroupHolder();
                holder.txt = (TextView) convertView.findViewById(R.id.txt);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // String.valueOf lets the header show the first key even if it is not a String.
            holder.txt.setText((String.valueOf(mapList.get(groupPosition).keySet().toArray()[0])));
            // A clickable header takes the touch itself, so the list never gets the group click
            // that would collapse it, and groups stay expanded.
            convertView.setClickable(true);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent();
        // The "@" is added here, so the caller receives, for example, "@alice" for nickname
        // "alice".
        intent.putExtra(AT_NICKNAME, "@" + mExpandableAdapter.getChild(groupPosition, childPosition).getNickName());
        intent.putExtra(AT_CLIENT_NO, mExpandableAdapter.getChild(groupPosition, childPosition).getClientNo());
        // RESULT_OK plus finish hands the intent back to the caller; returning true marks the
        // click as handled.
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    class ViewHolder {
        public CircleImageView avatar;    // avatar
        public TextView nickName;  // nick name
        public TextView signature;  // signature
    }

    class GroupHolder {
        public TextView txt;
    }
}
