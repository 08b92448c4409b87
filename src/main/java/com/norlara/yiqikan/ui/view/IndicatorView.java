package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ScreenUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.utils.CommonUtils;

/**
 * 底部导航
 */
public class IndicatorView extends LinearLayout {
	/**
	 * Bottom navigation bar. The tabs come from the ViewPager's pages, and a fixed-width button is
	 * inserted between the second and third tabs.
	 */
	private static final String TAG = "IndicatorView";
	private static final int SCREEN_COUNT = 5;

	private Context mContext;
	private LayoutInflater mInflater;

	private int lastPosition = 0;

	private LinearLayout mLayout;
	private OnItemClickListener mOnClickListener;

	// title and icon resource
	private int[] mTextIds = { R.string.title_friends,
			R.string.title_discover, R.string.title_message,
			R.string.title_my, };

	private int[] mSelectorIds = { R.drawable.tab_friends_selector,
			R.drawable.tab_discover_selector,
			R.drawable.tab_message_selector, R.drawable.tab_my_selector, };

	private int mChildCount;

	private TextView unReadMsgTV;

	private TextView unReadSetTV;

	public IndicatorView(Context context) {
		super(context, null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mLayout = new LinearLayout(mContext);
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Builds one tab per adapter page and adds the middle button. The page index also indexes
	 * mTextIds and mSelectorIds, which hold four entries each. With a null adapter or zero pages
	 * nothing is built, and selection updates stay disabled.
	 */
	public void initTitleAndIcons(ViewPager viewPager) {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			Log.e(TAG, "adapter is null!!");
			return;
		}
		if (adapter.getCount() == 0) {
			Log.e(TAG, "resids error !!");
			return;
		}

		mChildCount = adapter.getCount();

		for (int i = 0; i < mChildCount; i++) {
			final int index = i;
			View view = mInflater
					.inflate(R.layout.indicator_scroll_item, null);
			TextViewPlus textViewPlus = (TextViewPlus) view
					.findViewById(R.id.textviewplus);
			TextView textView = (TextView) view.findViewById(R.id.unread_msg_number);
			
			// Tab 2 carries the unread message count and tab 3 the settings dot, which is shrunk
			// to 9dp and placed 42dp from the left.
			if (i == 2) {
				// 消息redpoint
				unReadMsgTV = textView;
			}else if(i == 3){
				// 设置reddot
				unReadSetTV = textView;
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) unReadSetTV.getLayoutParams();
				lp.width = (int)ScreenUtil.dpToPx(mContext,9);
				lp.height =(int) ScreenUtil.dpToPx(mContext,9);
				lp.leftMargin =(int) ScreenUtil.dpToPx(mContext,42);
				lp.topMargin = (int)ScreenUtil.dpToPx(mContext,2);
				unReadSetTV.setLayoutParams(lp);
			}

			textViewPlus.setText(mTextIds[i]);
			textViewPlus.setImage(mSelectorIds[i], 1);

			LayoutParams mLayoutParams = new LayoutParams(0,
					LayoutParams.MATCH_PARENT);

			mLayoutParams.weight = 1;
			mLayoutParams.gravity = Gravity.CENTER;

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						// Reports the page index (0 to count-1). The middle button reports -1
						// instead.
						mOnClickListener.onClick(index);
					}
				}
			});
			mLayout.addView(view, mLayoutParams);
		}

		View view = mInflater.inflate(R.layout.indicator_scroll_item_btn, null);
		LayoutParams mLayoutParams = new LayoutParams(
				CommonUtils.dip2px(mContext, 70), LayoutParams.MATCH_PARENT);
		mLayoutParams.gravity = Gravity.CENTER;
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(-1);
				}
			}
		});
		// Inserted at child index 2, so page N from 2 onward sits at child N+1. setItemsChange
		// depends on this offset.
		mLayout.addView(view, 2, mLayoutParams);

		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// lastPosition starts at 0, so the first tab starts selected. Child 0 of each tab layout
		// is its TextViewPlus.
		RelativeLayout indicater_item = (RelativeLayout) mLayout
				.getChildAt(lastPosition);
		TextViewPlus textViewPlus = (TextViewPlus) indicater_item.getChildAt(0);
		textViewPlus.setSelected(true);
	}
	
	/**
	 * @update 更新未读消息数目
	 */
	public void refreshUnreadLabel(int msgNumber) {

		// Stays null until tab 2 has been built, so calls made earlier do nothing. INVISIBLE keeps
		// the badge's space in the layout.
		if (unReadMsgTV != null) {
			if (msgNumber > 0) {
				unReadMsgTV.setVisibility(View.VISIBLE);
				if (msgNumber > 99) {
					unReadMsgTV.setText("99+");
				} else {
					unReadMsgTV.setText(String.valueOf(msgNumber));
				}
			} else {
				unReadMsgTV.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * @update 更新未读消息数目
	 */
	public void refreshSetUnreadLabel(int msgNumber) {
		// Only shows or hides the dot. The number itself is never displayed.
		if (unReadSetTV != null) {
			if (msgNumber > 0) {
				unReadSetTV.setVisibility(View.VISIBLE);
			} else {
				unReadSetTV.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
	}

	public interface OnItemClickListener {
		public void onClick(int index);
	}

	public void onPageScrolled(int position) {
		if (mChildCount > 0)
			setItemsChange(position);
	}

	/**
	 * Moves the selected state from the last item to the given page's item,
	 * skipping the button inserted at index 2
	 * 
	 * @param realPostion
	 */
	private void setItemsChange(int realPostion) {
		// Skips the middle button. For example, page 1 stays child 1, while page 2 becomes child 3
		// and page 3 becomes child 4.
		if (realPostion >= 2) {
			realPostion += 1;
		}

		RelativeLayout indicater_item = (RelativeLayout) mLayout
				.getChildAt(lastPosition);
		TextViewPlus textViewPlus = (TextViewPlus) indicater_item.getChildAt(0);
		textViewPlus.setSelected(false);

		RelativeLayout indicater_item_ = (RelativeLayout) mLayout
				.getChildAt(realPostion);
		TextViewPlus textViewPlus_ = (TextViewPlus) indicater_item_
				.getChildAt(0);
		textViewPlus_.setSelected(true);

		lastPosition = realPostion;
	}
}
