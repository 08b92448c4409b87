package com.norlara.yiqikan.glass.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlara.yiqikan.glass.ui.activity.BindGlassActivity;

import java.util.List;

/**
 * The Bluetooth devices found by the scan, name over address. Tapping a row asks BindGlassActivity
 * to connect to a bonded device (REQUEST_CONNECT with its address) or to pair with another one
 * (REQUEST_PAIR with the device).
 */
public class ShowBtFoundAdapter extends BaseAdapter {
	private List<BluetoothDevice> mList;
	private LayoutInflater mInflater;
	private Handler mHandler;

	public ShowBtFoundAdapter(List<BluetoothDevice> list, Context context, Handler handler) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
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
		final BluetoothDevice device = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					mHandler.obtainMessage(BindGlassActivity.REQUEST_CONNECT, device.getAddress()).sendToTarget();
				} else {
					mHandler.obtainMessage(BindGlassActivity.REQUEST_PAIR, device).sendToTarget();
				}
			}
		});
		return convertView;
	}
}
