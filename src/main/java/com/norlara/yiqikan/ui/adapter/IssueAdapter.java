/*
 * Feeds a ListView with posts: each row shows an author header, one to six pictures or a video
 * cover, a caption, tags, likers' avatars and the first comments, plus buttons for like, comment,
 * share and delete. getView picks one of seven layouts through getItemViewType and caches the
 * found views in a ViewHolder. initConvertView then clears what the row showed before, setData
 * fills it, and setConvertViewListener wires its taps. The post list is held by reference and
 * changed only through the setters and deleteIssueItemData, none of which refreshes the list view.
 * Taps start other screens through mContext, pass deletes and share choices to whichever host was
 * set, and send like requests through DataManager.
 */
package com.norlara.yiqikan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ScreenUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.CommentBean;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.PraiseBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.BaseFragmentWBActivity;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.MoodsActivity;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
import com.norlara.yiqikan.ui.activity.PhoneLoginActivity;
import com.norlara.yiqikan.ui.activity.PhotoViewerActivity;
import com.norlara.yiqikan.ui.activity.TagActivity;
import com.norlara.yiqikan.ui.activity.UserHomeActivity;
import com.norlara.yiqikan.ui.fragment.BaseShareFragment;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.ShareDialog;
import com.norlara.yiqikan.ui.view.TextViewFixTouchConsume;
import com.norlara.yiqikan.ui.view.TextViewPlus;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.utils.EmojiUtil;
import com.norlara.yiqikan.utils.RelativeDateFormat;
import com.norlara.yiqikan.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IssueAdapter extends BaseAdapter{
	private static final String TAG = IssueAdapter.class.getSimpleName();

	/**
	 * Backing list of posts. setIssueItemDataList replaces it with the caller's own list, so later
	 * appends and removes act on that list too.
	 */
	private List<IssueItemBean> mIssueItemDataList = new ArrayList<>();
	private Context mContext;
	private BaseFragmentWBActivity mBaseFragmentWBActivity;
	private BaseShareFragment mBaseShareFragment;
	private DialogUtil mDialogUtil;
	private EmojiUtil mEmojiUtil;
	/**
	 * When true, getView looks up the header stub with id issue_item_header; when false, the one
	 * with id infoissue_item_header.
	 */
	private boolean TYPE = true;
	/**
	 * When false, rows hide the delete button. Nothing in this adapter makes it visible again.
	 */
	private boolean isShowHeader = true;
	/**
	 * Category strings copied into every detail and photo intent by getIntent2Detail. They stay
	 * null if their setters are never called.
	 */
	private String sourceCategory;
	private String itemCategory;

	/**
	 * The context must be an Activity, because it is cast for DialogUtil; a plain Context would
	 * throw ClassCastException here.
	 */
	public IssueAdapter(Context context, boolean TYPE, boolean isShowHeader){
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.TYPE = TYPE;
		this.isShowHeader = isShowHeader;
		mDialogUtil = new DialogUtil((Activity) mContext);
		this.mEmojiUtil = new EmojiUtil(mContext);
	}

	public void setSourceCategory(String sourceCategory) {
		this.sourceCategory = sourceCategory;
	}

	public void setItemCategory(String itemCategory) {
		this.itemCategory = itemCategory;
	}

	/**
	 * An index at or past the end is ignored. The caller must still call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public void deleteIssueItemData(int position){
		if (position < mIssueItemDataList.size()){
			mIssueItemDataList.remove(position);
		}
	}

	public void setFragment(BaseShareFragment baseShareFragment){
		mBaseShareFragment = baseShareFragment;
	}

	public void setBaseFragmentWBActivity(BaseFragmentWBActivity baseFragmentWBActivity) {
		mBaseFragmentWBActivity = baseFragmentWBActivity;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes made through either reference show
	 * up here.
	 */
	public void setIssueItemDataList(List<IssueItemBean> templist){
		this.mIssueItemDataList = templist;
	}

	/**
	 * Appends to whatever list is held, which may be the one passed to setIssueItemDataList.
	 */
	public void addIssueItemDataList(List<IssueItemBean> appendList){
		this.mIssueItemDataList.addAll(appendList);
	}
	
	public int getIssueItemDataListSize() {
		return mIssueItemDataList.size();
	}

	@Override
	public int getCount() {
		return mIssueItemDataList.size();
	}

	@Override
	public IssueItemBean getItem(int position) {
		return mIssueItemDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Must cover every value getItemViewType returns (0 through 6), because the list view keeps
	 * one recycling pool per type.
	 */
	@Override
	public int getViewTypeCount() {
		
		return 7;
	}

	/**
	 * Video posts (any file type other than "0") get type 6. Picture posts get their picture count
	 * minus one, from the pipe-separated review URLs: "a.jpg|b.jpg|c.jpg" splits into three
	 * entries, giving type 2 and the three-picture layout. split drops trailing empty entries, so
	 * a string of only pipes gives length 0, handled as type 0. An empty string still yields one
	 * entry. Out-of-range positions also get type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < mIssueItemDataList.size()){
			IssueItemBean issueItemBean = mIssueItemDataList.get(position);
			if(!issueItemBean.getFileType().equals("0")){
				return 6;
			}else {
				String[] reviews = issueItemBean.getReviewUrl().split("\\|");
				if (reviews.length == 0) {
					return 0;
				}
				return reviews.length - 1;
			}
		}
		return 0;
	}

	/**
	 * Inflates the layout for the row's type without attaching it; the list view adds the row
	 * itself. Each type's layout must hold the ids that getView looks up for that type.
	 */
	private View createViewByPosition(int position, ViewGroup parent) {
		
		View ret = null;
		switch (getItemViewType(position)) {
			case 0:
				ret = inflater.inflate(R.layout.issue_detail_1picture, parent, false);
				break;
			case 1:
				ret = inflater.inflate(R.layout.issue_detail_2picture, parent, false);
				break;
			case 2:
				ret = inflater.inflate(R.layout.issue_detail_3picture, parent, false);
				break;
			case 3:
				ret = inflater.inflate(R.layout.issue_detail_4picture, parent, false);
				break;
			case 4:
				ret = inflater.inflate(R.layout.issue_detail_5picture, parent, false);
				break;
			case 5:
				ret = inflater.inflate(R.layout.issue_detail_6picture, parent, false);
				break;
			case 6:
				ret = inflater.inflate(R.layout.issue_detail_video, parent, false);
				break;
			default:
				break;
		}
		
		return ret;
	}

	/**
	 * Created from mContext in the constructor and reused for every row.
	 */
	LayoutInflater inflater;
	
	/**
	 * The list view passes a non-null convertView only when recycling a row of the same view type,
	 * so its cached ViewHolder fits this layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = createViewByPosition(position, parent);

			viewHolder = new ViewHolder();
			// The stub chosen by TYPE is inflated only when the row is first built, since a
			// ViewStub can be inflated only once. Views not found in the tree afterwards stay
			// null; the later null checks on avatar, sex and issueDelete rely on this.
			ViewStub header = null;
			if (TYPE) {
				header = (ViewStub) convertView.findViewById(R.id.issue_item_header);
			} else {
				header = (ViewStub) convertView.findViewById(R.id.infoissue_item_header);
			}
			if (header != null) {
				header.inflate();
			}
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			viewHolder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
			viewHolder.username = (TextView) convertView.findViewById(R.id.username);
			viewHolder.glass = (ImageView) convertView.findViewById(R.id.glass);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.issueTime = (TextViewPlus) convertView.findViewById(R.id.issue_time);
			viewHolder.issueAddress = (TextViewPlus) convertView.findViewById(R.id.issue_address);
			viewHolder.issueDelete = (ImageView) convertView.findViewById(R.id.issue_delete);
			// Cases fall through on purpose: a layout with more pictures also holds the smaller ones' views
			switch (getItemViewType(position)) {
			case 5:
				viewHolder.issue_pic6 = (NetworkImageView) convertView.findViewById(R.id.issue_pic6);
			case 4:
				viewHolder.issue_pic5 = (NetworkImageView) convertView.findViewById(R.id.issue_pic5);
			case 3:
				viewHolder.issue_pic4 = (NetworkImageView) convertView.findViewById(R.id.issue_pic4);
			case 2:
				viewHolder.issue_pic3 = (NetworkImageView) convertView.findViewById(R.id.issue_pic3);
			case 1:
				viewHolder.issue_pic2 = (NetworkImageView) convertView.findViewById(R.id.issue_pic2);
			case 6:
				viewHolder.panel_video = (ImageView) convertView.findViewById(R.id.panel_video);
			case 0:
				viewHolder.issue_pic1 = (NetworkImageView) convertView.findViewById(R.id.issue_pic1);
			default:
				break;
			}
			viewHolder.shareRl = (LinearLayout) convertView.findViewById(R.id.item_share_rl);
			viewHolder.moodsRl = (LinearLayout) convertView.findViewById(R.id.item_moods_rl);
			viewHolder.moodsNumber = (TextView) convertView.findViewById(R.id.moods_number);
			viewHolder.moods_iv = (ImageView) convertView.findViewById(R.id.moods_iv);
			viewHolder.commentRl = (LinearLayout) convertView.findViewById(R.id.item_comment_rl);
			viewHolder.commentNumber = (TextView) convertView.findViewById(R.id.comment_number);
			viewHolder.intro = (TextViewFixTouchConsume) convertView.findViewById(R.id.intro);
			viewHolder.tag1 = (TextView) convertView.findViewById(R.id.tag1_tv);
			viewHolder.tag2 = (TextView) convertView.findViewById(R.id.tag2_tv);
			viewHolder.tag3 = (TextView) convertView.findViewById(R.id.tag3_tv);

			viewHolder.moodsAvatarLL = (RelativeLayout) convertView.findViewById(R.id.item_moods_ll);
			viewHolder.pariseContainer = (LinearLayout) convertView.findViewById(R.id.ll_parise_container);
			viewHolder.moodsMoreRl = (RelativeLayout) convertView.findViewById(R.id.moods_more_rl);

			viewHolder.commentsRl = (RelativeLayout) convertView.findViewById(R.id.comment_all);
			viewHolder.comment1 = (TextViewFixTouchConsume) convertView.findViewById(R.id.comment1);
			viewHolder.comment2 = (TextViewFixTouchConsume) convertView.findViewById(R.id.comment2);
			viewHolder.commentMore = (TextView) convertView.findViewById(R.id.comment_more);
			
			// Stored on the row so a recycled convertView skips every findViewById call.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Runs on every call, for new and recycled rows alike, so sections the current post lacks
		// don't keep another post's content.
		initConvertView(viewHolder);

		// A position past the list end gets the reset row back with no data and no listeners.
		if (position<mIssueItemDataList.size()){
			setData(viewHolder, position);
			setConvertViewListener(viewHolder, position);
		}
		
		return convertView;
	}
	
	/**
	 * Puts each optional section in its hidden state; setData then turns on only the ones the post
	 * has. INVISIBLE on tag2, tag3 and the more button keeps their layout space, unlike GONE. The
	 * liker avatars are removed because addPraise2Container only appends.
	 */
	private void initConvertView(ViewHolder viewHolder) {
		viewHolder.intro.setVisibility(View.GONE);
		viewHolder.tag2.setVisibility(View.INVISIBLE);
		viewHolder.tag3.setVisibility(View.INVISIBLE);
		viewHolder.moodsAvatarLL.setVisibility(View.GONE);
		viewHolder.pariseContainer.removeAllViews();
		viewHolder.pariseContainer.setVisibility(View.GONE);
		viewHolder.moodsMoreRl.setVisibility(View.INVISIBLE);
		viewHolder.commentsRl.setVisibility(View.GONE);
		
		viewHolder.comment1.setVisibility(View.GONE);
		viewHolder.comment2.setVisibility(View.GONE);
		viewHolder.commentMore.setVisibility(View.GONE);
	}

	/**
	 * Must run after initConvertView, which it relies on for hidden defaults.
	 */
	private void setData(ViewHolder viewHolder, int position) {
		IssueItemBean issueItemBean = mIssueItemDataList.get(position);
		
		// username is set under the avatar check, so both are skipped together when the layout has
		// no avatar.
		if (viewHolder.avatar != null) {
			viewHolder.avatar.setPicURL(issueItemBean.getPhoto());
			viewHolder.username.setText(issueItemBean.getNickName());
		}

		// "1" and "2" pick the icon; any other value leaves whatever image the view already had.
		if (viewHolder.sex != null){
			if ("1".equals(issueItemBean.getSex())){
				viewHolder.sex.setImageResource(R.mipmap.sex_man);
			}else if ("2".equals(issueItemBean.getSex())){
				viewHolder.sex.setImageResource(R.mipmap.sex_woman);
			}
		}

		viewHolder.issueTime.setText(" " + RelativeDateFormat.formatRelativeDate(issueItemBean.getCreatedDate()));
		// INVISIBLE rather than GONE keeps the address's space in the row when there is no
		// location.
		if(TextUtils.isEmpty(issueItemBean.getLocation())){
			viewHolder.issueAddress.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.issueAddress.setVisibility(View.VISIBLE);
			viewHolder.issueAddress.setText(" " + issueItemBean.getLocation());
		}

		viewHolder.commentNumber.setText(issueItemBean.getCommentNums());
		// An empty or null praise count shows "0".
		viewHolder.moodsNumber.setText(TextUtils.isEmpty(issueItemBean.getPraisedNums())?String.valueOf(0):issueItemBean.getPraisedNums());
		// The heart is red when ServerDataManager.isPraised finds the signed-in user in the post's
		// praise list.
		if (ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())){
			viewHolder.moods_iv.setImageResource(R.mipmap.ic_likes_red);
		}else {
			viewHolder.moods_iv.setImageResource(R.mipmap.ic_likes_gray);
		}
		
		// Same split as getItemViewType, so type n reads URL indexes 0 through n.
		String[] reviewUrls = issueItemBean.getReviewUrl().split("\\|");
		{
			// Falls through from the highest picture down: type 2 sets pic3, pic2 and pic1 from
			// indexes 2, 1 and 0. A video row (type 6) sets only issue_pic1, from the first URL.
			switch (getItemViewType(position)) {
			case 5:
				viewHolder.issue_pic6.setPicURL(reviewUrls[5]);
			case 4:
				viewHolder.issue_pic5.setPicURL(reviewUrls[4]);
			case 3:
				viewHolder.issue_pic4.setPicURL(reviewUrls[3]);
			case 2:
				viewHolder.issue_pic3.setPicURL(reviewUrls[2]);
			case 1:
				viewHolder.issue_pic2.setPicURL(reviewUrls[1]);
			case 6:
			case 0:
				viewHolder.issue_pic1.setPicURL(reviewUrls[0]);
			default:
				break;
			}
		}
		// Shown only when the caption is non-empty. Emoji are converted first, then highlight2
		// marks the post's to-client nicknames and numbers in opaque red (0xFFFF0000).
		if (!TextUtils.isEmpty(issueItemBean.getFileInfo())){
			viewHolder.intro.setVisibility(View.VISIBLE);
			String fileInfo = mEmojiUtil.convertEmojiNativeToUnicode(issueItemBean.getFileInfo());
			viewHolder.intro.setText(StringUtil.highlight2(
					mContext, 
					fileInfo,
					issueItemBean.getToClientNicknames(), 
					issueItemBean.getToClientNos(), 
					0xFFFF0000));
			// LocalLinkMovementMethod lets spans in the caption receive taps.
			viewHolder.intro.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			
		}

		// An empty tag string still splits into one entry, so tag1 always gets text, even a bare
		// "#". tag2 and tag3 appear only for a second and third name.
		String[] tagsInfos = issueItemBean.getFileTagsInfo().split("\\|");
		
		if(tagsInfos.length > 0){
			viewHolder.tag1.setText("#"+tagsInfos[0]);
		}
		if(tagsInfos.length > 1){
			viewHolder.tag2.setVisibility(View.VISIBLE);
			viewHolder.tag2.setText("#"+tagsInfos[1]);
		}
		if(tagsInfos.length > 2){
			viewHolder.tag3.setVisibility(View.VISIBLE);
			viewHolder.tag3.setText("#"+tagsInfos[2]);
		}
		// At most five liker avatars are added. For example, 7 likes give five avatars plus the
		// more button from the next check, while exactly 5 gives five avatars and no button.
		List<PraiseBean> praiseBeans = issueItemBean.getPraisedList();
		if (praiseBeans != null && praiseBeans.size() > 0) {
			viewHolder.moodsAvatarLL.setVisibility(View.VISIBLE);
			viewHolder.pariseContainer.setVisibility(View.VISIBLE);
			for (int i = 0 ; i < 5 && i < praiseBeans.size(); i ++) {
				addPraise2Container(viewHolder.pariseContainer, praiseBeans.get(i));
			}
		}
		
		if (praiseBeans != null && praiseBeans.size() > 5) {
			viewHolder.moodsMoreRl.setVisibility(View.VISIBLE);
		}
		
		// The first two comments appear as "nickname:content" with the nickname highlighted in
		// opaque black. A third or later comment only reveals commentMore; with exactly 2 comments
		// both are shown and the link stays hidden.
		List<CommentBean> commentBeans = issueItemBean.getCommentedList();
		if (commentBeans != null && commentBeans.size() > 0) {
			viewHolder.commentsRl.setVisibility(View.VISIBLE);
			viewHolder.comment1.setVisibility(View.VISIBLE);
			viewHolder.comment1.setText(StringUtil.highlight2(
					mContext, 
					commentBeans.get(0).getNickName()+":"+commentBeans.get(0).getContent(),
					commentBeans.get(0).getNickName(), 
					commentBeans.get(0).getClientNo(), 
					0xFF000000));
			viewHolder.comment1.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
		if (commentBeans != null && commentBeans.size() > 1) {
			viewHolder.comment2.setVisibility(View.VISIBLE);
			viewHolder.comment2.setText(StringUtil.highlight2(
					mContext, 
					commentBeans.get(1).getNickName()+":"+commentBeans.get(1).getContent(),
					commentBeans.get(1).getNickName(), 
					commentBeans.get(1).getClientNo(), 
					0xFF000000));
			viewHolder.comment2.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
		
		if (commentBeans != null && commentBeans.size() > 2) {
			viewHolder.commentMore.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds one circular avatar, 45 dp wide and as tall as the container, with a 15 px right margin
	 * (pixels, not dp). Tapping it opens OtherPeopleActivity for that liker.
	 */
	private void addPraise2Container(LinearLayout ll, final PraiseBean praiseBean) {
		CircleImageView iv = new CircleImageView(mContext);
		iv.setPicURL(praiseBean.getPhoto());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherPeopleActivity(praiseBean);
			}
		});
		
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams((int)ScreenUtil.dpToPx(mContext, 45.0F), ViewGroup.LayoutParams.MATCH_PARENT);
		ll_params.rightMargin = 15;
		ll.addView(iv, ll_params);
	}
	
	/**
	 * Used by the comment, video-panel and picture taps, so each screen they open receives both
	 * categories.
	 */
	private void getIntent2Detail(Intent intent) {
		intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", sourceCategory);
		intent.putExtra("KEY_ISSUE_ITEM_CATEGORY", itemCategory);
	}

	/**
	 * Forwards the delete to each host that was set, so both receive it if both are set. The
	 * activity host must be a UserHomeActivity, since it is cast to one.
	 */
	public void deleteIssue(int index ,String fileId) {
		if(mBaseShareFragment != null) {
			mBaseShareFragment.deleteIssue(index ,fileId);
		}
		if(mBaseFragmentWBActivity != null) {
			((UserHomeActivity) mBaseFragmentWBActivity).deleteIssue(index ,fileId);
		}
	}

	/**
	 * Every listener is set again on each bind because rows are recycled. Each closure captures
	 * this call's position and bean, so taps act on the post now shown.
	 */
	private void setConvertViewListener(final ViewHolder viewHolder, final int position) {
		final IssueItemBean issueItemBean = mIssueItemDataList.get(position);
		if (viewHolder.avatar != null) {
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("tjq", TAG+"---viewHolder.avatar.setOnClickListener---issueItemBean.getClientNo()="+issueItemBean.getClientNo());
					Intent intent = new Intent(mContext, UserHomeActivity.class);
					intent.putExtra("KEY_CLIENT_NO", issueItemBean.getClientNo());
					mContext.startActivity(intent);
				}
			});
			// Sends addAttention with no callback and hides the button at once, without waiting
			// for the reply.
			viewHolder.addFriends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServerDataManager.getInstance(mContext).addAttention(issueItemBean.getClientNo(), null);
					viewHolder.addFriends.setVisibility(View.GONE);
				}
			});
			// Own posts hide the follow button (GONE). Authors already followed get INVISIBLE,
			// which keeps its space; for anyone else it is visible.
			if (ServerDataManager.getInstance(mContext).isMyIssue(issueItemBean.getClientNo())) {
				viewHolder.addFriends.setVisibility(View.GONE);
			}else {
				if (ServerDataManager.getInstance(mContext). findIsYetAttention(issueItemBean.getClientNo())){
					viewHolder.addFriends.setVisibility(View.INVISIBLE);
				}else {
					viewHolder.addFriends.setVisibility(View.VISIBLE);
				}
			}
		}
		// The tap asks for confirmation through mDialogUtil, which receives this adapter, the
		// position and the post's file id.
		if (viewHolder.issueDelete != null) {
			viewHolder.issueDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("tjq", TAG+"---onClick---position="+position);
					if (mDialogUtil != null) {
						mDialogUtil.showDeleteIssue(IssueAdapter.this, position, issueItemBean.getFileId());
					}
				}
			});
			if (!isShowHeader) {
				viewHolder.issueDelete.setVisibility(View.GONE);
			}
		}

		// Each host that was set is told the position and whether the post is a video (type 6)
		// before the share dialog is shown.
		viewHolder.shareRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaseShareFragment != null){
					mBaseShareFragment.setShareContent(getItemViewType(position)==6, position);
				}
				if (mBaseFragmentWBActivity != null) {
					mBaseFragmentWBActivity.setShareContent(getItemViewType(position)==6, position);
				}
				ShareDialog shareDialog = new ShareDialog(mContext);
				shareDialog.show();
			}
		});

		// Signed-out users go to phone login. Otherwise the detail screen opens with pop_up_input
		// set to true.
		viewHolder.commentRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!ServerDataManager.getInstance(mContext).isHasLogined()){
					mContext.startActivity(new Intent(mContext, PhoneLoginActivity.class));
				}else {
					Intent intent = new Intent(mContext, IssueDetailsActivity.class);
					getIntent2Detail(intent);
					intent.putExtra("issueFileIDKey", issueItemBean.getFileId());
					intent.putExtra("pop_up_input", true);
					mContext.startActivity(intent);
				}

			}
		});

		// Updates the heart and count at once and sends the request. DataManager then changes
		// issueItemBean's count and praise list in its lists, which this adapter shows, so the next
		// tap unlikes. An unlike never shows a count below 0.
		viewHolder.moodsRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ServerDataManager.getInstance(mContext).isHasLogined()){
					mContext.startActivity(new Intent(mContext, PhoneLoginActivity.class));
				}else {
					if (ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())){
						viewHolder.moods_iv.setImageResource(R.mipmap.ic_likes_gray);
						// The count is read from the bean, not from the TextView: with "4", an
						// unlike shows 3 and a like shows 5.
						int praiseNums = TextUtils.isEmpty(issueItemBean.getPraisedNums())?0:Integer.parseInt(issueItemBean.getPraisedNums());
						viewHolder.moodsNumber.setText(String.valueOf((praiseNums >= 1?praiseNums-1:0)));
						DataManager.getInstance(mContext).unPraiseIssue(issueItemBean.getFileId());
					}else {
						viewHolder.moods_iv.setImageResource(R.mipmap.ic_likes_red);
						int praiseNums =  TextUtils.isEmpty(issueItemBean.getPraisedNums())?0:Integer.parseInt(issueItemBean.getPraisedNums());
						viewHolder.moodsNumber.setText(String.valueOf(praiseNums + 1));
						DataManager.getInstance(mContext).praiseIssue(issueItemBean.getFileId(), issueItemBean.getClientNo());
					}
				}


			}
		});
		
		// Opens the detail screen without pop_up_input, unlike the comment button.
		if (viewHolder.panel_video != null) {
			viewHolder.panel_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, IssueDetailsActivity.class);
					getIntent2Detail(intent);
					intent.putExtra("issueFileIDKey", issueItemBean.getFileId());
					mContext.startActivity(intent);
				}
			});
		}
		
		// Only photo posts make the first image open the viewer; in a video row the first image
		// gets no listener here.
		if (viewHolder.issue_pic1 != null && issueItemBean.getFileType().equals("0")) {
			viewHolder.issue_pic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoActivity(0, issueItemBean);
				}
			});
		}
		// Each picture passes its own zero-based index to PhotoViewerActivity. Pictures that are
		// absent from this layout stay null and are skipped.
		if (viewHolder.issue_pic2 != null) {
			viewHolder.issue_pic2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoActivity(1, issueItemBean);
				}
			});
		}
		if (viewHolder.issue_pic3 != null) {
			viewHolder.issue_pic3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoActivity(2, issueItemBean);
				}
			});
		}
		if (viewHolder.issue_pic4 != null) {
			viewHolder.issue_pic4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoActivity(3, issueItemBean);
				}
			});
		}
		if (viewHolder.issue_pic5 != null) {
			viewHolder.issue_pic5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoActivity(4, issueItemBean);
				}
			});
		}
		if (viewHolder.issue_pic6 != null) {
			viewHolder.issue_pic6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoActivity(5, issueItemBean);
				}
			});
		}
		// Names and ids are split in parallel, so a tag's name and id share an index. Each tap
		// uses the arrays built in this bind.
		final String[] tagsInfos = issueItemBean.getFileTagsInfo().split("\\|");
		final String[] tagsIDs = issueItemBean.getFileTags().split("\\|");
		viewHolder.tag1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTagActivity(tagsInfos[0], tagsIDs[0]);
			}
		});
		viewHolder.tag2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTagActivity(tagsInfos[1], tagsIDs[1]);
			}
		});
		viewHolder.tag3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTagActivity(tagsInfos[2], tagsIDs[2]);
			}
		});

		// Passes the whole praise list, cast to Serializable, so MoodsActivity receives every
		// liker, not just the five shown.
		viewHolder.moodsMoreRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MoodsActivity.class);
				intent.putExtra("KEY_PRAISE_LIST", (Serializable)issueItemBean.getPraisedList());
				mContext.startActivity(intent);
			}
		});

		issueItemBean.getCommentedList();
	}

	private void startTagActivity(String tagName, String tagID) {
		Intent intent = new Intent(mContext, TagActivity.class);
		intent.putExtra("tag_name", tagName);
		intent.putExtra("tag_id", tagID);
		mContext.startActivity(intent);
	}

	/**
	 * Each overload puts its one bean in a Bundle under a key named after the bean's class.
	 */
	private void startOtherPeopleActivity(PraiseBean praiseBean) {
		Intent intent = new Intent(mContext, OtherPeopleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("PraiseBean", praiseBean);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	private void startOtherPeopleActivity(CommentBean commentBean) {
		Intent intent = new Intent(mContext, OtherPeopleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CommentBean", commentBean);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	private void startOtherPeopleActivity(IssueItemBean issueItemBean) {
		Intent intent = new Intent(mContext, OtherPeopleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("IssueItemBean", issueItemBean);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * The viewer gets both categories, the tapped picture's index and the post's file id.
	 */
	private void startPhotoActivity(int photoIndex, IssueItemBean issueItemBean) {
		Intent intent = new Intent(mContext, PhotoViewerActivity.class);
		getIntent2Detail(intent);
		intent.putExtra("PHOTO_INDEX", photoIndex);
		intent.putExtra("issueFileIDKey", issueItemBean.getFileId());
		mContext.startActivity(intent);
	}

	/**
	 * Filled once per row in getView. Picture, video-panel and header fields stay null when the
	 * row's layout lacks them.
	 */
	static class ViewHolder {
		CircleImageView avatar;
		TextView username;
		ImageView glass;
		TextViewPlus issueTime;
		TextViewPlus issueAddress;
		NetworkImageView issue_pic1;
		NetworkImageView issue_pic2;
		NetworkImageView issue_pic3;
		NetworkImageView issue_pic4;
		NetworkImageView issue_pic5;
		NetworkImageView issue_pic6;
		ImageView issueDelete;
		ImageView sex;
		LinearLayout shareRl;
		LinearLayout moodsRl;
		LinearLayout commentRl;
		TextViewFixTouchConsume intro;
		TextView tag1;
		TextView tag2;
		TextView tag3;
		TextView moodsNumber;
		TextView commentNumber;
		ImageView addFriends;
		ImageView moods_iv;
		ImageView panel_video;
		
		RelativeLayout moodsAvatarLL;
		LinearLayout pariseContainer;
		RelativeLayout moodsMoreRl;
		
		RelativeLayout commentsRl;
		TextViewFixTouchConsume comment1;
		TextViewFixTouchConsume comment2;
		TextView commentMore;
		
	}
}
