/*
 * Shows the logged-in user's notifications in a pull-to-refresh list, fetched page by page from a
 * server. onCreateView inflates the layout and binds the list to the inner adapter, and
 * onActivityCreated then starts the first load. fetchNotificationData sends a paged request. A
 * pull-down reply replaces mNotificationList and stores a query-time marker for later requests,
 * while a pull-up reply appends to the list. Each path ends in refresh(), which redraws the rows
 * and shows the guide layout when the list is empty. The adapter reads mNotificationList on every
 * call, so replacing that field is picked up on the next redraw.
 */
package com.norlara.yiqikan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.NotificationBean;
import com.norlara.yiqikan.data.bean.NotificationList;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;
import com.norlara.yiqikan.utils.ParseEmojiMsgUtil;
import com.norlara.yiqikan.utils.RelativeDateFormat;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgNotificationOldFragment extends Fragment {
	private static final String TAG = MsgNotificationOldFragment.class.getSimpleName();
	private Context mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private NotificationAdapter mNotificationAdapter;
	/**
	 * Shared with the adapter and read directly by getCount and getItem. A pull-down replaces this
	 * object and a pull-up appends to it.
	 */
	private List<NotificationBean> mNotificationList = new ArrayList<NotificationBean>();

	/** 引导语 */
	protected RelativeLayout directiveRl;

	/** 此处记录了每次数据交互的标识 */
	private String initQueryTime;

	/** 用于更新未读标记的Message fragment */
	private MessageFragment mMessageFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg_notification, container, false);
		findView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupView();
		// The first load asks for index "0" as a pull-down, so the reply replaces the list and
		// sets initQueryTime for the paging requests that follow.
		fetchNotificationData(String.valueOf(0),true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void findView(View view) {
		mContext = getActivity();
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_view);
		// Turns on pull-up loading, which lets the pull-up branch of fetchNotificationData append
		// further pages.
		mPullToRefreshListView.setPullLoadEnabled(true);
		ListView mPullListView = mPullToRefreshListView.getRefreshableView();
		mNotificationAdapter = new NotificationAdapter();
		mPullListView.setAdapter(mNotificationAdapter);
		mPullListView.setDivider(null);
		directiveRl = (RelativeLayout) view.findViewById(R.id.directive_rl);
	}
	
	private void setupView(){}
	/**
	 * Returns false when there is no connection and posts the toast on the UI thread. It casts
	 * mContext to Activity, so mContext has to be the hosting activity.
	 */
	private  boolean checkNetwork(){
		boolean isConnected = true;
		if(!NetWorkUtil.isNetworkConnected(mContext)){
			
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext,"网络好像出了点问题，检查下网络吧",Toast.LENGTH_LONG).show();
				}
			});
			isConnected = false;
		}
		return isConnected;
	}
	
	/**
	 * The MessageFragment given here is told to clear its unread label after each successful
	 * pull-down; while it is null that step is skipped.
	 */
	public void setMessageFragment(MessageFragment messageFragment) {
		this.mMessageFragment = messageFragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 刷新fragment和引导语
	 */
	public void refresh(){
		// The null check covers calls made before findView has created the adapter.
		if(mNotificationAdapter != null){
			mNotificationAdapter.notifyDataSetChanged();
		}
		// The guide shows only when no notifications are held, for example after a logged-out call
		// or a first load that returned nothing.
		if(mNotificationList.size()>0){
			directiveRl.setVisibility(View.GONE);
		}else{
			directiveRl.setVisibility(View.VISIBLE);
		}
	}

	public void fetchNotificationData(final String startIndex,
			final boolean isPullDownRefresh) {
		// When no user is logged in, no request is sent. Both loading animations are still stopped
		// so the list does not keep spinning, and refresh() shows the guide for an empty list.
		if(!ServerDataManager.getInstance(mContext).isHasLogined()){
			refresh();
			mPullToRefreshListView.onPullDownRefreshComplete();
			mPullToRefreshListView.onPullUpRefreshComplete();
			return ;
		}
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("funcNo", "1102029");
		mapParams.put("client_no", ServerDataManager.getInstance(getActivity()).getUserInfoBean().getClientNo());
		// A null or empty startIndex leaves the key out of the request completely.
		if(!TextUtils.isEmpty(startIndex)){
			mapParams.put("startIndex",startIndex);
		}
		mapParams.put("num","15");
		// The marker sent is worked out from the stored initQueryTime and whether this is a
		// pull-down. It is null before the first successful pull-down.
		mapParams.put("initQueryTime",ServerDataUtil.getInitQueryTime(initQueryTime, isPullDownRefresh));

		// Both callbacks stop the two animations and call refresh(), so the list and guide are
		// updated whether the load succeeds or fails.
		HttpService.getInstance().jsonRequest("URL_SEE_HTTP", mapParams, new ResponseListener<JSONObject>() {
			public void onResponse(JSONObject jsonObject) {
				Log.d("tjq",TAG+"---fetchNotificationData---onResponse---jsonObject="+jsonObject);
				//判断是否正确返回数据
				String error_no = jsonObject.optString("error_no");
			// Success means only error_no equal to exactly "0". A missing or any other value goes
			// to the branch that toasts error_info.
			if(!TextUtils.isEmpty(error_no)  && error_no.equals("0")){
				NotificationList notificationList = JsonParseUtil.parseJsonToObject(jsonObject, NotificationList.class);
				//判断是下拉刷新还是上拉添加 如果是下拉刷新刷新全部 否则addall;
				if(isPullDownRefresh){
					JSONArray postTime = jsonObject.optJSONArray("time");
					if(postTime!=null){
						// The first element of the "time" array holds the marker that later page
						// requests must send back.
						JSONObject postTimeObj = postTime.optJSONObject(0);//引用服务取的时候需要带上此标识，加载更多的时候要带上此标识
						initQueryTime = postTimeObj.optString("initQueryTime");
					}
					if (notificationList.getResultsList()!=null) {
						// Replaces the list object outright. If the reply has no results list, the
						// earlier items stay.
						mNotificationList = notificationList.getResultsList();
					}
						if(mMessageFragment!=null){
							//更新未读标记
							mMessageFragment.updateUnreadLabel(false);
						}
					
					mPullToRefreshListView.onPullDownRefreshComplete();
				}else{
					if(notificationList.getResultsList()!=null){
						// Adds the next page to the end. Positions of rows already shown do not
						// change, so the item ids based on position stay valid.
						mNotificationList.addAll(notificationList.getResultsList());
					}
					mPullToRefreshListView.onPullUpRefreshComplete();
				}
			}else{
				String error_info = jsonObject.optString("error_info");
				//关闭动画
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				// The message includes the server's error_info text, which may be empty.
				Toast.makeText(mContext,"加载失败:"+error_info,Toast.LENGTH_SHORT).show();
			}
				refresh();
			}
			
			public void onErrorResponse(Exception volleyError) {
				//关闭动画
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				// A transport failure leaves the current list as it is; only the animations stop
				// and the toast is shown.
				Toast.makeText(mContext,"加载失败，请检查网络!",Toast.LENGTH_SHORT).show();
				refresh();
			}
		});
	}

/**
 * Holds one row's child views so a recycled row skips findViewById. getView stores it as the
 * view's tag.
 */
public class ViewHolder{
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

/**
 * Binds each NotificationBean to a list_item_notification row. The follow button, file preview and
 * content lines are shown or hidden depending on the notification type and the follow state.
 */
class NotificationAdapter extends BaseAdapter{
	private LayoutInflater inflater;

	public NotificationAdapter() {
		inflater = LayoutInflater.from(mContext);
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
		// The position is used as the id, so ids move when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A layout is inflated only when no recycled row is given; otherwise the holder is taken
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_notification, null);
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
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final NotificationBean notificationBean = getItem(position);
		//头像
		holder.avatar.setPicURL(notificationBean.getFromPhoto());
		//昵称
		holder.nickname.setText(notificationBean.getFromNickname());
		//时间
		holder.time.setText(RelativeDateFormat.formatRelativeDate(notificationBean.getCreatedDate()));
		//noteMark 表情处理
		SpannableStringBuilder noteMark = ParseEmojiMsgUtil.getExpressionString(mContext, notificationBean.getNoteMark());
		holder.notify_content.setText(noteMark);
		//添加关注
		final ViewHolder holder2 = holder;
		// The button is hidden right after the request is sent, without waiting for a server
		// reply, because null is passed as the callback.
		holder.addFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ServerDataManager.getInstance(mContext).addAttention(notificationBean.getFromClientNo(), null);
				holder2.addFriends.setVisibility(View.GONE);
			}
		});
		
		//隐藏关注显示
		//我的发布
		if(ServerDataManager.getInstance(mContext).isMyIssue(notificationBean.getFromClientNo())){
			// Your own post hides the button with GONE. An author you already follow gets
			// INVISIBLE, which keeps the button's space in the row. Anyone else gets the visible
			// button.
			holder.addFriends.setVisibility(View.GONE);
		}else {
			//已关注
			if(ServerDataManager.getInstance(mContext).findIsYetAttention(notificationBean.getFromClientNo())){
				holder.addFriends.setVisibility(View.INVISIBLE);
			}else {
				//显示关注
				holder.addFriends.setVisibility(View.VISIBLE);
			}
		}
		// 有文件时点击查看详情
		if(!TextUtils.isEmpty(notificationBean.getFileId())){
			// The activity gets the file id and a fixed source category as intent extras.
			holder.fileContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,IssueDetailsActivity.class);
					Bundle extras = new Bundle();
					intent.putExtra("issueFileIDKey", notificationBean.getFileId());
					intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP_ITEM");
					MsgNotificationOldFragment.this.startActivity(intent);
				}
			});
		}else{
			// The listener is cleared so a recycled row does not keep one from an earlier row that
			// had a file.
			holder.fileContent.setOnClickListener(null);
		}
		// 查看他人详情界面
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent =new Intent(mContext,OtherPeopleActivity.class);
				intent.putExtra("clientNo",notificationBean.getFromClientNo());
				mContext.startActivity(intent);
			}
		});
		// 0-在动态中提到我、1-评论了我的动态、2-回复了我的评论、3-赞了我的动态、4-关注了我
		String notify_hint = "";
		// noteType must be numeric text, or Integer.valueOf throws. For example, type 3 sets the
		// hint "赞了我的动态", shows the file preview and hides the content text.
		switch (Integer.valueOf(notificationBean.getNoteType())) {
		case 4:
			notify_hint = "关注了我";
			holder.fileContent.setVisibility(View.GONE);
			holder.notify_content.setVisibility(View.GONE);
			break;
		case 3:
			notify_hint = "赞了我的动态";
			holder.fileContent.setVisibility(View.VISIBLE);
			holder.notify_content.setVisibility(View.GONE);
			break;
		case 2:
			notify_hint = "回复了我的评论";
			holder.fileContent.setVisibility(View.VISIBLE);
			holder.notify_content.setVisibility(View.VISIBLE);
			break;
		case 1:
			notify_hint = "评论了我的动态";
			holder.fileContent.setVisibility(View.VISIBLE);
			holder.notify_content.setVisibility(View.VISIBLE);
			break;
		case 0:
			notify_hint = "在动态中提到我";
			holder.fileContent.setVisibility(View.VISIBLE);
			holder.notify_content.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		holder.hint.setText(notify_hint);
		//拆分url
		String[] split = notificationBean.getReviewUrl().split("\\|");
		//file_photo url
		holder.filePhoto.setPicURL(split[0]);
		// File info goes through the same emoji parsing as noteMark, so expression codes are shown
		// as images.
		SpannableStringBuilder fileInfo = ParseEmojiMsgUtil.getExpressionString(mContext, notificationBean.getFileInfo());
		//file_infos
		holder.fileInfos.setText(fileInfo);
		return convertView;
	}
}
}
