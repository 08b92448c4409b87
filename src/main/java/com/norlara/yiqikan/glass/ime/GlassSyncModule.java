/*
 * Keeps the device awake when the paired peer asks: a sync message with op 1 carries a
 * wakeLockstate flag, where 0 acquires a partial wake lock and any other value releases it, and a
 * dropped connection also releases it. One shared instance holds both the lock and the isWakeLock
 * flag; wakeLock sets that flag, and wakeLockRelease checks it and clears it.
 */
package com.norlara.yiqikan.glass.ime;

import android.content.Context;
import android.os.PowerManager;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncModule;

public class GlassSyncModule extends SyncModule{
    private static GlassSyncModule sInstance;
    private Context mContext;
    private static String TAG = "GlassSyncModule";
    private PowerManager mPowerManager;
    private android.os.PowerManager.WakeLock mWakeLock;
    /**
     * True from a wakeLock call until the next release; WakeLock.release is called only while this
     * is set.
     */
    private boolean isWakeLock=false;
    static final int OP_WIFI_TRANS_WAKELOCK=1;

    private GlassSyncModule(Context context) {
        super("GlassSyncModule", context);
        mContext = context;
        inits();
    }

    private void inits(){
        mPowerManager = (PowerManager) mContext.getSystemService(mContext.POWER_SERVICE);
        mWakeLock=mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GlassSync");
    }

    /**
     * Creates the single instance lazily on the first call, and later calls ignore the Context
     * they pass.
     */
    public static GlassSyncModule getInstance(Context c) {
        if (sInstance == null)
            sInstance = new GlassSyncModule(c);
        return sInstance;
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onConnectionStateChanged(boolean connect) {
        // Once the link is down the glasses can no longer send the release.
        if (!connect) {
            wakeLockRelease();
        }
    }

    @Override
    protected void onRetrive(SyncData data) {
        int op = data.getInt("op");
        switch(op){
            case OP_WIFI_TRANS_WAKELOCK:
                int wakeLockState=data.getInt("wakeLockstate");
                if (wakeLockState==0) {
                    wakeLock();
                }else{
                    wakeLockRelease();
                }
                break;
        }
    }

    private void wakeLock(){
        isWakeLock=true;
        if (mWakeLock!=null){
            // Not reference-counted, so any number of acquire messages still needs only one
            // release.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }else{
            // This branch runs after a release, which nulls the lock, so the next acquire builds a
            // fresh one.
            mWakeLock=mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GlassSync");
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }
    }

    private void wakeLockRelease(){
        if (isWakeLock && mWakeLock!=null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        isWakeLock=false;
    }
}
