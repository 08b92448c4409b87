package com.norlara.yiqikan.ui.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlara.yiqikan.utils.CommonUtils;

import java.io.IOException;

/**
 * The video of a post: a VideoView with a play/pause button at its lower left. The activity's
 * screen stays on while the video plays.
 */
public class FullscreenVideoLayout extends FrameLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	private VideoView mVideoView;
	private TextView mPlayButton;
	private Activity mActivity;
	private boolean mShouldAutoplay;
	private boolean mPlaying;

	public FullscreenVideoLayout(Context context) {
		this(context, null);
	}

	public FullscreenVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoView = new VideoView(context);
		mVideoView.setOnCompletionListener(this);
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mPlayButton = new TextView(context);
		mPlayButton.setText("播放");
		mPlayButton.setTextColor(0xFFFFFFFF);
		mPlayButton.setBackgroundColor(0x80000000);
		int padding = CommonUtils.dip2px(context, 8);
		mPlayButton.setPadding(padding * 2, padding, padding * 2, padding);
		mPlayButton.setOnClickListener(this);
		addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setShouldAutoplay(boolean shouldAutoplay) {
		mShouldAutoplay = shouldAutoplay;
	}

	/**
	 * Opens the video, and plays it when autoplay is set. (VideoView reports a video it cannot
	 * play to its error listener; the IOException is the form the callers catch.)
	 */
	public void setVideoURI(Uri uri) throws IOException {
		mVideoView.setVideoURI(uri);
		if (mShouldAutoplay) {
			setPlaying(true);
		}
	}

	@Override
	public void onClick(View v) {
		setPlaying(!mPlaying);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setPlaying(false);
	}

	private void setPlaying(boolean playing) {
		mPlaying = playing;
		if (playing) {
			mVideoView.start();
		} else {
			mVideoView.pause();
		}
		mPlayButton.setText(playing ? "暂停" : "播放");
		if (mActivity != null) {
			if (playing) {
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
