package com.norlara.yiqikan.ui.adapter;

import com.norlara.yiqikan.data.db.Area;

import java.util.List;

/**
 * The names of the areas from the start-th to the end-th of a list (counted from 1).
 */
public class StrericWheelAdapter implements WheelAdapter {

	private int start;
	private int end;
	private List<Area> areas;

	public StrericWheelAdapter(int start, int end, List<Area> areas) {
		this.start = start;
		this.end = end;
		this.areas = areas;
	}

	@Override
	public int getItemsCount() {
		return end - start + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return areas.get(start - 1 + index).getName();
	}

	@Override
	public int getMaximumLength() {
		int length = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			length = Math.max(length, getItem(i).length());
		}
		return length;
	}
}
