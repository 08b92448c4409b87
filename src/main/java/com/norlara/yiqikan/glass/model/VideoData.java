package com.norlara.yiqikan.glass.model;

/**
 * One video in the glasses' listing: its file name under /data/GlassData/videos/.
 */
public class VideoData {
	private String name;

	public VideoData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
