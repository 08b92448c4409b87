/*
 * Singleton sync module that exchanges typed SyncData messages with a remote device, each keyed by
 * an int "type". Outgoing calls build a message and hand it to send, logging any SyncException
 * instead of throwing. An incoming WiFi AP state response stores the remote ip and rebroadcasts it
 * as a local intent, which getIp and getWifiApIsConnected then reflect.
 */
package com.norlara.yiqikan.glass.ime;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

public class SettingModule extends SyncModule {

    /**
     * Values written to or read from the "type" key of each message.
     */
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_VIDEO_WATER_MARK = 2;
    public static final int TYPE_PICTURE_WATER_MARK = 3;
    public static final int TYPE_LANGUAGE = 4;
    public static final int TYPE_LIVE_MODE = 6;
    public static final int TYPE_REQUEST_OPEN_WIFIAP = 8;
    public static final int TYPE_RESPONSE_WIFIAP_STATE = 101;
    /**
     * Intent action broadcast with an "ip" extra when the remote reports its AP state.
     */
    public static final String WIFI_AP_CHANGED = "glass_wifi_ap_changed";

    private final String TAG = "SettingModule";

    private static String MODULE_NAME = "setting_module";
    private static SettingModule sInstance = null;
    private Context mContext;
    /**
     * Starts true before any connection callback has arrived.
     */
    private boolean mConnectionState = true;
    public static final boolean DEBUG = false;

    /**
     * Stays null until the first AP state response is received.
     */
    private String mCurrentRometeIp;//current remote device ip

    private SettingModule(Context context) {
        super(MODULE_NAME, context);
        mContext = context;
    }

    /**
     * Created on the first call; later calls return the same instance and ignore their context
     * argument.
     */
    public static SettingModule getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingModule(context);
        }
        return sInstance;
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onRetrive(SyncData data) {
        super.onRetrive(data);

        // Only TYPE_RESPONSE_WIFIAP_STATE is handled; any other type is ignored.
        int type = data.getInt("type");
        switch (type) {
            case TYPE_RESPONSE_WIFIAP_STATE:
                final String ip = data.getString("ip");
                // Stored before broadcasting, so a receiver that calls getIp sees the new value.
                mCurrentRometeIp = ip;
                Intent intent = new Intent(WIFI_AP_CHANGED);
                intent.putExtra("ip", ip);
                mContext.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A failed send is only logged, so callers cannot tell whether the message went out.
     */
    private void sendSyncData(int type, boolean enable) {
        SyncData data = new SyncData();
        data.putInt("type", type);
        data.putBoolean("enable", enable);
        try {
            send(data);
        } catch (SyncException e) {
            Log.e(TAG, "sendSyncData failed:" + e);
        }
    }

    /**
     * The audio flag travels under the "enable" key.
     */
    public void sendLiveSyncData(boolean record_audio) {
        sendSyncData(TYPE_LIVE_MODE, record_audio);
    }

    public boolean getConnectionState() {
        return mConnectionState;
    }

    @Override
    protected void onConnectionStateChanged(boolean connected) {
        Log.d(TAG, "onConnectionStateChanged connect = " + connected);
        mConnectionState = connected;
    }

    public void sendWifiApInfo(String ssid, String pwd, int security) {
        Log.i(TAG, "sendWifiApInfo:SSID=" + ssid + " Type=" + security);
        SyncData data = new SyncData();
        data.putInt("type", TYPE_REQUEST_OPEN_WIFIAP);
        data.putString("ssid", ssid);
        data.putString("password", pwd);
        data.putInt("security", security);
        try {
            Log.d(TAG, "sendWifiApInfo");
            send(data);
        } catch (SyncException e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * True once a response carried a non-null ip; nothing in this class clears it on disconnect.
     */
    public boolean getWifiApIsConnected() {
        return mCurrentRometeIp != null;
    }

    public String getIp() {
        return mCurrentRometeIp;
    }
}
