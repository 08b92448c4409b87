/*
 * Static wrappers that pass byte buffers with explicit lengths, and a target Bitmap, straight to
 * native methods in the ffmpeg library.
 */
package cn.solvodor.glasssync.screen.screenshare;

import android.graphics.Bitmap;

public class ScreenControlAPI {

	private ScreenControlAPI() {}

	private static final String TAG = "ScreenControlAPI";
	private static final Boolean DEBUG = false;
	
	
	static {
		
		// Runs once when the class first loads; calling the native methods below without it throws
		// UnsatisfiedLinkError.
		System.loadLibrary("ffmpeg");

	}
	public static boolean DecodeInit(byte[] data, int len){
		return nativeDecodeInit(data,len);
	}
	public static boolean ShowFrameBitmap(Bitmap bitmap,byte[] data,int len,boolean isNeedSwitch){
		return nativeShowFrameBitmap(bitmap,data,len,isNeedSwitch);
	}
	static native boolean nativeDecodeInit(byte[] data, int len);

	static native boolean nativeShowFrameBitmap(Bitmap bitmap,byte[] data, int len,boolean isNeedSwitch);

}
