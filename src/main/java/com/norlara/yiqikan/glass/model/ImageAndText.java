package com.norlara.yiqikan.glass.model;

/**
 * One picture of a pager or grid: its file name on the glasses (kept as the "image URL") and two
 * UI flags, shown and selected, both false until set.
 */
public class ImageAndText {
	private String imageUrl;
	private boolean isShow;
	private boolean isSelect;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
