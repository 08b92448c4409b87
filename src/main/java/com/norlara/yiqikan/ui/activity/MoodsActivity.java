/*
 * Lists the users carried in the intent extra KEY_PRAISE_LIST. Each row shows an avatar, a
 * nickname and a follow button whose state is read from ServerDataManager.findIsYetAttention.
 * onCreate must call findView, then setupView, then initData. The adapter's inflater needs
 * mContext from findView, and initData calls notifyDataSetChanged on the adapter that setupView
 * creates. Tapping follow switches the button at once and sends addAttention. Tapping it on a
 * followed user opens an unfollow choice through DialogUtil. Tapping an avatar opens
 * OtherPeopleActivity for that user.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.PraiseBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MoodsActivity extends BaseFragmentActivity {
	public static final String TAG = MoodsActivity.class.getSimpleName();

	// 关注部分
	private Boolean isFollowed = false;
	
	private Context mContext;	
	private ListView listView;
	private MoodsAdapter mMoodsAdapter;
	public static final String KEY_PRAISE_LIST = "KEY_PRAISE_LIST";
	/**
	 * Starts empty so that getCount returns 0 before initData runs or when no list was passed in.
	 */
	private List<PraiseBean> mPraisedList = new ArrayList<PraiseBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moods);
	
		findView();		
		setupView();		
		initData();		
	}
	
	
	@Override
	public void findView() {		
		mContext = this;	
		listView = (ListView) findViewById(R.id.moods_listview);
	}

	@Override
	public void setupView() {
		mMoodsAdapter = new MoodsAdapter();
		listView.setAdapter(mMoodsAdapter);
		
	}

	@Override
	public void initData() {
		@SuppressWarnings("unchecked")
		List<PraiseBean> praisedList  = (List<PraiseBean>)getIntent().getSerializableExtra(KEY_PRAISE_LIST);
		if(praisedList!=null){
			Log.d("tjq", TAG + "---initDatar---praisedList.size()="
					+ praisedList.size());
			
			// The field is replaced rather than filled, which works because the adapter reads
			// mPraisedList on every call.
			mPraisedList = praisedList;
			mMoodsAdapter.notifyDataSetChanged();
		}else{
			Log.d("tjq", TAG + "---praisedList==null");
		}
	}	
	
	
	
	
	
	private void followFriend(String follow_client_no) {

		// Passes a null callback, so the result of the request is not handled here.
		ServerDataManager.getInstance(mContext).addAttention(follow_client_no,
				null);
	}

	public void cancelFollowFriend(String follow_client_no) {

		ServerDataManager.getInstance(mContext).deleteAttention(
				follow_client_no, null);
	}

	// 判断是否已经关注
	private boolean isFollowed(String client_no) {
		// Follow state is asked of ServerDataManager on every call instead of being cached per
		// row.
		return ServerDataManager.getInstance(mContext).findIsYetAttention(
				client_no);
	}	
	
	
	
	public class ViewHolder {
		CircleImageView avatar;		
		TextView nickname;
		TextView signature;
		Button followBtn;		
	}
	
	
	/** 关注按钮的显示状态 **/
	public void canFollowShow(ViewHolder viewHolder) {
		// White text on the follow_btn_selector background, labelled "关注".
		viewHolder.followBtn.setTextColor(getResources().getColor(
				R.color.white));
		viewHolder.followBtn.setText("关注");
		viewHolder.followBtn
				.setBackgroundResource(R.drawable.moods_follow_btn_selector);		
	}

	private void yetFollowShow(ViewHolder viewHolder) {		
		// Gray text on the follow_btn_selector2 background, labelled "已关注".
		viewHolder.followBtn.setTextColor(getResources().getColor(R.color.gray));
		viewHolder.followBtn.setText("已关注");
		viewHolder.followBtn
				.setBackgroundResource(R.drawable.moods_follow_btn_selector2);
	}
	

	class MoodsAdapter extends BaseAdapter {
		/**
		 * Built from mContext when the adapter is created, which is why findView has to run before
		 * setupView.
		 */
		LayoutInflater inflater = LayoutInflater.from(mContext);	

		private DialogUtil mDialogUtil = new DialogUtil((Activity) context);

		public MoodsAdapter() {
			super();			
		}

		@Override
		public int getCount() {
			return mPraisedList.size();
		}

		@Override
		public PraiseBean getItem(int i) {
			return mPraisedList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			// Inflates and binds the row views only for a new row. A recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.attentionlist_item,
						parent, false);
				viewHolder.signature = (TextView) convertView
						.findViewById(R.id.attentionlist_item_dis);
				viewHolder.followBtn = (Button) convertView
						.findViewById(R.id.attentionlist_item_follow);
				viewHolder.avatar = (CircleImageView) convertView
						.findViewById(R.id.attentionlist_item_img);
				viewHolder.nickname = (TextView) convertView
						.findViewById(R.id.attentionlist_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final PraiseBean userInfoBean = getItem(position);
			viewHolder.nickname.setText(userInfoBean.getNickName());
			// The signature line is always hidden for this list.
			viewHolder.signature.setVisibility(View.GONE);
			viewHolder.avatar.setPicURL(userInfoBean.getPhoto());

			// The button state is set again each time the row is bound, because a recycled row can
			// carry another user's state.
			if (isFollowed(userInfoBean.getClientNo())) {				
				yetFollowShow(viewHolder);
			} else {
				canFollowShow(viewHolder);
			}
			final String clientNo = userInfoBean.getClientNo();
			// Final copies let the click listener refer to this row's data.
			final ViewHolder holder = viewHolder;
			viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Follow state is checked again at click time, not taken from how the row was
					// bound.
					if (isFollowed(clientNo)) {
						mDialogUtil.showUnfollowChose(MoodsActivity.this,
								clientNo, holder);						
					} else {						
						// The button switches to the followed look before the follow request is
						// sent.
						yetFollowShow(holder);
						followFriend(clientNo);
					}
				}
			});
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							OtherPeopleActivity.class);
					Bundle bundle = new Bundle();
					// The clicked PraiseBean is passed under the key "PraiseBean", and
					// OtherPeopleActivity must read the same key.
					bundle.putSerializable("PraiseBean",
							userInfoBean);
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				}
			});
			return convertView;
		}
	}


}
