package com.norlara.yiqikan.glass.net.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records database: one helper for the app, with table filedown (one row per range
 * of a file being downloaded, keyed by downurl and downid).
 */
public class GlassDBOpenHelper extends SQLiteOpenHelper {
	private static GlassDBOpenHelper instance;

	private GlassDBOpenHelper(Context context) {
		super(context, "glassdown.db", null, 1);
	}

	public static synchronized GlassDBOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GlassDBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE filedown (downurl TEXT, downid INTEGER, begin INTEGER, end INTEGER,"
				+ " finished INTEGER, total INTEGER, progress INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
