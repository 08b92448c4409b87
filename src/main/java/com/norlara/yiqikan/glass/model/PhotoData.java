package com.norlara.yiqikan.glass.model;

/**
 * One photo in the glasses' listing: its file name under /data/GlassData/photos/.
 */
public class PhotoData {
	private String name;

	public PhotoData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
