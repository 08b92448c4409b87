package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlara.yiqikan.R;

/**
 * The titles of a ViewPager's pages in a row: the current one is coloured and underlined, and a
 * tap on a title turns to its page. The first title can carry a red dot for unread news.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private int mScrollPosition;
	private float mScrollOffset;
	private boolean mUnread;
	private ShapeDrawable mUnreadDot = new ShapeDrawable(new OvalShape());
	private Paint mIndicatorPaint = new Paint();
	private float mDensity;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		mDensity = getResources().getDisplayMetrics().density;
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mIndicatorPaint.setColor(getResources().getColor(R.color.accent));
		mUnreadDot.getPaint().setColor(0xFFFF0000);
		mUnreadDot.setIntrinsicWidth((int) (8 * mDensity));
		mUnreadDot.setIntrinsicHeight((int) (8 * mDensity));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Builds the titles again from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding((int) (12 * mDensity), 0, (int) (12 * mDensity), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		mScrollPosition = mPager.getCurrentItem();
		mScrollOffset = 0;
		updateTabs();
	}

	public void updateUnreadLabel(boolean isShow) {
		mUnread = isShow;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextColor(getResources().getColor(i == mPager.getCurrentItem() ? R.color.accent : R.color.tab_text_selector_normal));
			tab.setCompoundDrawablesWithIntrinsicBounds(null, null, i == 0 && mUnread ? mUnreadDot : null, null);
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mScrollPosition = position;
		mScrollOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mScrollPosition = position;
		mScrollOffset = 0;
		updateTabs();
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mScrollPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mScrollPosition + 1);
		if (next != null) {
			left += (next.getLeft() - left) * mScrollOffset;
			right += (next.getRight() - right) * mScrollOffset;
		}
		canvas.drawRect(left, getHeight() - 2 * mDensity, right, getHeight(), mIndicatorPaint);
	}
}
