/*
 * Supplies storage locations and small helpers for the network code. The static GLASS_* paths
 * point into the external storage's DCIM/Camera tree and are computed when the class loads. The
 * get*CacheDir methods instead build paths under GlassUtils' disk cache directory on each call. A
 * lazily created singleton keeps the disk cache path and the context from its first getInstance
 * call.
 */
package com.norlara.yiqikan.glass.net.nettyserverclient;

import android.content.Context;
import android.os.Environment;

import com.norlara.yiqikan.glass.utils.GlassUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NettyUtils {
	private static String TAG = "css_Utils";
	
	public String storagePath;
	public String videoDirectory;

	public static NettyUtils mInstance = null;
	private String fileType1;
	private String fileName1;
	private Context mContext;
	
	 public static String GLASS_SMALL_PICTURE = Environment
	            .getExternalStorageDirectory().getPath() + "/DCIM/Camera/thumb/picture/";
	 public static String GLASS_LARAGE_PICTURE = Environment
	            .getExternalStorageDirectory().getPath() + "/DCIM/Camera/Image/";
	 public static String GLASS_VIDEO = Environment
	            .getExternalStorageDirectory().getPath() + "/DCIM/Camera/video/";
	 public static String GLASS_SMALL_VIDEO = Environment
	            .getExternalStorageDirectory().getPath() + "/DCIM/Camera/thumb/video/";
	 
	 
	 /**
	  * Appends a fixed subpath to the cache directory; the result ends with a slash, so a file
	  * name can be concatenated directly.
	  */
	 public static String getSmallPicCacheDir(Context context){
		 String smallPicCacheDir= null;
		 smallPicCacheDir = GlassUtils
	                .getDiskCacheDir(context) + "/DCIM/glass/thumb/picture/";
	        return smallPicCacheDir;
	    }
	 
	 public static String getLaragePicCacheDir(Context context){
		 String laragePicCacheDir= null;
		 laragePicCacheDir = GlassUtils
	                .getDiskCacheDir(context) + "/DCIM/glass/Image/";
	        return laragePicCacheDir;
	    }
	 
	 public static String getSmallvideoCacheDir(Context context){
		 String smallvideoCacheDir= null;
		 smallvideoCacheDir = GlassUtils
	                .getDiskCacheDir(context) + "/DCIM/glass/thumb/video/";
	        return smallvideoCacheDir;
	    }
	 
	 public static String getLaragevideoCacheDir(Context context){
		 String laragevideoCacheDir= null;
		 laragevideoCacheDir = GlassUtils
	                .getDiskCacheDir(context) + "/DCIM/glass/video/";
	        return laragevideoCacheDir;
	    }
	
	private NettyUtils(Context context) {
		storagePath = GlassUtils.getDiskCacheDir(context);
		videoDirectory = "video";
		mContext = context;
	}

	/**
	 * Creation is synchronized on the class so that concurrent first calls produce one instance;
	 * the context passed in later calls is ignored.
	 */
	public static NettyUtils getInstance(Context context) {
		synchronized (NettyUtils.class) {
			if (mInstance == null) {
				mInstance = new NettyUtils(context);
			}
		}
		return mInstance;
	}


	public String getSeparator() {
		return System.getProperty("line.separator");
	}

	/**
	 * Formats the current time as month-day hour:minute, without a year, in the default time zone.
	 * A new SimpleDateFormat per call avoids sharing that non-thread-safe class.
	 */
	public static String getDate() {
		final String date = "MM-dd HH:mm";
		String str = null;
		SimpleDateFormat formatter = new SimpleDateFormat(date);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		str = formatter.format(curDate);
		return str;
	}
}
