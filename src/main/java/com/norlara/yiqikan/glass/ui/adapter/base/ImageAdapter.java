/*
 * A ViewPager adapter that shows one zoomable photo for each ImageAndText entry. instantiateItem
 * builds each page. It loads a local file URL when the photo already sits in the large-picture
 * cache directory, and otherwise an HTTP URL on the host in Constants.ip, with a spinner and a
 * percentage label tracking progress. After a network load completes, a task on the supplied
 * executor moves the loader's disk-cache file into the cache directory under the photo's name, so
 * later visits to that page load from disk. Taps on any page flip the shared isshow flag and pass
 * it to the activity.
 */
package com.norlara.yiqikan.glass.ui.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.glass.model.ImageAndText;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.GlassPhotoViewerActivity;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.ui.view.photoview.PhotoView;
import com.norlara.yiqikan.ui.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ImageAdapter extends PagerAdapter {
	private int mChildCount = 0;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Context mContext;
	String picCacheDir;//大图文件缓存目录
	GlassPhotoViewerActivity mActivity;
	ArrayList<ImageAndText> mbitmapTextList =new ArrayList<ImageAndText>();
	
	/**
	 * Shared by every page and starts false, so the first tap on any photo sends true to the
	 * activity and the next sends false.
	 */
	public boolean isshow =false;
	private ExecutorService mExecutorService;
 /**
  * The list is kept by reference, so later changes to it reach getCount only after
  * notifyDataChanged is called. picCacheDir is resolved once here and used for every page.
  */
 public ImageAdapter(Context context,GlassPhotoViewerActivity glassphotoviewerActivity,ExecutorService	threadpool, ArrayList<ImageAndText> bitmapList ) {
	 this.inflater = LayoutInflater.from(context);
	 this.mActivity = glassphotoviewerActivity;
	this.mContext = context;
	this.mbitmapTextList = bitmapList;
	this.mExecutorService = threadpool;
	picCacheDir = NettyUtils.getLaragePicCacheDir(context);
	options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)	
			.displayer(new FadeInBitmapDisplayer(300)).build();
	 
}
 
	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
		 Log.d("css_test","position=="+position+"删除Item");
		 ImageView imageview = (ImageView)((View) object).findViewById(R.id.image);
		 imageview.setImageBitmap(null);
		 releaseImageViewResouce(imageview);
		 // Removes the same layout view that instantiateItem added and returned as the page
		 // object.
		 container.removeView((View) object);
	 }
	 
	  /**
	   * Recycles the bitmap only when the drawable is a BitmapDrawable whose bitmap is not already
	   * recycled. A recycled bitmap can no longer be drawn, so the view must not show it
	   * afterward.
	   */
	  public void releaseImageViewResouce(ImageView imageView) {  
	        if (imageView == null) return;  
	        Drawable drawable = imageView.getDrawable();   //The drawable of ImageView  
	        if (drawable != null && drawable instanceof BitmapDrawable) {   
	            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
	            Bitmap bitmap = bitmapDrawable.getBitmap();  
	            if (bitmap != null && !bitmap.isRecycled()) {   
	                bitmap.recycle();  //回收图片所占的内存  
	            }  
	        }  
	        System.gc();  
	    }
	  
	  
	  
	  /**
	   * Canonical paths resolve ".." and links, so a name like "../x.jpg" lands outside the
	   * directory and returns false. The trailing separator keeps "/data/cache2/a.jpg" from
	   * matching the base "/data/cache", while "/data/cache/a.jpg" matches "/data/cache/". An
	   * IOException counts as outside.
	   */
	  private boolean isInPicCacheDir(File file) {
		  try {
			  String base = new File(picCacheDir + "/").getCanonicalPath();
			  String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			  return file.getCanonicalPath().startsWith(prefix);
		  } catch (IOException e) {
			  return false;
		  }
	  }

	  public List<View> getListView() {
		  return new ArrayList<View>();
	  }
	  /**
	   * Throws IndexOutOfBoundsException for a position outside the current list.
	   */
	  public ImageAndText getPic(int position){
		return	mbitmapTextList.get(position);
		  
	  }
			@Override
			public int getCount() {
				return mbitmapTextList.size();
			}
			
			/**
			 * Swaps in the new list before notifying, so getCount and instantiateItem read the new
			 * entries during the refresh.
			 */
			public void notifyDataChanged(ArrayList<ImageAndText> bitmapTextList) {
				this.mbitmapTextList = bitmapTextList;
				LogUtil.d("css_GlassImageActivity", "css_GlassImageActivity"+"大图路径notifyDataSetChanged===");
				mChildCount = getCount();
				notifyDataSetChanged();
				LogUtil.d("css_GlassImageActivity", "css_GlassImageActivity"+"      大图路径notifyDataSetChanged===2222222222");
			}
			
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the ViewPager destroy and re-create every page on
				// notifyDataSetChanged, so no page keeps showing an entry from the old list.
				return POSITION_NONE; 
			}
			
			
			@Override
			public Object instantiateItem(ViewGroup view, final int position) {
				View imageLayout = inflater.inflate(R.layout.item_pager_photoimage, view, false);
				
				assert imageLayout != null;
				PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
				final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
				final TextView progresstext = (TextView) imageLayout.findViewById(R.id.progresstext);	
				
				// The entry's image URL is used as a bare file name, both under the cache
				// directory and in the remote path.
				final String picName = mbitmapTextList.get(position).getImageUrl();
				File file = new File(picCacheDir+"/"+picName);
				final String iamgeUrl;
				// The local file is used only if it resolves inside the cache directory and
				// already exists. Any other case falls back to the network.
				if(isInPicCacheDir(file) && file.exists()){
					
					iamgeUrl = "file://"+ file.getAbsolutePath();
				
				}else{
					
			 		// Remote photos are fetched from the fixed photos path on the host in
			 		// Constants.ip.
			 		iamgeUrl = "http://"+ Constants.ip + "/"+"data/GlassData/photos/"+picName;
				
				}
				LogUtil.d("css_GlassImageActivity","position=="+position+"iamgeUrl==="+iamgeUrl);
				
				// Load and display image asynchronously
				ImageLoaderUtil.mImageLoader.displayImage(iamgeUrl, imageView,
						ImageLoaderUtil.mGlassPosterDisplayOption, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
								
							}

							@Override
							public void onLoadingComplete(String bitmapPath, View view, Bitmap loadedImage) {
								spinner.setVisibility(View.INVISIBLE);
								progresstext.setVisibility(View.INVISIBLE);
								if(!iamgeUrl.startsWith("file://"))//如果属于file://，说明可能是从本地sd卡读取大图，不需要缓存的操作
								{
									// Only network loads leave a disk-cache file worth moving.
									if(iamgeUrl.startsWith("http://"))
									{
										mExecutorService.execute(new Runnable(){
											@Override
											public void run() {
												Log.d("css_bitmap", "iamgeUrl=" + iamgeUrl);
												// The lookup key is the same URL passed to
												// displayImage, which is how the loader stored the
												// downloaded file. A null result means nothing was
												// cached.
												File cacheImageFile = ImageLoaderUtil.mImageLoader.getDiskCache().get(iamgeUrl);
												if(cacheImageFile==null){
													Log.d("css_bitmap", "picName="+ picName+"缓存文件不存在");
													
												}else{
													if(!cacheImageFile.exists()){
														Log.d("css_bitmap","position=="+position+ "picName="+ picName+"缓存文件不存在");
													}else {
														Log.d("css_bitmap", iamgeUrl+"position=="+position+ "picName=" +picName+"缓存文件路径=="+cacheImageFile.getAbsolutePath()+"大小="+cacheImageFile.length());
														File file = new File(picCacheDir+"/"+picName);
														LogUtil.d("css_bitmap", "position=="+position+ "file=="+file+"file exists()="+file.exists()+" file.length=="+file.length());
														// The target path is checked again here because the
														// rename writes to it.
														if (!isInPicCacheDir(file)) {
															Log.d("css_bitmap", "position=="+position+ "picName="+ picName+"不在缓存目录中");
														} else if (file == null ||!file.exists() || file.length()<=0)// 如果文件不存在或者文件大小为0，则需要重新保存文件
														{
															// Moves the cache file rather than copying it, and
															// only when the target is missing or empty. A
															// non-empty file already in place is left alone.
															cacheImageFile.renameTo(file);//把缓存文件名称转换为大图路径名称
															Log.d("css_bitmap","position=="+position+ "picName="+ picName+"新文件路径=="+file.getAbsolutePath()+"大小="+file.length()+"保存文件成功过");
															Log.d("css_bitmap","position=="+position+ "picName="+ picName+"新文件路径=="+file.getAbsolutePath()+"大小="+file.length());

														}else {
															Log.d("css_bitmap", "position=="+position+ picName+"文件已经存在了，不需要保存了"+file.getAbsolutePath());
													}
												}

											}
											
										
										}});
									
									}
								}
								
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								spinner.setVisibility(View.INVISIBLE);
								progresstext.setVisibility(View.INVISIBLE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {

								progresstext.setVisibility(View.VISIBLE);
								// Converts bytes to a rounded percentage, e.g. 512 of 2048 gives
								// 25, and 2047 of 2048 rounds to 100 and hides the label early.
								int progress = Math.round(100.0f * current / total);
								progresstext.setText(progress+"%");
								if(progress==100){
									progresstext.setVisibility(View.INVISIBLE);
								}
								
							}
						});
		
				
				// Every page registers the same toggle, so taps on different pages alternate one
				// shared state.
				imageView.setOnPhotoTapListener( new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						if(isshow){
							
							isshow =false;
						}else{
							isshow =true;
						}
						mActivity.showView(isshow);

					}
				});
				// Inserting at index 0 puts the new page first in the container's child list. The
				// pager identifies it by the returned object, not by child order.
				view.addView(imageLayout, 0);
			return imageLayout;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page object returned by instantiateItem is the layout view itself, so
				// identity comes down to comparing the two.
				return view.equals(object);
			}

			/**
			 * Nothing is restored, because saveState supplies nothing.
			 */
			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
				
			}

			@Override
			public Parcelable saveState() {
				// Returning null means the adapter saves no state, so pages are rebuilt from the
				// list after a state restore.
				return null;
			}

}
