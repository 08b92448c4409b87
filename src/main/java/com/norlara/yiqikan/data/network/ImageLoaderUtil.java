package com.norlara.yiqikan.data.network;

import android.graphics.Bitmap;

import com.norlara.yiqikan.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The image loader the views share (App sets it up when the app starts) and its display options.
 */
public class ImageLoaderUtil {

	public static ImageLoader mImageLoader = ImageLoader.getInstance();

	/** Pictures of posts and avatars: cached in memory and on disk; none (no photo yet): default_pic. */
	public static DisplayImageOptions mPosterDisplayOption = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.default_pic)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/** Pictures from the glasses: kept on disk, where the album then finds the file. */
	public static DisplayImageOptions mGlassPosterDisplayOption = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
