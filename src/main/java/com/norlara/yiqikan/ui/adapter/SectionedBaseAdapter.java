package com.norlara.yiqikan.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list in sections: each section is its header row followed by its items. Subclasses give the
 * sections; the list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += 1 + getCountForSection(i);
		}
		return count;
	}

	/**
	 * The section a list position falls in.
	 */
	public int getSectionForPosition(int position) {
		int section = 0;
		for (int start = 0; section < getSectionCount(); section++) {
			start += 1 + getCountForSection(section);
			if (position < start) {
				break;
			}
		}
		return section;
	}

	/**
	 * The item's index inside its section; -1 for a section header.
	 */
	public int getPositionInSectionForPosition(int position) {
		int section = getSectionForPosition(position);
		int first = 0;
		for (int i = 0; i < section; i++) {
			first += 1 + getCountForSection(i);
		}
		return position - first - 1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		return isSectionHeader(position) ? null
				: getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return isSectionHeader(position) ? 0
				: getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}
}
