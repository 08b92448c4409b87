package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlara.yiqikan.R;

/**
 * A list with a picture header at position 0 that grows while the list is pulled down at its top
 * and springs back on release, when the EndScralingCallback is told. A ViewScroller follows the
 * header: scrollTo(0, y, flag) with y the (negative) growth since the last call, and y 0 when the
 * header is back.
 */
public class PullToZoomListView extends ListView {

	public interface ViewScroller {
		void scrollTo(int x, int y, int flag);
	}

	public interface EndScralingCallback {
		void callBack();
	}

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	private int mHeaderHeight;
	private int mFlag;
	private ViewScroller mViewScroller;
	private EndScralingCallback mEndScralingCallback;
	private float mLastY;
	private boolean mZooming;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.myview_list_hand_h);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.addView(mHeaderImage, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addHeaderView(mHeaderContainer);
	}

	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	public void setHeaderHeight(int headerHeight) {
		mHeaderHeight = headerHeight;
		setZoomHeight(headerHeight);
	}

	public void setFLAG(int flag) {
		mFlag = flag;
	}

	public void setViewScroller(ViewScroller viewScroller) {
		mViewScroller = viewScroller;
	}

	public void setEndScralingCallback(EndScralingCallback endScralingCallback) {
		mEndScralingCallback = endScralingCallback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			mLastY = event.getY();
			int height = mHeaderContainer.getLayoutParams().height;
			boolean atTop = getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0;
			if (atTop && (dy > 0 || height > mHeaderHeight)) {
				mZooming = true;
				setZoomHeight(Math.max(mHeaderHeight, height + (int) (dy / 2)));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mZooming) {
				mZooming = false;
				setZoomHeight(mHeaderHeight);
				if (mViewScroller != null) {
					mViewScroller.scrollTo(0, 0, mFlag);
				}
				if (mEndScralingCallback != null) {
					mEndScralingCallback.callBack();
				}
				// The list saw no move of this gesture: it must not take it as a tap.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void setZoomHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();
		int grown = height - params.height;
		params.height = height;
		mHeaderContainer.setLayoutParams(params);
		if (mZooming && grown != 0 && mViewScroller != null) {
			mViewScroller.scrollTo(0, -grown, mFlag);
		}
	}
}
