package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button that asks for an SMS code: after a request it counts down and cannot be pressed
 * again until the countdown ends.
 */
public class TimeButton extends Button {

	private static final int COUNTDOWN_SECONDS = 60;

	private final Handler mHandler = new Handler();
	private CharSequence mText;
	private int mLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mLeft <= 0) {
				setText(mText);
				setEnabled(true);
				return;
			}
			setText(mLeft + "秒后重新获取");
			mLeft--;
			mHandler.postDelayed(this, 1000);
		}
	};

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Remembers the button's own text, shown again when a countdown ends. */
	public void onCreate() {
		mText = getText();
	}

	/** Starts the countdown. */
	public void onClick() {
		setEnabled(false);
		mLeft = COUNTDOWN_SECONDS;
		mHandler.removeCallbacks(mTick);
		mTick.run();
	}

	public void onDestroy() {
		mHandler.removeCallbacks(mTick);
	}
}
