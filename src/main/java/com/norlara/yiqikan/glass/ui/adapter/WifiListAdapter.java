package com.norlara.yiqikan.glass.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrafen.glass.model.WifiData;

import java.util.List;

/**
 * The networks the glasses found: the SSID, and under it whether the glasses are connected to it,
 * have it saved (netId 0 or more) or would need a password for it.
 */
public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WifiData> mList;

	public WifiListAdapter(Context context, List<WifiData> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void notifyDataSetChanged(List<WifiData> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		WifiData data = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(data.SSID);
		String state;
		if (data.status) {
			state = "已连接";
		} else if (data.netId >= 0) {
			state = "已保存";
		} else if (data.capabilities != null && (data.capabilities.contains("WPA") || data.capabilities.contains("WEP"))) {
			state = "加密";
		} else {
			state = "开放";
		}
		((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
		return convertView;
	}
}
