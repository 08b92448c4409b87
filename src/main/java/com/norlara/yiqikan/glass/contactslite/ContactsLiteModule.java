package com.norlara.yiqikan.glass.contactslite;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts sync, module "contactslite": sends the phone's contacts (names and numbers) to the
 * glasses, and whether the glasses should keep them in sync.
 */
public class ContactsLiteModule extends SyncModule {
	private static final String TAG = "ContactsLiteModule";
	public static final int TYPE_CONTACTS = 1;
	public static final int TYPE_SYNC_ENABLE = 2;
	/** what of the message the sync request's handler gets once the contacts are written. */
	public static final int MSG_SYNC_SENT = 100;
	private static ContactsLiteModule sInstance;
	private Context mContext;

	private ContactsLiteModule(Context context) {
		super("contactslite", context);
		mContext = context;
	}

	public static SyncModule getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ContactsLiteModule(context);
		}
		return sInstance;
	}

	@Override
	protected void onCreate() {
	}

	public boolean getConnectionState() {
		return DefaultSyncManager.isConnect();
	}

	/** Reads the contacts (call it off the main thread) and sends them when sync is true. */
	public void sendSyncRequest(boolean sync, Handler handler) {
		if (!sync) {
			return;
		}
		List<String> names = new ArrayList<String>();
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
				numbers.add(cursor.getString(1));
			}
			cursor.close();
		}
		SyncData data = new SyncData();
		data.putInt("type", TYPE_CONTACTS);
		data.putStringArray("names", names.toArray(new String[0]));
		data.putStringArray("numbers", numbers.toArray(new String[0]));
		if (handler != null) {
			SyncData.Config config = new SyncData.Config();
			config.mmCallback = handler.obtainMessage(MSG_SYNC_SENT);
			data.setConfig(config);
		}
		sendData(data);
	}

	public void setSyncEnable(boolean enable) {
		SyncData data = new SyncData();
		data.putInt("type", TYPE_SYNC_ENABLE);
		data.putBoolean("enable", enable);
		sendData(data);
	}

	private void sendData(SyncData data) {
		try {
			send(data);
		} catch (SyncException e) {
			Log.e(TAG, "send failed: " + e);
		}
	}
}
