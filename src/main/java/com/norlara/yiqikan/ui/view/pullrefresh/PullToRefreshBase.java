package com.norlara.yiqikan.ui.view.pullrefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlara.yiqikan.utils.CommonUtils;

/**
 * A scrolling view T between a header and a footer: pulled down at its top it shows the header
 * and asks for a refresh, pulled up at its end (when pull load is enabled) it shows the footer
 * and asks for more. The layout stays open until onPullDownRefreshComplete or
 * onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToLoadMore(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled;
	private int mPull = PULL_NONE;
	private float mLastY;
	private int mTouchSlop;
	private ObjectAnimator mAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int size = CommonUtils.dip2px(context, 60);
		mHeaderLayout = new LoadingLayout(context, size, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, size, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, LayoutParams.MATCH_PARENT, size);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, 0);
		addView(mFooterLayout, LayoutParams.MATCH_PARENT, size);
		// The header and footer sit outside the view's bounds until a pull scrolls them in.
		setPadding(0, -size, 0, -size);
	}

	/** The scrolling view this layout holds. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void onPullDownRefreshComplete() {
		if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			mFooterLayout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}

	/** Whether the content can scroll no further in the direction (-1 up, 1 down). */
	protected boolean isReadyForPull(int direction) {
		if (mRefreshableView instanceof AbsListView) {
			return !((AbsListView) mRefreshableView).canScrollList(direction);
		}
		return !mRefreshableView.canScrollVertically(direction);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content fills the view; the header and footer hang outside it.
		mRefreshableView.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
			mPull = PULL_NONE;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			startPull(event.getY());
		}
		return mPull != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull != PULL_NONE) {
				pullBy(event.getY() - mLastY);
				mLastY = event.getY();
			} else {
				startPull(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return false;
	}

	/** Starts a pull once the finger has moved far enough towards an end the content is at. */
	private void startPull(float y) {
		float dy = y - mLastY;
		if (mPull == PULL_NONE && Math.abs(dy) > mTouchSlop && !isRefreshing()) {
			if (dy > 0 && isReadyForPull(-1)) {
				mPull = PULL_DOWN;
			} else if (dy < 0 && mPullLoadEnabled && isReadyForPull(1)) {
				mPull = PULL_UP;
			}
			mLastY = y;
		}
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
				|| mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** Moves the header (or footer) by half the finger's way. */
	private void pullBy(float dy) {
		LoadingLayout layout = mPull == PULL_DOWN ? mHeaderLayout : mFooterLayout;
		int scrollY = getScrollY() - (int) (dy / 2);
		scrollY = mPull == PULL_DOWN ? Math.min(scrollY, 0) : Math.max(scrollY, 0);
		scrollTo(0, scrollY);
		float scale = Math.abs(scrollY) / (float) layout.getContentSize();
		layout.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
		layout.onPull(scale);
	}

	private void release() {
		if (mPull == PULL_NONE) {
			return;
		}
		boolean down = mPull == PULL_DOWN;
		LoadingLayout layout = down ? mHeaderLayout : mFooterLayout;
		mPull = PULL_NONE;
		if (layout.getState() != ILoadingLayout.State.RELEASE_TO_REFRESH) {
			layout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
			return;
		}
		layout.setState(ILoadingLayout.State.REFRESHING);
		smoothScrollTo(down ? -layout.getContentSize() : layout.getContentSize());
		if (mRefreshListener != null) {
			if (down) {
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mRefreshListener.onPullUpToLoadMore(this);
			}
		}
	}

	private void smoothScrollTo(int y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(200);
		mAnimator.start();
	}

	/**
	 * The header or footer: one line telling what a pull does now.
	 */
	private static class LoadingLayout extends TextView implements ILoadingLayout {
		private final int mSize;
		private final String[] mLabels;
		private State mState;

		LoadingLayout(Context context, int size, String pullLabel, String releaseLabel, String refreshingLabel) {
			super(context);
			mSize = size;
			mLabels = new String[] { pullLabel, releaseLabel, refreshingLabel };
			setGravity(Gravity.CENTER);
			setTextColor(0xFF888888);
			setState(State.RESET);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void setState(State state) {
			mState = state;
			setText(state == State.RELEASE_TO_REFRESH ? mLabels[1] : state == State.REFRESHING ? mLabels[2] : mLabels[0]);
		}

		@Override
		public int getContentSize() {
			return mSize;
		}

		@Override
		public void onPull(float scaleOfLayout) {
			setAlpha(Math.min(1f, scaleOfLayout));
		}
	}
}
