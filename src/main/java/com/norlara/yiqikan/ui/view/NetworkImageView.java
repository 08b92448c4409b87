package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.utils.StringUtil;

/**
 * A picture of a post, loaded from the server. It always ends as a bitmap (the default picture
 * when there is none), which the share code takes from it.
 */
public class NetworkImageView extends ImageView {

	private static final DisplayImageOptions OPTION = new DisplayImageOptions.Builder()
			.cloneFrom(ImageLoaderUtil.mPosterDisplayOption)
			.showImageForEmptyUri(R.mipmap.default_pic)
			.showImageOnFail(R.mipmap.default_pic)
			.build();

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads a picture; a path without a scheme is on the app's server. */
	public void setPicURL(String url) {
		ImageLoaderUtil.mImageLoader.displayImage(StringUtil.getUrl(url, ServerDataManager.serverUrlPrefix), this, OPTION);
	}
}
