/*
 * Grid adapter that shows photo thumbnails in square cells sized for four columns. Each thumbnail
 * comes either from the local thumbnail directory or over http from the glasses at Constants.ip.
 * Once an http thumbnail has loaded, a background executor moves it out of the image loader's disk
 * cache into the local thumbnail directory. In selection mode (an item's isShow flag), a tap
 * toggles the item's isSelect flag, its dimmed look and its name in the static mSelectedImage
 * list, which all instances share and getSelectNameList returns.
 */
package com.norlara.yiqikan.glass.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.glass.model.BitmapData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.utils.GlassDensityUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 眼镜相册Fragement加载缩略图的Adapter
 */
public class GlassPhotoFragmentAdapter extends BaseAdapter {

	private String TAG = "css_ImageGridFragmentAdapter";
	boolean isDeBug = true;
	private FragmentActivity mContext;

	/** 保存相册选中图片名的集合 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	/** 相册集合，保存所有图片的信息 */
	private List<BitmapData> mBitmapList = new ArrayList<BitmapData>();
	int screenWidth = 0;
    private LayoutInflater mInflator;
	/** 大图缓存路径 */
	String picCacheDir;
	private String smallPicCacheDir;
	/**
	 * Side length in pixels of each square grid cell, computed once in the constructor.
	 */
	int width;

	/**
	 * Runs the thumbnail moves off the UI thread; it is either created here or supplied by the
	 * caller.
	 */
	private ExecutorService mExecutorService;

	ImageLoader loader;

	/**
	 * Without a caller's pool, the thumbnails loaded over http are moved on a pool of its own,
	 * whose threads end when idle.
	 */
	public GlassPhotoFragmentAdapter(FragmentActivity context,
			List<BitmapData> bitmapList) {
		mContext = context;
		mBitmapList = bitmapList;
		mExecutorService = Executors.newCachedThreadPool();

		picCacheDir = NettyUtils.getLaragePicCacheDir(mContext);
		smallPicCacheDir = NettyUtils.getSmallPicCacheDir(mContext);
		mInflator = LayoutInflater.from(mContext);
		loader = ImageLoader.getInstance();

		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		// Takes five gaps of dip2px(mContext, 2) from the screen width and splits the rest four
		// ways. For example, with a 1080 px screen and a result of 6, the side is (1080 - 30) / 4
		// = 262.
		width = (screenWidth - GlassDensityUtils
				.dip2px(mContext, 2) * 5) / 4;

	}

	/**
	 * Uses the caller's executor rather than creating one, and sizes the cells the same way as the
	 * other constructor.
	 */
	public GlassPhotoFragmentAdapter(FragmentActivity context,
			ExecutorService executorService, List<BitmapData> bitmapList) {
		mContext = context;
		mBitmapList = bitmapList;
		mExecutorService = executorService;

		smallPicCacheDir = NettyUtils.getSmallPicCacheDir(mContext);
		picCacheDir = NettyUtils.getLaragePicCacheDir(mContext);
		mInflator = LayoutInflater.from(mContext);
		loader = ImageLoader.getInstance();

		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		width = (screenWidth - GlassDensityUtils
				.dip2px(mContext, 2) * 5) / 4;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so the caller's later changes
	 * appear on the next redraw.
	 */
	public void setBitmapList(List<BitmapData> bitmapList) {
		mBitmapList = bitmapList;
		notifyDataSetChanged();
	}

	/**
	 * A null list counts as empty, so the grid shows no cells.
	 */
	public int getCount() {
		return mBitmapList != null ? mBitmapList.size() : 0;
	}

	/**
	 * Does the same as setBitmapList but logs the size first, so the list passed in must not be
	 * null.
	 */
	public void notifyDataSetChanged(List<BitmapData> bitmapList) {
		logcat(TAG, "刷新眼镜相册111==" + bitmapList.size());
		mBitmapList = bitmapList;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mBitmapList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<BitmapData> getList() {
		return mBitmapList;
	}

	/**
	 * Returns the static list itself, which holds the names of every item selected through any
	 * instance of this adapter.
	 */
	public ArrayList<String> getSelectNameList() {
		return mSelectedImage;
	}

	/**
	 * Binds one cell: it builds the thumbnail URL from the item's file type, starts the image
	 * load, then sets the checkbox, dimming and click handling from the item's isShow and isSelect
	 * flags.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_glass_griditem2, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.texts);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.checkBox);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.images);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.videoIcon = (ImageView) convertView
					.findViewById(R.id.videoIcon);

			holder.videoIcon.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
			// Cells get their square size only when inflated; recycled views keep the size they
			// were given then.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(param);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		logcat(TAG, "当前加载的position==" + position);
		BitmapData bitmapData = mBitmapList.get(position);

		String picName = bitmapData.getPicName();
		String imageUrl = null;
		String fileType = bitmapData.getFileType();
		// fileType must be non-null; a type other than "Local" or "Glass" leaves imageUrl null.
		if (fileType.equals("Local")) {
			imageUrl = "file://" + smallPicCacheDir + picName;
		} else if (fileType.equals("Glass")) {
			logcat("", "Constants.glassversion===" + Constants.glassversion
					+ "    Constants.glassversioncode==" + Constants.glassversioncode);
			// On these listed glasses versions a thumbnail has the same name as its picture; every
			// other version uses a derived name.
			if (Constants.glassversion.equals("V0.1.0.0")
					| Constants.glassversion.equals("V0.1.0.1")
					| Constants.glassversion.equals("V0.1.0.2")
					| Constants.glassversion.equals("V0.1.0.3") ) {
				imageUrl = "http://" + Constants.ip
						+ "/data/GlassData/.thumbnails/" + picName;
			} else {
				// Cuts a four-character extension and adds a fixed suffix, so "IMG1.jpg" becomes
				// "IMG1_jpg_thumb.jpg".
				String thumnpicName = picName.substring(0, picName.length() - 4)
						+ "_jpg_thumb.jpg";
				imageUrl = "http://" + Constants.ip
						+ "/data/GlassData/.thumbnails/" + thumnpicName;
			}

		}

		logcat(TAG, "当前加载的position==" + position + "   imageUrl==" + imageUrl);

		logcat(TAG, "文件picName===" + picName + "\n position==" + position
				+ "    isShow()==" + bitmapData.isShow() + "     isSelect()=="
				+ bitmapData.isSelect());

        ViewHolder holder1 = holder;
		// Hides any spinner left over from the cell's previous item; onLoadingStarted shows it
		// again while this load runs.
		holder.progressBar.setVisibility(View.INVISIBLE);

		ImageLoaderUtil.mImageLoader.displayImage(imageUrl, holder.imageView,
				ImageLoaderUtil.mGlassPosterDisplayOption,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						holder1.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						holder1.progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(final String imageUri, View arg1,
							Bitmap arg2) {
						holder1.progressBar.setVisibility(View.INVISIBLE);

						final String picName = bitmapData.getPicName();
						if (imageUri.startsWith("file://")) {
							/*
                            不需要做事情
							 */
						} else if (imageUri.startsWith("http://")) {
							// move the downloaded thumbnail from the disk cache into the local thumbnail dir
							mExecutorService.execute(new Runnable() {
								
								@Override
								public void run() {
									Log.d("css_bitmap", "iamgeUrl="+imageUri);
									// Looks up the file the image loader cached for this URL; the
									// move happens only when that file exists.
									File cacheImageFile = ImageLoaderUtil.mImageLoader.getDiskCache().get(imageUri);
									if (cacheImageFile != null && cacheImageFile.exists()) {
										File file = new File(smallPicCacheDir + "/" + picName);
										// Moves the file only when the local thumbnail is missing
										// or empty, so an existing thumbnail is never replaced.
										// renameTo moves rather than copies, so the cache entry
										// goes away.
										if (file == null || (!file.exists())
												|| (file.length() <= 0)) {
											cacheImageFile.renameTo(file); 
										}
									}
								}
							});
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String arg0, View arg1,
							int arg2, int arg3) {
					}

				});

		// 获取CheckBox显示与否的状态，用于获取CheckBox是否选中显示不同图片
		// The checkbox and the dimming appear only in selection mode (isShow). Outside it both are
		// cleared so that recycled cells don't keep them.
		boolean isSelect = bitmapData.isSelect();
		boolean isshow = bitmapData.isShow();
		if (isshow) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (isSelect) {
				holder.checkBox
						.setImageResource(R.mipmap.ic_checked_pressed2);
				holder.imageView.setColorFilter(Color.parseColor("#77000000"));
			} else {
				holder.checkBox.setImageResource(R.mipmap.ic_checked2);
				holder.imageView.setColorFilter(null);
			}
			// From here on, each redraw in selection mode attaches a new listener that holds this
			// binding's position and picName.
			convertView.setClickable(true);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item's isSelect flag decides which way the toggle goes, not the shared
					// static list, which keeps the names of an ended selection. The flag must
					// change, or the redraw below shows the old state.
					if (mBitmapList.get(position).isSelect()) {
						// Removes the first matching name from the shared list, the reverse of the
						// add in the other branch.
						mSelectedImage.remove(picName);
						holder1.checkBox
								.setImageResource(R.mipmap.ic_checked2);
						holder1.imageView.setColorFilter(null);
						mBitmapList.get(position).setIsSelect(false);
						logcat(TAG, position + "=图片被选中=="
								+ mBitmapList.get(position).getPicName());
						// Redraws the whole grid so that every cell, not only the tapped one,
						// reflects the changed flag.
						notifyDataSetChanged();
						int i = 0;
						for (BitmapData bean : mBitmapList) {
							if (bean.isSelect()) {
								++i;
							}
						}

					} else {
						// Records the name in the shared static list, which getSelectNameList
						// hands to callers.
						mSelectedImage.add(picName);
						holder1.checkBox
								.setImageResource(R.mipmap.ic_checked_pressed2);
						holder1.imageView.setColorFilter(Color
								.parseColor("#77000000"));
						mBitmapList.get(position).setIsSelect(true);
						logcat(TAG, position + "=图片被选中=="
								+ mBitmapList.get(position).getPicName());
						notifyDataSetChanged();
						int i = 0;
						for (BitmapData bean : mBitmapList) {
							if (bean.isSelect()) {
								++i;
							}
						}
					}
				}
			});
		} else {
			// Outside selection mode the cell stops taking clicks, so taps don't change any
			// selection.
			logcat("", "不显示选择框");
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.imageView.setColorFilter(null);
			convertView.setClickable(false);
		}

		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView checkBox;
		ImageView imageView;
		ProgressBar progressBar;
		ImageView videoIcon;
	}

	
	/**
	 * Always logs under this adapter's TAG, whatever tag is passed in, and only while isDeBug is
	 * true.
	 */
	public void logcat(String tag, String content) {

		if (isDeBug)
			LogUtil.d(TAG, content);
	}
	

}
