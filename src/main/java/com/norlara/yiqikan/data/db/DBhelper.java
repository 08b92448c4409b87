package com.norlara.yiqikan.data.db;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Provinces and their cities, read from assets/area.txt: one province a line, its code, its name
 * and then its cities, separated by spaces.
 */
public class DBhelper {
	private static final String TAG = "DBhelper";
	private Context mContext;

	public DBhelper(Context context) {
		mContext = context;
	}

	public ArrayList<Area> getProvince() {
		ArrayList<Area> list = new ArrayList<Area>();
		for (String[] line : readLines()) {
			list.add(new Area(line[0], line[1]));
		}
		return list;
	}

	public ArrayList<Area> getCity(String provinceCode) {
		ArrayList<Area> list = new ArrayList<Area>();
		for (String[] line : readLines()) {
			if (line[0].equals(provinceCode)) {
				for (int i = 2; i < line.length; i++) {
					list.add(new Area(provinceCode, line[i]));
				}
			}
		}
		return list;
	}

	private ArrayList<String[]> readLines() {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("area.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					lines.add(line.trim().split("\\s+"));
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "area.txt", e);
		}
		return lines;
	}
}
