package com.norlara.yiqikan.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.norlara.yiqikan.ui.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the adapter's items in a column, the current one in the middle with the label
 * beside it. Dragged or flung, it settles on an item; the scrolling listeners hear when a scroll
 * starts and when it has settled. A cyclic wheel goes round past its ends.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private String mLabel;
	private boolean mCyclic;
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mItemHeight;
	private float mItemsWidth;
	/** How far the items are drawn below their places, under one item's height. */
	private float mScrollOffset;
	private boolean mScrolling;
	private ValueAnimator mAnimator;
	private GestureDetector mGestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		mItemHeight = (int) (mPaint.getTextSize() * 2);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				scrollBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				settle(velocityY / 4);
				return true;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
		mItemsWidth = 0;
		for (int i = 0; i < count; i++) {
			String item = adapter.getItem(i);
			mItemsWidth = Math.max(mItemsWidth, item == null ? 0 : mPaint.measureText(item));
		}
		mScrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		stopAnimation();
		mScrollOffset = 0;
		mCurrentItem = index;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return true;
		}
		if (!mGestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) && mScrolling && mAnimator == null) {
			settle(0);
		}
		return true;
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items down by dy (up when negative), passing the current item on as they go. */
	private void scrollBy(float dy) {
		int count = mAdapter.getItemsCount();
		mScrollOffset += dy;
		int passed = (int) (mScrollOffset / mItemHeight);
		mScrollOffset -= passed * mItemHeight;
		int item = mCurrentItem - passed;
		if (mCyclic) {
			item = (item % count + count) % count;
		} else {
			if (item <= 0) {
				mScrollOffset = item < 0 ? 0 : Math.min(mScrollOffset, 0);
				item = 0;
			}
			if (item >= count - 1) {
				mScrollOffset = item > count - 1 ? 0 : Math.max(mScrollOffset, 0);
				item = count - 1;
			}
		}
		mCurrentItem = item;
		invalidate();
	}

	/** Runs on by extra pixels to the nearest item, then tells the listeners the scroll ended. */
	private void settle(float extra) {
		stopAnimation();
		float distance = Math.round((mScrollOffset + extra) / mItemHeight) * mItemHeight - mScrollOffset;
		mAnimator = ValueAnimator.ofFloat(0, distance).setDuration(extra == 0 ? 200 : 500);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private float mDone;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				scrollBy(value - mDone);
				mDone = value;
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				mScrollOffset = 0;
				invalidate();
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
		mAnimator.start();
	}

	/** Stops a settling wheel where it is; the touch that stopped it settles it again. */
	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float labelWidth = mLabel == null ? 0 : mPaint.measureText(mLabel) * 2;
		int width = (int) (mItemsWidth + labelWidth + mItemHeight);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		mPaint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			}
			String item = index >= 0 && index < count ? mAdapter.getItem(index) : null;
			if (item != null) {
				mPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
				canvas.drawText(item, centerX, centerY + i * mItemHeight + mScrollOffset + baseline, mPaint);
			}
		}
		if (mLabel != null) {
			mPaint.setColor(0xFF333333);
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(mLabel, centerX + mItemsWidth / 2 + mPaint.getTextSize() / 4, centerY + baseline, mPaint);
		}
	}
}
