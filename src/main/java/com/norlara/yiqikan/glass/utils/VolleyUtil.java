package com.norlara.yiqikan.glass.utils;

import android.content.Context;

import com.norlara.yiqikan.glass.model.PhotoData;
import com.norlara.yiqikan.glass.model.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the glasses' file listings (GET http://IP/cgi-bin/listfiles?photos|videos): plain text,
 * one file name per line. Blank lines are skipped and names trimmed; the lists are never null.
 */
public class VolleyUtil {

	public VolleyUtil(Context context) {
	}

	public List<PhotoData> getPhotoDatalist(String response) {
		List<PhotoData> list = new ArrayList<PhotoData>();
		for (String name : names(response)) {
			list.add(new PhotoData(name));
		}
		return list;
	}

	public List<VideoData> getVideoDataList(String response) {
		List<VideoData> list = new ArrayList<VideoData>();
		for (String name : names(response)) {
			list.add(new VideoData(name));
		}
		return list;
	}

	private static List<String> names(String response) {
		List<String> names = new ArrayList<String>();
		if (response != null) {
			for (String line : response.split("\n")) {
				if (line.trim().length() > 0) {
					names.add(line.trim());
				}
			}
		}
		return names;
	}
}
