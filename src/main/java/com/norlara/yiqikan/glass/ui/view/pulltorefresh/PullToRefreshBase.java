package com.norlara.yiqikan.glass.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view with a label above it. In mode PULL_FROM_START, pulling the view down from its
 * top by more than 64dp and letting go shows "正在刷新…" and calls onPullDownToRefresh; the label
 * stays until onRefreshComplete. DISABLED and MANUAL_REFRESH_ONLY take no pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeader;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private int mTouchSlop, mPullDistance;
	private float mDownY;
	private boolean mPulling, mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (64 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mTouchSlop, 0, mTouchSlop);
		mHeader.setVisibility(GONE);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first item at the top, where a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode != Mode.PULL_FROM_START || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		boolean far = ev.getY() - mDownY > mPullDistance;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mHeader.setVisibility(VISIBLE);
			mHeader.setText(far ? "松开刷新" : "下拉刷新");
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			if (far && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setText("正在刷新…");
				if (mListener != null) {
					mListener.onPullDownToRefresh(this);
				}
			} else {
				mHeader.setVisibility(GONE);
			}
		}
		return true;
	}
}
