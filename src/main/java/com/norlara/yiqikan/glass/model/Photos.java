/*
 * Wraps one list of PhotoData, stored and returned as the same reference, null until set.
 */
package com.norlara.yiqikan.glass.model;

import java.util.ArrayList;

public class Photos {
	private ArrayList<PhotoData> photoDatas;

	public ArrayList<PhotoData> getPhotoDatas() {
		return photoDatas;
	}

	public void setPhotoDatas(ArrayList<PhotoData> photoDatas) {
		this.photoDatas = photoDatas;
	}
	
}
