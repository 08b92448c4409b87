package cn.solvodor.glasssync.services;

import android.content.Context;

import cn.solvodor.glasssync.DefaultSyncManager;

/**
 * A named end of the sync link: it registers with DefaultSyncManager under its name, sends
 * SyncData to the module of the same name on the glasses and gets theirs in onRetrive, on the
 * main thread.
 */
public abstract class SyncModule {
	private final String mName;

	public SyncModule(String name, Context context) {
		mName = name;
		DefaultSyncManager.getDefault().register(this, context);
		onCreate();
	}

	public String getName() {
		return mName;
	}

	protected abstract void onCreate();

	protected void onRetrive(SyncData data) {
	}

	protected void onConnectionStateChanged(boolean connect) {
	}

	/** Called by DefaultSyncManager on the main thread. */
	public final void retrive(SyncData data) {
		onRetrive(data);
	}

	/** Called by DefaultSyncManager on the main thread when the link goes up or down. */
	public final void connectionStateChanged(boolean connect) {
		onConnectionStateChanged(connect);
	}

	public boolean isConnected() throws SyncException {
		return DefaultSyncManager.isConnect();
	}

	/** Queues the data for the glasses; throws when the link is down. */
	public boolean send(SyncData data) throws SyncException {
		return DefaultSyncManager.getDefault().send(mName, data);
	}
}
