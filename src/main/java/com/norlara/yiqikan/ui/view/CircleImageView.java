package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.utils.StringUtil;

/**
 * A round image (avatars) that loads its picture from the server.
 */
public class CircleImageView extends ImageView {

	/** Cached; the default picture when the user has no avatar. */
	private static final DisplayImageOptions OPTION = new DisplayImageOptions.Builder()
			.cloneFrom(ImageLoaderUtil.mPosterDisplayOption)
			.showImageForEmptyUri(R.mipmap.default_pic).showImageOnFail(R.mipmap.default_pic).build();

	/** Not cached: the user's own avatar keeps its URL when it is changed. */
	private static final DisplayImageOptions FRESH_OPTION = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false)
			.showImageForEmptyUri(R.mipmap.default_pic).showImageOnFail(R.mipmap.default_pic).build();

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads a picture; a path without a scheme is on the app's server. */
	public void setPicURL(String url) {
		ImageLoaderUtil.mImageLoader.displayImage(StringUtil.getUrl(url, ServerDataManager.serverUrlPrefix), this, OPTION);
	}

	/** Loads a picture again from the server, past the caches. */
	public void setPicURL2(String url) {
		ImageLoaderUtil.mImageLoader.displayImage(StringUtil.getUrl(url, ServerDataManager.serverUrlPrefix), this, FRESH_OPTION);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
