package cn.solvodor.glasssync.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The audio link to the glasses (headset and A2DP profiles). The platform hides the profiles'
 * connect/disconnect, so they are called by reflection; where a proxy lacks them the wanted state
 * and the locked address are only remembered. The locked address is kept in the preferences.
 */
public class GlassDetect implements BluetoothProfile.ServiceListener {
	private static final String TAG = "GlassDetect";
	private static final String PREFS = "glass_detect";
	private static final String KEY_LOCKED = "locked_address";
	private static GlassDetect sInstance;
	private final Context mContext;
	private boolean mAudioConnect;

	private GlassDetect(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GlassDetect getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GlassDetect(context);
		}
		return sInstance;
	}

	public String getLockedAddress() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOCKED, "");
	}

	public void setLockedAddress(String address) {
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LOCKED, address).commit();
	}

	public void set_audio_connect() {
		setAudio(true);
	}

	public void set_audio_disconnect() {
		setAudio(false);
	}

	private void setAudio(boolean connect) {
		mAudioConnect = connect;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || TextUtils.isEmpty(getLockedAddress())) {
			return;
		}
		try {
			adapter.getProfileProxy(mContext, this, BluetoothProfile.HEADSET);
			adapter.getProfileProxy(mContext, this, BluetoothProfile.A2DP);
		} catch (RuntimeException e) {
			Log.w(TAG, "no profile proxy: " + e);
		}
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		String address = getLockedAddress();
		if (TextUtils.isEmpty(address)) {
			return;
		}
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		try {
			proxy.getClass().getMethod(mAudioConnect ? "connect" : "disconnect", BluetoothDevice.class)
					.invoke(proxy, device);
		} catch (Exception e) {
			Log.i(TAG, "profile " + profile + " can't " + (mAudioConnect ? "connect " : "disconnect ") + address + ": " + e);
		}
		BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
	}

	@Override
	public void onServiceDisconnected(int profile) {
	}
}
