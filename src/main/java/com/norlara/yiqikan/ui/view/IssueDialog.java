/*
 * Bottom-anchored menu dialog that starts IssueActivity for camera, local photo or local video,
 * or, through the glass button, enters a Bluetooth glass flow. The glass path checks the phone's
 * Bluetooth adapter and asks the user to enable it if it is off. With Bluetooth on, it either
 * reconnects to the address locked in DefaultSyncManager and opens IssueActivity, or opens
 * BindGlassActivity. A receiver registered at runtime reports the connection outcome and
 * unregisters itself on its first matching broadcast, and isReceiverRegistered keeps register and
 * unregister paired. As a RefreshData listener on the ImeSyncModule singleton, the dialog also
 * accepts glass info tagged for it, stores the glass Wi-Fi details and forwards them to
 * IssueActivity.
 */
package com.norlara.yiqikan.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;
import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.ui.activity.BindGlassActivity;
import com.norlara.yiqikan.glass.ui.view.SyncDialog;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.ui.activity.IssueActivity;

import java.util.List;

public class IssueDialog extends Dialog implements
        View.OnClickListener,RefreshData {
    /**
     * Used as a plain Context for intents and the receiver, and cast to Activity in onClick, so it
     * must be an Activity whenever a button other than cancel is tapped.
     */
    private Context mContext = null;
    private RelativeLayout local_photo, local_video, camera_btn, cancel_btn, glass_btn;

    /**
     * Gates logcat: while true every logcat message is written, otherwise none is.
     */
    boolean isDeBug = true;

    // 返回的内容
    String currentSsid;
    /**
     * Together with currentSsid above, these hold the latest glass Wi-Fi report parsed in
     * refreshSyncData, which is copied into Constants and the IssueActivity intent.
     */
    String currentwifiIp;
    boolean wifiState;
    
    /**
     * Kept in a field so that its own click listener can cancel it.
     */
    private SyncDialog bluetoothdialog;
	String phoneWifiSsid;
	String wifitype;
	/**
	 * Null on devices without Bluetooth, which makes the glass button do nothing.
	 */
	BluetoothAdapter mAdapter;
	ImeSyncModule ime;
	/**
	 * Guards against registering glassbluetoothReceiver twice. It is set on register and cleared
	 * when the receiver unregisters itself, because unregistering a receiver that is not
	 * registered throws.
	 */
	private boolean isReceiverRegistered = false;
    
    //专门用于接受眼镜是否赌气成功 
    private BroadcastReceiver glassbluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logcat("css", "接收自定义动态注册广播消息");
			// Only the error_not_connect action is handled; the connect extra defaults to false,
			// so a missing extra counts as a failed connection.
			if(intent.getAction().equals("error_not_connect")){
				boolean flag = intent.getBooleanExtra("connect", false);
				if(flag){
					ToastUtils.showToast(context, "与眼镜连接成功", Toast.LENGTH_SHORT);
				}else{
					LogUtil.d(LogUtil.TAG, "IssueDialog与眼镜蓝牙连接不成功，没办法通讯");
				}
				// Unregisters after the first result, success or failure, so each registration
				// yields at most one outcome; the flag reset lets the next startGlassInfo register
				// again.
				mContext.unregisterReceiver(this);
				isReceiverRegistered = false;
			}
		}
	};

    public IssueDialog(Context context) {
        super(context);

        this.mContext = context;
        // Must run before setContentView, which onCreate calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Zero decor padding, MATCH_PARENT width and bottom gravity make the dialog span the
        // screen width at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animstyle);
        
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        ime = ImeSyncModule.getInstance(mContext);
        // From construction onward, glass sync data can reach refreshSyncData; the type string
        // matches the activityType value refreshSyncData checks.
        ime.setRefreshData(this);
        ime.setTypee("issuedialog");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_iusse_layout);
        initView();
    }

    private void initView(){
        local_photo = (RelativeLayout)this.findViewById(R.id.local_photo);
        local_photo.setOnClickListener(this);

        local_video = (RelativeLayout)this.findViewById(R.id.local_video);
        local_video.setOnClickListener(this);

        camera_btn = (RelativeLayout)this.findViewById(R.id.camera_btn);
        camera_btn.setOnClickListener(this);

        glass_btn = (RelativeLayout)this.findViewById(R.id.glass_btn);
        glass_btn.setOnClickListener(this);

        cancel_btn = (RelativeLayout)this.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, IssueActivity.class);

        switch(v.getId()){
            case R.id.camera_btn:
                intent.putExtra(IssueActivity.RESOURCE_NAME, IssueActivity.RESOURCE_CAMERA);
                mContext.startActivity(intent);
                break;
            case R.id.local_photo:
                intent.putExtra(IssueActivity.RESOURCE_NAME, IssueActivity.RESOURCE_LOCAL_PICTURE);
                mContext.startActivity(intent);
                break;
            case R.id.local_video:
                intent.putExtra(IssueActivity.RESOURCE_NAME, IssueActivity.RESOURCE_LOCAL_VIDEO);
                mContext.startActivity(intent);
                break;

            case R.id.glass_btn:
                    // Launches nothing directly: it may show the Bluetooth prompt or start the
                    // glass flow, and the menu still closes below.
                    startActivity();
                break;
            case R.id.cancel_btn:
                cancel();
                // Returns early, so cancelling skips the transition animation.
                return;
        }

        // Build.VERSION.SDK is the API level as a string; above 5 the slide transition is applied.
        // Every click except cancel, including an unlisted id, reaches this and the cancel below.
        if(Integer.valueOf(Build.VERSION.SDK).intValue() > 5){
            ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        this.cancel();
    }
    
    private void startActivity() {
    	if (mAdapter == null) {
    		return;
    	}
    	if (!mAdapter.isEnabled()) {
			// With Bluetooth off, a non-cancellable prompt replaces the glass flow; the user must
			// enable Bluetooth and tap the glass button again.
			bluetoothdialog = new SyncDialog(mContext, R.style.MyDialog,
					mContext.getResources().getString(R.string.dialog_title), mContext
							.getResources().getString(R.string.dialog_ok), mContext
							.getResources().getString(R.string.dialog_cancle),
					new SyncDialog.LeaveMeetingDialogListener() {
						@Override
						public void onClick(View v) {
							LogUtil.d(LogUtil.TAG, "Dialog=====click" + v.getId() + "dialog_tv_cancel_two"
									+ R.id.dialog_tv_cancel_two + "dialog_tv_ok" + R.id.dialog_tv_ok);
							switch (v.getId()) {
							// dialog_tv_cancel_two closes the prompt and opens the system
							// Bluetooth settings, while dialog_tv_ok only closes it.
							case R.id.dialog_tv_cancel_two:
								bluetoothdialog.cancel();
								Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
								mContext.startActivity(intent);
								break;
							case R.id.dialog_tv_ok:
								bluetoothdialog.cancel();
								break;
							default:
								break;
							}

						}
					});
			bluetoothdialog.setCanceledOnTouchOutside(false);
			bluetoothdialog.setCancelable(false);
			bluetoothdialog.show();
		}else{
	    	startGlassInfo();
		}
    }

	/**
	 * Registers the receiver unless already registered; it unregisters on the first result. With a locked address it reconnects and opens
	 * IssueActivity with source 13. Otherwise it opens binding with intentType "Issue".
	 */
	public void startGlassInfo() {
				// 注册动态广播
			    IntentFilter filter_dynamic = new IntentFilter();
				filter_dynamic.addAction("error_not_connect");
				// The filter is built on every call but registered only when nothing is pending,
				// so repeated taps before a broadcast arrives do not register twice.
				if (!isReceiverRegistered) {
					mContext.registerReceiver(glassbluetoothReceiver, filter_dynamic);
					isReceiverRegistered = true;
				}
				
				DefaultSyncManager mManager = DefaultSyncManager.getDefault();
				
				LogUtil.d(LogUtil.TAG, "bluetooth mManager.getLockedAddress()=="+mManager.getLockedAddress());
				LogUtil.d(LogUtil.TAG, "bluetooth DefaultSyncManager.isConnect()=="+DefaultSyncManager.isConnect());
				// An empty or null locked address sends the user to binding instead.
				if (!TextUtils.isEmpty(mManager.getLockedAddress())) {
					GlassDetect mGlassDetect = GlassDetect.getInstance(mContext);
					String sAddress = mManager.getLockedAddress();
					mGlassDetect.setLockedAddress(sAddress);
				    // Any exception from the audio connect is swallowed, so the data connection
				    // and navigation still run.
				    try {
						mGlassDetect.set_audio_connect();
					} catch (Exception e) {
					}
					// IssueActivity starts right after the connect request, without waiting; the
					// outcome arrives later through glassbluetoothReceiver.
					mManager.connect(sAddress);
					
					/** 跳转制定的界面 */
					Intent photoIntent = new Intent(mContext, IssueActivity.class);
					photoIntent.putExtra(IssueActivity.RESOURCE_NAME, IssueActivity.RESOURCE_GLASS);
					mContext.startActivity(photoIntent);
													    
				    logcat("", "bluetooth   startActivity to GlassActivity");
				}else{
					Intent bindIntent = new Intent(mContext, BindGlassActivity.class);
					bindIntent.putExtra("intentType", "Issue");
					mContext.startActivity(bindIntent);
				}
	}
	
	/**
	 * The tag argument is not used; each message goes to LogUtil.d under LogUtil.TAG.
	 */
	public void logcat(String tag,String content){
		if(isDeBug){
			LogUtil.d(LogUtil.TAG,content);
		}
	}
	
	/**
	 * Sends a sync message whose only key is op, set to OP_SETTING_GLASS_INFO, through the shared
	 * module.
	 */
	private void getglassInfo(){
		logcat("","getglassInfo--------");
		SyncData data = new SyncData() ;
		data.putInt("op", ImeSyncModule.OP_SETTING_GLASS_INFO);
   	    ime.sendToWatch(data) ;
   	    logcat("","send     getglassInfo--------");
	}

	/**
	 * These RefreshData callbacks have empty bodies; only refreshSyncData acts on module updates.
	 */
	@Override
	public void refresh(boolean streamOpen) {
	}

	@Override
	public void refreshList(List<WifiData> mList) {
	}

	@Override
	public void refreshState(String state) {
		
	}

	@Override
	public void refreshGlassData(GlassData data) {
		
	}

	@Override
	public void refreshWifiState(boolean statuBoolean) {
		
	}

	@Override
	public void refreshVoiceState(boolean statuBoolean) {
		
	}

	@Override
	public void refreshCameraState(boolean statuBoolean) {
		
	}

	@Override
	public void refreshSyncData(SyncData data) {

		// Data not tagged with activityType issuedialog and type GlassInfo is ignored.
		if (data != null) {

			String activityType = data.getString("activityType");
			logcat("", "activityType  ===" + activityType);
			if (activityType.equals("issuedialog")) {
				String type = data.getString("type");
				logcat("", "data  type===" + type);
				if (type.equals("GlassInfo")) {
					logcat("", "getGlassInfo-----------");

					String model = data.getString("model");
					String androidversion = data.getString("androidversion");
					String glassversion = data.getString("galssversion");
					String sn = data.getString("sn");
					String bluetoothname = data.getString("bluetoothname");

					logcat("", "currentSsid" + currentSsid);
					logcat("", "current connect wifiIp" + currentwifiIp);
					int electricity = data.getInt("electricity");
					String capacity = data.getString("capacity");

					logcat("", "wifiState+" + wifiState + "model==" + model + "androidversion==" + androidversion
							+ "glassversion=" + glassversion);

					if (!TextUtils.isEmpty(model)) {
						logcat("", "wifiState2+" + wifiState + "model2==" + model + "androidversion2=="
								+ androidversion + "glassversion2=" + glassversion);
					}
					// A missing wifiState key reads as false and takes the Wi-Fi-off branch.
					wifiState = data.getBoolean("wifiState", false);
					if (wifiState) { // 查看WIFI是否开启

						currentSsid = data.getString("wifiSsid");
						currentwifiIp = data.getString("ipaddress");

						if (currentSsid.equals("0x")) {
							currentSsid = mContext.getResources().getString(R.string.wifi_no_connected);

						} else if (currentwifiIp.startsWith("192.")) {
							// 保存wifiIp
							logcat("", "保存Ip到SharedPreferences" + currentwifiIp);
							SharedPreferences mySharedPreferences = mContext.getSharedPreferences("wifiAp",
									Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putString("wifiIp", currentwifiIp);
							// commit writes synchronously, so the IP is stored before
							// IssueActivity starts.
							editor.commit();
						}
					} else {
						// With Wi-Fi off, only the SSID text changes; currentwifiIp keeps the
						// value of any earlier report, or null.
						currentSsid = mContext.getResources().getString(R.string.wifi_not_open);
					}

					// These static fields make the SSID and IP readable outside the intent.
					Constants.glassSsid = currentSsid;
					Constants.glassIp = currentwifiIp;

					Log.d("css_Issue",
							"IssueDialog \u8fdb\u5165IssueActivity-------------------------------------------------- - "
									+ Constants.glassSsid + "   " + Constants.glassIp);
					Log.d("css_Issue",
							"IssueDialog \u8fdb\u5165IssueActivity-------------wifiState------------------------------------- - "
									+ wifiState);

					// 转到Activity
					Intent photoIntent = new Intent(mContext, IssueActivity.class);
					photoIntent.putExtra(IssueActivity.RESOURCE_NAME, IssueActivity.RESOURCE_GLASS);
					photoIntent.putExtra("wifiState", wifiState);
					photoIntent.putExtra("currentSsid", currentSsid);
					photoIntent.putExtra("currentwifiIp", currentwifiIp);
					mContext.startActivity(photoIntent);

					// Deregistering after the first handled GlassInfo report stops later reports
					// from starting IssueActivity again.
					ime.removeRefreshData(this);
				}
			}
		}

	
	}	
	

	
}
