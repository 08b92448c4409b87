package cn.solvodor.glasssync.services.mid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.solvodor.glasssync.services.SyncModule;

/**
 * A provider that only starts a sync module: declaring it in the manifest creates the module when
 * the app starts. It serves no data.
 */
public abstract class MidSrcContentProvider extends ContentProvider {

	public abstract SyncModule getSyncModule();

	@Override
	public boolean onCreate() {
		getSyncModule();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
