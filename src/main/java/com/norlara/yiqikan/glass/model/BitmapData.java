/*
 * Plain holder for one media item: a picture name, a video name, a file type, a decoded Bitmap and
 * two flags, isShow and isSelect, each with a getter and a setter. Setters store values as given,
 * with no checks or copying.
 */
package com.norlara.yiqikan.glass.model;

import android.graphics.Bitmap;

public class BitmapData { 

	private String fileType;
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	private String picName;
	/** A video's own name, e.g. "clip.3gp", where picName is its thumbnail's, "clip.jpg". */
	private String videoName;
	private Bitmap picBitmap;
	private boolean isShow;
	private boolean isSelect;
	
	public Bitmap getPicBitmap() {
		return picBitmap;
	}

	public void setPicBitmap(Bitmap picBitmap) {
		this.picBitmap = picBitmap;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getPicName() {
		return picName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoName() {
		return videoName;
	}

	@Override
	public String toString() {
		return "BitmapData{" +
				"picName='" + picName + '\'' +
				", picBitmap=" + picBitmap +
				", isShow=" + isShow +
				", isSelect=" + isSelect +
				'}';
	}
}
