/*
 * Lists users from a search and lets the viewer follow or unfollow each one, or tap a row to open
 * that user's page. onCreateView finds the list view and sets mContext, onActivityCreated binds
 * the inner adapter, and the owner later hands in results through setUsersList. The adapter reads
 * the usersList field on every call, so replacing the field and notifying it is enough to show a
 * new list. Follow state is looked up through ServerDataManager each time a row is drawn.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
import com.norlara.yiqikan.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends Fragment {

    private ListView listView;
    private MyAdapter mMyAdapter;
    /**
     * Starts empty, so getCount returns 0 until setUsersList is called.
     */
    private List<UserInfoBean> usersList = new ArrayList<UserInfoBean>();
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // mContext is set here, before setupView creates the adapter whose inflater is built from
        // it.
        mContext = getActivity();
        listView = (ListView) view.findViewById(R.id.search_user_listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
        initData();
    }

    private void setupView() {
        mMyAdapter = new MyAdapter();
        listView.setAdapter(mMyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, OtherPeopleActivity.class);
                Bundle bundle = new Bundle();
                // The whole UserInfoBean is passed as a Serializable extra under the key
                // "UserInfoBean".
                bundle.putSerializable("UserInfoBean", mMyAdapter.getItem(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void initData() {

    }

    public void setUsersList(List<UserInfoBean> usersList) {
        // mMyAdapter is created in onActivityCreated, so calling this earlier makes
        // notifyDataSetChanged run on a null adapter. The given list is held by reference.
        this.usersList = usersList;
        mMyAdapter.notifyDataSetChanged();
    }

    public void cancelFollowFriend(String focus_client_no) {
        // The second argument is null, so no result of the call is handled here.
        ServerDataManager.getInstance(getActivity()).deleteAttention(focus_client_no, null);
    }

    private void followFriend(String focus_client_no) {
        ServerDataManager.getInstance(getActivity()).addAttention(focus_client_no, null);
    }

    private boolean isFollowed(String client_no) {
        return ServerDataManager.getInstance(getActivity()).findIsYetAttention(client_no);
    }

    class MyAdapter extends BaseAdapter {

        /**
         * Built when the adapter is constructed, which happens only after initView has set
         * mContext.
         */
        LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            return usersList.size();
        }

        @Override
        public UserInfoBean getItem(int i) {
            return usersList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler works from the position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;

            // A recycled row keeps its ViewHolder in its tag, so the child views are looked up
            // once per inflated row.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_item_search_result_user, parent, false);
                holder = new ViewHolder();
                holder.userAvatar = (CircleImageView) vi.findViewById(R.id.mood_avatar);
                holder.nickName = (TextView) vi.findViewById(R.id.mood_nickname);
                holder.signature = (TextView) vi.findViewById(R.id.mood_signature);
                holder.attentionBtn = (ImageView) vi.findViewById(R.id.attention_btn);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            final UserInfoBean userInfoBean = getItem(position);

            holder.nickName.setText(userInfoBean.getNickName());
            // An empty intro hides the signature line. Visibility is set in both branches because
            // a recycled row may carry the other state.
            if (TextUtils.isEmpty(userInfoBean.getIntro())) {
                holder.signature.setVisibility(View.GONE);
            } else {
                holder.signature.setVisibility(View.VISIBLE);
            }
            holder.signature.setText(userInfoBean.getIntro());

            holder.userAvatar.setPicURL(userInfoBean.getPhoto());

            // The icon follows the state looked up now: ic_add_no when followed, ic_add_off when
            // not.
            if (isFollowed(userInfoBean.getClientNo())) {
                holder.attentionBtn.setImageResource(R.mipmap.ic_add_no);
            } else {
                holder.attentionBtn.setImageResource(R.mipmap.ic_add_off);
            }

            // A new listener is attached on each draw, so it captures this row's user and holder
            // rather than those of the row the view was recycled from.
            holder.attentionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The follow state is checked again at click time, and the icon is switched at
                    // once without waiting for the server call.
                    if (isFollowed(userInfoBean.getClientNo())) {
                        cancelFollowFriend(userInfoBean.getClientNo());
                        holder.attentionBtn.setImageResource(R.mipmap.ic_add_off);
                    } else {
                        followFriend(userInfoBean.getClientNo());
                        holder.attentionBtn.setImageResource(R.mipmap.ic_add_no);
                    }
                }
            });
            return vi;
        }
    }

    public class ViewHolder {
        CircleImageView userAvatar;
        TextView nickName;
        TextView signature;
        ImageView attentionBtn;
    }
}
