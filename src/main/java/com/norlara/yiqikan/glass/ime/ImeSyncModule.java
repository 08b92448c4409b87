/*
 * Phone-side endpoint of a sync channel to the glasses, carrying both text-input traffic and
 * settings traffic. Incoming messages arrive in onRetrive, get stamped with the current
 * activityType and are dispatched on their op code. Input requests open InputUI, and settings
 * replies are unpacked and pushed to the single registered RefreshData listener through the notify
 * methods, which do nothing when no listener is set. Outgoing messages are built as SyncData with
 * an op key and go out through sendToWatch. One lazily created instance holds the listener,
 * activityType and the last update size for all screens.
 */
package com.norlara.yiqikan.glass.ime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every screen shares one instance through getInstance. A screen calls setTypee and setRefreshData
 * when it arrives so that incoming replies reach it, and receives the results through its
 * RefreshData callbacks.
 */
public class ImeSyncModule extends SyncModule {
    private static ImeSyncModule instance;
    Context mContext;
    /**
     * Gate for OP_finishInput: a finish message relaunches InputUI only when this is true.
     */
    boolean mInputUIshow = false;
    private static String TAG = "css_ImeSyncModule";
    /**
     * Name of the screen currently using the module. onRetrive copies it into each incoming
     * SyncData under activityType, and OP_SETTING_CAMERA is forwarded only when it equals
     * glasssetting.
     */
    private String activityType;

    /**
     * Overwrites the screen name for all later messages. No per-screen history is kept, so the
     * last caller wins.
     */
    public void setTypee(String type) {
        activityType = type;
        Log.i(TAG, "activityType============" + activityType);
    }

    /**
     * op对应的用户手表端操作类型
     */
    static final int OP_closeIme = 4;
    /**
     * Input op codes shared with the other end. OP_needInput and OP_finishInput arrive in
     * onRetrive, while OP_sendInput, OP_sendDelete and OP_closeIme are only sent from here.
     */
    static final int OP_needInput = 1;
    static final int OP_sendInput = 2;
    static final int OP_finishInput = 3;
    static final int OP_sendDelete = 5;
    static final int OP_finishDelete = 6;

    /**
     * 设置界面对应操作类型
     */
    /**
     * wifi 开关状态
     */
    public static final int OP_SETTING_WIFI_STATE = 9;
    /**
     * 打开wifi开关
     */
    public static final int OP_SETTING_WIFI_ON = 10;
    /**
     * 关闭wifi开关
     */
    public static final int OP_SETTING_WIFI_OFF = 11;
    /**
     * 搜索wifi热点
     */
    public static final int OP_SETTING_WIFI_SEARCH = 12;
    /**
     * 连接wifi
     */
    public static final int OP_SETTING_WIFI_CONNECTED = 13;
    /**
     * 断开wifi
     */
    public static final int OP_SETTING_WIFI_UNCONNECT = 14;
    /**
     * 输入wifi密码
     */
    public static final int OP_SETTING_WIFI_PASSWORD = 15;
    /**
     * 开启语音验证唤醒
     */
    public static final int OP_SETTING_VOICE_ON = 16;
    /**
     * 关闭语音验证唤醒
     */
    public static final int OP_SETTING_VOICE_OFF = 17;
    /**
     * 开启热点共享
     */
    public static final int OP_SETTING_BLUETOOTH_NET_ON = 18;
    /**
     * 关闭热点共享
     */
    public static final int OP_SETTING_BLUETOOTH_NET_OFF = 19;
    /**
     * 恢复出厂设置
     */
    public static final int OP_SETTING_RESTORE_FACTORY_SETTINGs = 20;
    /**
     * 恢复系统
     */
    public static final int OP_SETTING_RESTORE_SYSTEM = 21;
    /**
     * 断开连接wifi
     */
    public static final int OP_SETTING_WIFI_FORGET = 22;
    /**
     * 语音验证唤醒状态
     */
    public static final int OP_SETTING_VOICE_STATE = 23;
    /**
     * 获取热点共享状态
     */
    public static final int OP_SETTING_BLUETOOTH_NET_STATE = 24;
    /**
     * 获取当前语言
     */
    public static final int OP_SETTING_LANGUAGE = 25;
    /**
     * 调用系统相机功能
     */
    public static final int OP_SETTING_CAMERA = 26;
    /**
     * GPS 状态开关
     */
    public static final int OP_SETTING_GPS = 27;
    /**
     * 获取视频分辨率时间长度
     */
    public static final int OP_SETTING_VIDEO_TIME = 28;
    /**
     * 同步系统时间
     */
    public static final int OP_SETTING_SYNC_TIME = 29;
    /**
     * 获取眼镜端基本信息
     */
    public static final int OP_SETTING_GLASS_INFO = 30;
    /**
     * 设置获取默认的照片分辨率
     */
    public static final int OP_SETTING_PHOTO_RESOLUTION = 31;
    /**
     * 设置获取默认的视频分辨率
     */
    public static final int OP_SETTING_VIDEO_RESOLUTION = 32;
    /**
     * 打开服务器
     */
    public static final int OP_SETTING_OPEN_SERVER = 33;
    /**
     * 建立客户端连接
     */
    public static final int OP_CLIENT_CONNECTION = 34;
    /**
     * 眼镜端删除已存储文件
     */
    public static final int OP_DELETE_FILE = 35;
    /**
     * 手机关闭服务器
     */
    public static final int OP_CLOSE_SERVER = 36;
    /**
     * 设置蓝牙名称
     */
    public static final int OP_SETTING_BLUETOOTH_NAME = 37;

    /**
     * 设置获取眼镜电量
     */

    public static final int OP_SETTING_GLASS_ELECTRICITY = 38;


    /**
     * 设置获取眼镜提示音量
     */
    public static final int OP_SETTING_GLASS_VIDEO_TONE = 39;


    /**
     * 设置获取眼镜循环录制
     */
    public static final int OP_SETTING_GLASS_VIDEO_LOOP = 40;


    /**
     * The one listener that every notify method forwards to, so only one screen receives updates
     * at a time; a second setRefreshData replaces the first.
     */
    private RefreshData refreshDatalistener;
    /**
     * Exposed by getRefreshDataList, but none of the notify methods here iterate it, so adding a
     * listener to it does not by itself deliver any updates.
     */
    public List<RefreshData> mNotifyListener = new ArrayList<RefreshData>();

    /**
     * 不同界面调用此方法传入相应界面的RefreshData
     */
    public void setRefreshData(RefreshData mrefreshData) {
        Log.i(TAG, "setRefreshData()========mrefreshData=" + refreshDatalistener);
        refreshDatalistener = null;
        refreshDatalistener = mrefreshData;
        Log.i(TAG, "setRefreshData()======refreshDatalistener======" + refreshDatalistener);
    }

    public List<RefreshData> getRefreshDataList() {
        return mNotifyListener;
    }

    /**
     * Compares by identity so a screen leaving late cannot clear its successor. If A is set, then
     * B, and A then calls remove, B stays in place; if B calls remove, the listener is cleared.
     */
    public void removeRefreshData(RefreshData mrefreshData) {
        if (refreshDatalistener == mrefreshData) refreshDatalistener = null;
    }


    public static List<WifiData> datalist;

    /**
     * Drops the update silently when no listener is registered, like the other unsynchronized
     * notify methods; the two synchronized ones log that case instead.
     */
    public void notifyRefreshWifiState(boolean wifiState) {
        if (refreshDatalistener != null) {
            refreshDatalistener.refreshWifiState(wifiState);
        }
    }

    /**
     * Synchronized on the module, as notifyRefreshGlassData is, so these two deliveries never
     * overlap; the other notify methods take no lock. Several settings replies reach screens
     * through here as the raw SyncData, tagged by onRetrive with activityType and often with a
     * type string.
     */
    public synchronized void notifyRefreshSyncData(SyncData data) {
        Log.i(TAG, "===notifyRefreshSyncData refreshDatalistener=======" + refreshDatalistener);
        if (refreshDatalistener == null) {
            Log.i(TAG, "===notifyRefreshSyncData refreshDatalistener=======null");
        } else {
            refreshDatalistener.refreshSyncData(data);
        }
    }

    /**
     * Same locking and null handling as notifyRefreshSyncData, but it carries a GlassData model
     * instead of the raw message.
     */
    public synchronized void notifyRefreshGlassData(GlassData data) {
        Log.i(TAG, "===notifyRefreshSyncData refreshDatalistener=======" + refreshDatalistener);
        if (refreshDatalistener == null) {
            Log.i(TAG, "===notifyRefreshSyncData refreshDatalistener=======null");
        } else {
            refreshDatalistener.refreshGlassData(data);
        }
    }

    public void notifyRefreshCameraState(boolean isOpen) {
        if (refreshDatalistener != null) {
            refreshDatalistener.refreshCameraState(isOpen);
        }
    }

    public void notifyRefreshVoiceState(boolean isOpen) {
        if (refreshDatalistener != null) {
            refreshDatalistener.refreshVoiceState(isOpen);
        }
    }


    public void notifyRefreshList(List<WifiData> datalist) {
        if (refreshDatalistener != null) {
            refreshDatalistener.refreshList(datalist);
        }
    }

    /**
     * onRetrive uses this generic boolean callback for the bluetooth network-sharing state.
     */
    public void notifyRefresh(boolean isopen) {
        if (refreshDatalistener != null) {
            refreshDatalistener.refresh(isopen);
        }
    }

    public void notifyRefreshState(String state) {
        if (refreshDatalistener != null) {
            refreshDatalistener.refreshState(state);
        }
    }


    @Override
    public boolean isConnected() throws SyncException {
        return super.isConnected();
    }

    /**
     * Creates the single instance lazily. The Context from the first call is kept for launching
     * InputUI, and later Contexts are ignored.
     */
    public static ImeSyncModule getInstance(Context context) {
        if (instance == null)
            instance = new ImeSyncModule(context);
        return instance;
    }

    /**
     * Total size from the last restore-system message with dataType 1. It is kept across messages
     * so the log line for a dataType 2 message can show it next to that message's dataSize.
     */
    int updatesize = 0;

    private ImeSyncModule(Context context) {
        super("IME", context);
        mContext = context;
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onConnectionStateChanged(boolean connect) {
        LogUtil.d(TAG, "bluetooth connect ?  " + connect);
    }


    public static boolean OP_IS_OPEN = false;

    @Override
    protected void onRetrive(SyncData data) {
        // Reads the op code and stamps activityType into the message before dispatch, so every
        // listener that gets this SyncData can tell which screen was active when it arrived. The
        // op key stays in the data, so listeners can also branch on it.
        int op = data.getInt("op");
        LogUtil.i(TAG, "phone receive   op==" + op + "activityType==" + activityType + "refreshDatalistener==" + refreshDatalistener);
        data.putString("activityType", activityType);
        switch (op) {
            case OP_needInput:
                LogUtil.d(TAG, "与眼镜建立起连接，可以通信");
                // inputType and textString pass straight through to InputUI as intent extras with
                // the same names.
                int inputType = data.getInt("inputType");
                String textstr = data.getString("textString");
                doInput(inputType, textstr);
                break;
            case OP_finishInput:
                if (mInputUIshow) {
                    // Relaunches InputUI with inputType -100 and null text.
                    doInput(-100, null);
                }
                break;
            // The three wifi switch cases forward the boolean under wifiState (capital S, default
            // false), not the int under wifistate. The reported state is passed on as it is, so an
            // OP_SETTING_WIFI_ON reply can still report false.
            case OP_SETTING_WIFI_STATE: {
                LogUtil.i(TAG, "receive  OP_SETTING_WIFI_STATE");
                int wififrequency = data.getInt("wifistate");
                boolean isopen = data.getBoolean("wifiState", false);
                notifyRefreshWifiState(isopen);
            }
            break;
            case OP_SETTING_WIFI_ON: {
                LogUtil.i(TAG, "receive  OP_SETTING_WIFI_ON");
                int wififrequency = data.getInt("wifistate");
                boolean isopen1 = data.getBoolean("wifiState", false);
                notifyRefreshWifiState(isopen1);
            }
            break;
            case OP_SETTING_WIFI_OFF: {
                int wififrequency = data.getInt("wifistate");
                boolean isopen2 = data.getBoolean("wifiState", false);
                notifyRefreshWifiState(isopen2);
            }
            break;
            case OP_SETTING_WIFI_SEARCH:
                boolean isopen4 = data.getBoolean("wifiState", false);
                LogUtil.i(TAG, "receive==OP_SETTING_WIFI_SEARCH==" + isopen4);
                LogUtil.i(TAG, "ssId==" + data.getString("ssId"));
                LogUtil.i(TAG, "netId==" + data.getInt("netId", -1));
                LogUtil.i(TAG, "wifiIp==" + data.getInt("wifiIp"));
                // The list is unpacked only when wifiState is true. wifilist holds a
                // Java-serialized List of WifiData. A missing array, a stream or class error, or
                // an object that is not a List is caught and logged, and an empty list sends no
                // update.
                if (isopen4) {
                    byte[] dats1 = data.getByteArray("wifilist");
                    try {
                        ByteArrayInputStream byteIn = new ByteArrayInputStream(dats1);
                        ObjectInputStream oi = new ObjectInputStream(byteIn);
                        List<WifiData> datalist = (List<WifiData>) oi.readObject();
                        if (datalist.size() > 0) {
                            notifyRefreshList(datalist);
                        }
                    } catch (Exception e) {
                        LogUtil.i(TAG, "e()==" + e);
                        e.printStackTrace();
                    }
                }
                break;
            case OP_SETTING_WIFI_CONNECTED:
                break;
            case OP_SETTING_WIFI_UNCONNECT:
                break;
            case OP_SETTING_WIFI_PASSWORD:
                break;
            // ON and OFF both forward the voiceState the glasses report (default false), not a
            // fixed value, so the screen shows the state the glasses actually report.
            case OP_SETTING_VOICE_ON: {
                boolean voicestate1 = data.getBoolean("voiceState", false);
                LogUtil.i(TAG, "voiceState1==" + voicestate1);
                notifyRefreshVoiceState(voicestate1);
            }
            break;
            case OP_SETTING_VOICE_OFF: {
                boolean voicestate2 = data.getBoolean("voiceState", false);
                LogUtil.i(TAG, "voiceState3==" + voicestate2);
                notifyRefreshVoiceState(voicestate2);
            }
            break;
            // Network sharing goes through notifyRefresh with netShareState defaulting to false.
            // The ON, OFF and STATE replies are all handled the same way.
            case OP_SETTING_BLUETOOTH_NET_ON: {
                boolean netShareState1 = data.getBoolean("netShareState", false);
                LogUtil.i(TAG, "netShareState1==" + netShareState1);
                notifyRefresh(netShareState1);
            }
            break;
            case OP_SETTING_BLUETOOTH_NET_OFF: {
                boolean netShareState2 = data.getBoolean("netShareState", false);
                LogUtil.i(TAG, "netShareState2==" + netShareState2);
                notifyRefresh(netShareState2);
            }
            break;
            case OP_SETTING_RESTORE_FACTORY_SETTINGs:
                break;
            case OP_SETTING_RESTORE_SYSTEM:
                LogUtil.i("css_update", "op===OP_SETTING_RESTORE_SYSTEM");
                String glassversion = data.getString("verion");
                // dataType picks the phase. Type 1 records the total size in updatesize and
                // forwards the message; type 2 forwards a progress message whose dataSize the
                // listener reads. Both get the type restoresystem, and any other dataType is only
                // logged without reaching a listener.
                int datatype = data.getInt("dataType");
                if (datatype == 1) {
                    boolean ota_upgrade = data.getBoolean("ota_upgrade", false);
                    data.putString("type", "restoresystem");
                    updatesize = data.getInt("size");
                    notifyRefreshSyncData(data);
                } else if (datatype == 2) {
                    int dataSize = data.getInt("dataSize");
                    int totalsize = data.getInt("size");
                    LogUtil.i("css_update", "眼镜端OTA更新dataSize==" + dataSize + "size=====" + updatesize);
                    data.putString("type", "restoresystem");
                    data.putInt("size", totalsize);
                    notifyRefreshSyncData(data);
                }
                LogUtil.i("css_update", "glassversion==" + glassversion + "datatype==" + datatype + "size==" + updatesize);
                break;
            case OP_SETTING_WIFI_FORGET:
                break;
            case OP_SETTING_VOICE_STATE: {
                boolean voiceState = data.getBoolean("voiceState", false);
                LogUtil.i(TAG, "voiceState2==" + voiceState);
                notifyRefreshVoiceState(voiceState);
            }
            break;
            case OP_SETTING_BLUETOOTH_NET_STATE: {
                int netShareStatus = data.getInt("netShareStatus");
                boolean netShareState = data.getBoolean("netShareState", false);
                LogUtil.i(TAG, "netShareState==" + netShareState);
                notifyRefresh(netShareState);
            }
            break;
            case OP_SETTING_LANGUAGE: {
                String language = data.getString("language");
                LogUtil.i(TAG, "language==" + language);
            }
            break;
            case OP_SETTING_CAMERA:
                LogUtil.i(TAG, "op===OP_SETTING_CAMERA" + activityType);
                // Camera state is forwarded only while the screen named glasssetting is active;
                // OP_SETTING_GLASS_INFO forwards it without this check.
                if (activityType.equals("glasssetting")) {
                    boolean cameraState = data.getBoolean("cameraState", false);
                    notifyRefreshCameraState(cameraState);
                    LogUtil.i(TAG, "op===OP_SETTING_CAMERA" + cameraState);
                }
                break;
            case OP_SETTING_GPS:
                LogUtil.i(TAG, "op===OP_SETTING_GPS");
                break;
            // Forwarded without a type tag, as are the two resolution replies, so listeners must
            // recognise these by op.
            case OP_SETTING_VIDEO_TIME:
                LogUtil.i(TAG, "op===OP_SETTING_VIDEO_TIME");
                int videolength = data.getInt("videolength", -1);
                LogUtil.i(TAG, "ime receive glass video time length==" + videolength);
                notifyRefreshSyncData(data);
                break;
            case OP_SETTING_SYNC_TIME:
                LogUtil.i(TAG, "op===OP_SETTING_SYNC_TIME");
                String glasssystemtime = data.getString("systemtime");
                LogUtil.i(TAG, "op===OP_SETTING_SYNC_TIME=" + glasssystemtime);
                break;
            case OP_SETTING_PHOTO_RESOLUTION:
                LogUtil.i(TAG, "op===OP_SETTING_PHOTO_RESOLUTION");
                String currentPhotoResolution = data.getString("currentPhotoResolution");
                LogUtil.i(TAG, "ime receive glass current photo resolution==" + currentPhotoResolution);
                notifyRefreshSyncData(data);
                break;
            case OP_SETTING_VIDEO_RESOLUTION:
                LogUtil.i(TAG, "op===OP_SETTING_VIDEO_RESOLUTION");
                notifyRefreshSyncData(data);
                break;
            case OP_SETTING_OPEN_SERVER:
                LogUtil.i(TAG, "op===OP_SETTING_OPEN_SERVER");
                break;
            // Fires two callbacks in a row: first the whole message tagged GlassInfo, then its
            // cameraState on its own.
            case OP_SETTING_GLASS_INFO:
                LogUtil.i(TAG, "receive===----------OP_SETTING_GLASS_INFO");
                data.putString("type", "GlassInfo");
                notifyRefreshSyncData(data);
                boolean cameraState = data.getBoolean("cameraState", false);
                notifyRefreshCameraState(cameraState);
                break;
            case OP_CLIENT_CONNECTION:
                LogUtil.i(TAG, "op-----------OP_CLIENT_CONNECTION");
                String glassWifiIp = data.getString("ipaddress");
                LogUtil.i(TAG, "get glassWifiIp==" + glassWifiIp);
                data.putString("type", "wifiIp");
                // Stored in the static Constants.ip before the listener runs, so code that reads
                // it inside the callback sees the new address. setglasswifi later sends this same
                // value.
                Constants.ip = glassWifiIp;
                notifyRefreshSyncData(data);
                LogUtil.i(TAG, "glassWifiIp==" + glassWifiIp);
                break;
            case OP_SETTING_BLUETOOTH_NAME:
                LogUtil.i(TAG, "op-----------OP_SETTING_BLUETOOTH_NAME");
                // The listener is called before isSuccess and glassbtName are read here, and here
                // they are only logged, so the screen reads them from the message itself.
                data.putString("type", "bluetoothname");
                notifyRefreshSyncData(data);
                boolean isSuccess = data.getBoolean("isSuccess", false);
                String glassbtName = data.getString("glassbtName");
                LogUtil.d(TAG, glassbtName + "设置眼镜端蓝牙名称成功==" + isSuccess);
                break;
            // The three glasses-state replies differ only in the type tag the listener switches
            // on: glasses_electricity, glasses_video_tone or glasses_video_loop.
            case OP_SETTING_GLASS_ELECTRICITY:
                LogUtil.i(TAG, "op-----------OP_SETTING_GLASS_ELECTRICITY");
                data.putString("type", "glasses_electricity");
                notifyRefreshSyncData(data);
                break;
            case OP_SETTING_GLASS_VIDEO_TONE:
                LogUtil.i(TAG, "op-----------OP_SETTING_GLASS_VIDEO_TONE");
                data.putString("type", "glasses_video_tone");
                notifyRefreshSyncData(data);
                break;
            case OP_SETTING_GLASS_VIDEO_LOOP:
                LogUtil.i(TAG, "op-----------OP_SETTING_GLASS_VIDEO_LOOP");
                data.putString("type", "glasses_video_loop");
                notifyRefreshSyncData(data);
                break;

        }
    }

    /**
     * Uses the Context stored at construction, not the current screen, to start InputUI.
     */
    private void doInput(int type, String textstr) {
        Intent intent = new Intent(mContext, InputUI.class);
        // NEW_TASK lets the start succeed from a Context that is not an Activity. SINGLE_TOP
        // reuses an InputUI already on top, which then gets these extras as a new intent. The last
        // two flags keep it out of recents and suppress the user-leave callback on the activity it
        // covers.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("inputType", type);
        intent.putExtra("textString", textstr);
        mContext.startActivity(intent);

    }

    /**
     * Differs from sendInputing2 only by attaching msg to the Config as mmCallback; both send
     * OP_sendInput with the text under input.
     */
    public void sendInputing(String in, Message msg) {
        SyncData.Config conf = new SyncData.Config();
        conf.mmCallback = msg;
        SyncData data = new SyncData();
        data.setConfig(conf);
        data.putInt("op", OP_sendInput);
        data.putString("input", in);
        sendToWatch(data);
    }

    public void sendInputing2(String in) {
        SyncData.Config conf = new SyncData.Config();
        SyncData data = new SyncData();
        data.setConfig(conf);
        data.putInt("op", OP_sendInput);
        data.putString("input", in);
        sendToWatch(data);
    }

    /**
     * Sends OP_sendDelete with no text; the Message rides along in the Config, as in sendInputing.
     */
    void sendDelete(Message msg) {
        SyncData.Config conf = new SyncData.Config();
        conf.mmCallback = msg;
        SyncData data = new SyncData();
        data.setConfig(conf);
        data.putInt("op", OP_sendDelete);
        sendToWatch(data);
    }

    /**
     * Carries only OP_closeIme and sets no Config.
     */
    void sendCloseIme() {
        SyncData data = new SyncData();
        data.putInt("op", OP_closeIme);
        sendToWatch(data);
    }

    /**
     * 发送数据保持连接状态
     */
    void sendDataToHoldConnect() {
        // Sets no op key, only oo = 1, so the message carries no command and its only effect is
        // the send itself.
        SyncData data = new SyncData();
        data.putInt("oo", 1);
        sendToWatch(data);
    }

    /**
     * 发送与手表
     */
    public boolean sendToWatch(SyncData data) {
        // Returns whatever send reports. A SyncException is logged and turns into false, so
        // callers cannot tell it apart from send returning false; other exceptions pass through.
        boolean isSend = false;
        try {
            LogUtil.e(TAG, "SyncData   data    " + data.toString());
            isSend = send(data);
            LogUtil.e(TAG, "发送成功    " + isSend);
        } catch (SyncException e) {
            LogUtil.e(TAG, "[ImeSyncModule]  Exception22222222==" + e.toString());
            e.printStackTrace();
        }
        return isSend;
    }


    /**
     * Asks the glasses to open the server and join the given network. The preferences lookup picks
     * wifiIp when the phone is on wifi and wifiApIp otherwise, but that result only reaches the
     * log because Constants.ip replaces it before the message is built.
     */
    public void setglasswifi(Context context, String ssid, String passwd) {
        SharedPreferences sharedPreferences=context.getSharedPreferences("wifiAp", Context.MODE_PRIVATE);
        String wifiip = null;
        String wifitype = GlassUtils.getCurrentNetType(context);
        // Compares against the literal wifi, so any other value from getCurrentNetType takes the
        // hotspot branch.
        if (wifitype.equals("wifi")) {
            wifiip = sharedPreferences.getString("wifiIp", "");
            LogUtil.i(TAG, "眼镜端连接的wifi的Ip---" + "ssid=" + ssid + "wifiip===" + wifiip);
        } else {
            wifiip = sharedPreferences.getString("wifiApIp", "");
            LogUtil.i(TAG, "眼镜端连接的手机热点的Ip---" + "ssid=" + ssid + "wifiip===" + wifiip);
        }
        // Overrides the lookup above: the wifiIp sent is whatever Constants.ip holds, such as the
        // address stored by the OP_CLIENT_CONNECTION case.
        wifiip = Constants.ip;
        SyncData data = new SyncData();
        data.putInt("op", OP_SETTING_OPEN_SERVER);
        data.putString("ssId", ssid);
        data.putString("passwd", passwd);
        data.putString("wifiIp", wifiip);
        Log.i(TAG, "connect Glass wifiip --------" + wifiip);
        sendToWatch(data);
        Log.i(TAG, "connect Glass wifi --------to  get File=");

    }
}
