/*
 * Turns phone-side requests into SyncData messages for the glasses: each method puts an int "op"
 * code from ImeSyncModule plus any arguments and passes it to ImeSyncModule.sendToWatch. The
 * module instance is fetched in the constructor and can be replaced through setIme, and every send
 * goes through it. delete also removes the matching cached copies on the phone before telling the
 * glasses. unBondGlass tears down the Bluetooth and audio link, clears saved connection settings
 * and exits the app on a background thread.
 */
package com.norlara.yiqikan.glass.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;
import cn.solvodor.glasssync.services.SyncData;

import com.norlara.yiqikan.App;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.BindGlassActivity;
import com.norlara.yiqikan.ui.activity.MainActivity;

import java.io.File;

public class ImeUtil {

    private Context mContext;
    private boolean isDeBug = true;
    private String TAG="css_ImeUtil";

    public ImeUtil(Context mContext) {
        this.mContext = mContext;
        ime = ImeSyncModule.getInstance(mContext);
    }

    public ImeSyncModule getIme() {
        return ime;
    }

    public void setIme(ImeSyncModule ime) {
        this.ime = ime;
    }

    /**
     * Declared below the constructor but assigned in it, so it is set before any other method can
     * run.
     */
    private ImeSyncModule ime;

    /**
     * 获取眼镜的wifi是开启还是关闭状态
     */
    public void getWifiState() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_STATE);
        ime.sendToWatch(data);
    }

    /**
     * 获取眼镜现在的拍照分辨率
     */
    public void getGlassPhotoResolution() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_PHOTO_RESOLUTION);
        // Sends the same op and key as setGlassPhotoResolution, with the value "0".
        data.putString("Resolution", "0");
        ime.sendToWatch(data);
    }

    /**
     * 获取眼镜现在的录像分辨率
     */
    public void getGlassVideoResolution() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_VIDEO_RESOLUTION);
        // Same pattern as the photo query: the video resolution op with "0" as its value.
        data.putString("Resolution", "0");
        ime.sendToWatch(data);
    }


    public void getGlassElectricity() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_GLASS_ELECTRICITY);
        ime.sendToWatch(data);
    }

    public void getglassInfo() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_GLASS_INFO);
        ime.sendToWatch(data);
    }

    /**
     * 升级眼镜
     */
    public void updateGlassVersion(int datatype) {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_RESTORE_SYSTEM);
        // The caller's datatype is passed through unchanged under "dataType".
        data.putInt("dataType", datatype);
        ime.sendToWatch(data);
    }

    /**
     * 手机向眼镜请求关闭wifi
     */
    public void closeGlassWifi() {
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_OFF);
        ime.sendToWatch(data);
    }


    /**
     * 设置眼镜的录像时长
     */
    public void setGlassVideoTime(int videolength) {
        SyncData videotimedata = new SyncData();
        videotimedata.putInt("op", ImeSyncModule.OP_SETTING_VIDEO_TIME);
        videotimedata.putInt("videolength", videolength);
        ime.sendToWatch(videotimedata);
    }

    /**
     * 设置眼镜的拍照分辨率
     */
    public void setGlassPhotoResolution(String photoResolution) {
        SyncData photoresolutiondata = new SyncData();
        photoresolutiondata.putInt("op", ImeSyncModule.OP_SETTING_PHOTO_RESOLUTION);
        photoresolutiondata.putString("Resolution", photoResolution);
        ime.sendToWatch(photoresolutiondata);
    }

    /**
     * 设置眼镜的录像分辨率
     */
    public void setGlassVideoResolution(String videoresolution) {
        SyncData videoresolutiondata = new SyncData();
        videoresolutiondata.putInt("op", ImeSyncModule.OP_SETTING_VIDEO_RESOLUTION);
        videoresolutiondata.putString("Resolution", videoresolution);
        ime.sendToWatch(videoresolutiondata);
    }

    /**
     * type must be "Image" or "Video" to pick the cache folders; null throws, and any other value
     * leaves both folders empty so each name is used as a path on its own. The glasses are told to
     * delete in every case.
     */
    public void delete(String[] deleteFiles, String type) {
        String laragepath = "";
        String smallPath = "";

        if (type.equals("Image")) {
            laragepath = NettyUtils.getLaragePicCacheDir(mContext);
            smallPath = NettyUtils.getSmallPicCacheDir(mContext);
        } else if (type.equals("Video")) {
            laragepath = NettyUtils.getLaragevideoCacheDir(mContext);
            smallPath = NettyUtils.getSmallvideoCacheDir(mContext);
        }



        for (int i = 0; i < deleteFiles.length; i++) {
            String deleteFile = deleteFiles[i];
            Log.d("css_delete", "deleteFile Name==" + deleteFile);
            // The path is the folder string and the file name joined with nothing between them.
            File file = new File(laragepath + deleteFile);
            if (file.exists()) {
                file.delete();
            }
            File smallfile = new File(smallPath + deleteFile);
            if (smallfile.exists()) {
                smallfile.delete();
            }
        }
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_DELETE_FILE);
        data.putString("filetype", type);
        // The same names are sent, so phone and glasses work on the same set; the local files are
        // removed first.
        data.putStringArray("deletefileArray", deleteFiles);
        ime.sendToWatch(data);
    }


    //解绑
    public void unBondGlass(final boolean isAll) {
        // Runs on its own thread, so the caller returns at once while the disconnect, the
        // preference write and the one-second wait happen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GlassDetect glassDetect = GlassDetect.getInstance(mContext);
                glassDetect.set_audio_disconnect();
                LogUtil.d("css_unbind", "主动解绑断开语音连接");
                DefaultSyncManager manager = DefaultSyncManager.getDefault();
                manager.setLockedAddress("", false);
                manager.disconnect();
                //清空上次连接地址
                manager.setLockedAddress("");
                LogUtil.d("css_unbind", "DeviceReceiver   unbind glass  ok");
                //清空之前配置的相关参数
                Constants.ip = "";
                Constants.glassSsid = "";

                SharedPreferences mySharedPreferences = mContext.getSharedPreferences("bluetooth", mContext.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                // An empty string, not a removed key, marks that no glasses are bound, so readers
                // must check for empty rather than absent.
                editor.putString("bluetoothAddress", "");
                LogUtil.d("css_unbind", "设置绑定的蓝牙地址为空");
                editor.commit();
                try {
                    // Waits one second before exiting; an interrupt just ends the wait early.
                    Thread.sleep(1000);
                }catch (Exception e){
                }
                if(!isAll){
                    if (MainActivity.sActivity != null) {
                        App.getInstance().exit();
                        // The bind screen is started from MainActivity.sActivity after exit() has
                        // run, and only when that activity reference is not null.
                        Intent intent = new Intent(MainActivity.sActivity, BindGlassActivity.class);
                        MainActivity.sActivity.startActivity(intent);

                    } else {
                        App.getInstance().exit();
                    }
                }else {
                    App.getInstance().exit();
                }
                LogUtil.d("css_unbind", "unBond out");
            }
        }).start();
    }

    /**
     * Logs content under this class's fixed TAG while isDeBug is true.
     */
    public void logcat(String tag,String content){
        if(isDeBug){
            LogUtil.d(TAG,content);
        }

    }


    public void setBluetoothName(String bluetoothname) {
        SyncData bluetoothNameData = new SyncData();
        bluetoothNameData.putInt("op", ImeSyncModule.OP_SETTING_BLUETOOTH_NAME);
        bluetoothNameData.putString("bluetoothName", bluetoothname);
        ime.sendToWatch(bluetoothNameData);
    }

    /**
     * 同步时间
     */
    public void synctimedata(String type) {
        SyncData synctimedata = new SyncData();
        synctimedata.putInt("op", ImeSyncModule.OP_SETTING_SYNC_TIME);
        synctimedata.putString("type",type);
        // Sends the phone's current time in milliseconds since the epoch, along with the caller's
        // type string.
        synctimedata.putLong("systemtime", System.currentTimeMillis());
        ime.sendToWatch(synctimedata);
    }


}
