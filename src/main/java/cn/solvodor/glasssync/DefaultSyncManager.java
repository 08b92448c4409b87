package cn.solvodor.glasssync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The sync link to the glasses: one Bluetooth RFCOMM socket carrying frames of (module name UTF,
 * SyncData), read and written on worker threads; each incoming SyncData goes to the module of
 * that name on the main thread. The glasses it connects to become the locked address, kept in the
 * preferences. The screens learn the state from broadcasts: STATE_CHANGE with extra_state 12 when
 * connected and 10 when the link is lost, DISCONNECTED when it is lost or disconnect() is called,
 * and error_not_connect with the result of each connect attempt (connect=false when it failed).
 */
public class DefaultSyncManager extends Handler {
	private static final String TAG = "DefaultSyncManager";
	/** The service record the glasses listen on. */
	public static final UUID SYNC_UUID = UUID.fromString("4a9d7c31-5e2b-4f60-8c1d-93b7e05f2a6c");
	public static final String ACTION_STATE_CHANGE = "receiver.action.STATE_CHANGE";
	public static final String ACTION_DISCONNECTED = "receiver.action.DISCONNECTED";
	public static final String ACTION_NOT_CONNECT = "error_not_connect";
	public static final String EXTRA_STATE = "extra_state";
	/** extra_state values; sendEmptyMessage(STATE_CONNECTED) repeats the broadcast while connected. */
	public static final int STATE_CONNECTED = BluetoothAdapter.STATE_ON;
	public static final int STATE_DISCONNECTED = BluetoothAdapter.STATE_OFF;
	private static final int MSG_CONNECTED = 1;
	private static final int MSG_FAILED = 2;
	private static final int MSG_DOWN = 3;
	private static final int MSG_RETRIVE = 4;
	private static final String PREFS = "glass_sync";
	private static final String KEY_LOCKED = "locked_address";

	private static DefaultSyncManager sInstance;
	private Context mContext;
	private final Map<String, SyncModule> mModules = new HashMap<String, SyncModule>();
	private volatile Link mLink;
	private volatile String mLockedAddress;

	private DefaultSyncManager() {
		super(Looper.getMainLooper());
	}

	public static synchronized DefaultSyncManager getDefault() {
		if (sInstance == null) {
			sInstance = new DefaultSyncManager();
		}
		return sInstance;
	}

	public static boolean isConnect() {
		Link link = sInstance == null ? null : sInstance.mLink;
		return link != null && link.connected && !link.closed;
	}

	/** Called by each SyncModule when it is made; the first one brings the application context. */
	public synchronized void register(SyncModule module, Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		mModules.put(module.getName(), module);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The address of the bound glasses, "" when none. */
	public String getLockedAddress() {
		if (mLockedAddress == null) {
			mLockedAddress = prefs().getString(KEY_LOCKED, "");
		}
		return mLockedAddress;
	}

	public void setLockedAddress(String address) {
		setLockedAddress(address, true);
	}

	/** save: keep it in the preferences too, else only while the app runs. */
	public void setLockedAddress(String address, boolean save) {
		mLockedAddress = address;
		if (save) {
			prefs().edit().putString(KEY_LOCKED, address).commit();
		}
	}

	/** Connects to the glasses at this address on a worker thread, unless already linked to them. */
	public synchronized void connect(String address) {
		Link link = mLink;
		if (link != null && link.address.equals(address) && !link.closed) {
			return;
		}
		if (link != null) {
			disconnect();
		}
		mLink = new Link(address);
		mLink.start();
	}

	public synchronized void disconnect() {
		Link link = mLink;
		mLink = null;
		if (link != null) {
			link.close();
		}
		obtainMessage(MSG_DOWN, 0, 0, link).sendToTarget();
	}

	/** Queues a frame for the module of this name on the glasses. */
	public boolean send(String module, SyncData data) throws SyncException {
		Link link = mLink;
		if (link == null || !link.connected || link.closed) {
			throw new SyncException("not connected to the glasses");
		}
		link.queue.add(Pair.create(module, data));
		return true;
	}

	private void broadcast(Intent intent) {
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	private void broadcastState(int state) {
		broadcast(new Intent(ACTION_STATE_CHANGE).putExtra(EXTRA_STATE, state));
	}

	private void notifyModules(boolean connected) {
		for (SyncModule module : mModules.values().toArray(new SyncModule[0])) {
			module.connectionStateChanged(connected);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Link link = msg.obj instanceof Link ? (Link) msg.obj : null;
		switch (msg.what) {
			case STATE_CONNECTED:
				if (isConnect()) {
					broadcastState(STATE_CONNECTED);
				}
				break;
			case MSG_CONNECTED:
				if (link == mLink) {
					setLockedAddress(link.address);
					notifyModules(true);
					broadcast(new Intent(ACTION_NOT_CONNECT).putExtra("connect", true));
					broadcastState(STATE_CONNECTED);
				}
				break;
			case MSG_FAILED:
				if (link == mLink) {
					mLink = null;
					broadcast(new Intent(ACTION_NOT_CONNECT).putExtra("connect", false));
				}
				break;
			case MSG_DOWN:
				// arg1 1: the link was lost (it must still be the current one); 0: disconnect().
				if (msg.arg1 == 1) {
					if (link != mLink) {
						break;
					}
					mLink = null;
				}
				if (link != null && link.connected) {
					notifyModules(false);
				}
				if (msg.arg1 == 1) {
					broadcastState(STATE_DISCONNECTED);
				}
				broadcast(new Intent(ACTION_DISCONNECTED));
				break;
			case MSG_RETRIVE:
				Pair<String, SyncData> frame = (Pair<String, SyncData>) msg.obj;
				SyncModule module = mModules.get(frame.first);
				if (module != null) {
					module.retrive(frame.second);
				} else {
					Log.w(TAG, "no module " + frame.first);
				}
				break;
		}
	}

	/** One connection: this thread connects and then reads; a second thread writes the queue. */
	private class Link extends Thread {
		final String address;
		final BlockingQueue<Pair<String, SyncData>> queue = new LinkedBlockingQueue<Pair<String, SyncData>>();
		volatile boolean connected;
		volatile boolean closed;
		private BluetoothSocket socket;
		private Thread writer;

		Link(String address) {
			super("sync-link");
			this.address = address;
		}

		@Override
		public void run() {
			try {
				BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
						.createRfcommSocketToServiceRecord(SYNC_UUID);
				synchronized (this) {
					if (closed) {
						s.close();
						return;
					}
					socket = s;
				}
				socket.connect();
			} catch (Exception e) {
				Log.w(TAG, "connect " + address + " failed: " + e);
				close();
				obtainMessage(MSG_FAILED, this).sendToTarget();
				return;
			}
			connected = true;
			writer = new Thread("sync-writer") {
				@Override
				public void run() {
					write();
				}
			};
			writer.start();
			obtainMessage(MSG_CONNECTED, this).sendToTarget();
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (!closed) {
					String module = in.readUTF();
					obtainMessage(MSG_RETRIVE, Pair.create(module, SyncData.read(in))).sendToTarget();
				}
			} catch (IOException e) {
				Log.i(TAG, "link to " + address + " ended: " + e);
			}
			close();
			obtainMessage(MSG_DOWN, 1, 0, this).sendToTarget();
		}

		private void write() {
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				while (!closed) {
					Pair<String, SyncData> frame = queue.take();
					out.writeUTF(frame.first);
					frame.second.write(out);
					out.flush();
					SyncData.Config config = frame.second.getConfig();
					if (config != null && config.mmCallback != null && config.mmCallback.getTarget() != null) {
						config.mmCallback.sendToTarget();
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "writer to " + address + " ended: " + e);
				close();
			}
		}

		synchronized void close() {
			if (closed) {
				return;
			}
			closed = true;
			try {
				if (socket != null) {
					socket.getOutputStream().close();
					socket.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "close: " + e);
			}
			interrupt();
			if (writer != null) {
				writer.interrupt();
			}
		}
	}
}
