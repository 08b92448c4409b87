/*
 * Wraps one list of VideoData, stored and returned as the same reference, null until set.
 */
package com.norlara.yiqikan.glass.model;

import java.util.ArrayList;

public class Videos {
	private ArrayList< VideoData > videoDatas;

	public ArrayList<VideoData> getVideoDatas() {
		return videoDatas;
	}

	public void setVideoDatas(ArrayList<VideoData> videoDatas) {
		this.videoDatas = videoDatas;
	}
	
}
