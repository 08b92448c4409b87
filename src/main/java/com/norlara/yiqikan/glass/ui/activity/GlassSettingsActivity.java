/*
 * Runs the phone-side settings screen for paired glasses. User actions and lifecycle queries
 * become SyncData messages with an "op" code, sent to the glasses through the ImeSyncModule from
 * ImeUtil. Replies come back through the RefreshData callbacks, mainly refreshSyncData, which
 * update the views. Flags such as isvoiceData, isOpenCamera, videotipState and videoloopState mark
 * a toggle change as caused by a glasses reply, so its listener does not send the value back as a
 * new command. Destructive actions go through a confirmation dialog that posts UNBIND, RESET or
 * RESTORE_SYSTENM to myHandler, and the OTA update note is fetched with Volley into updateinfo for
 * the progress dialogs.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncData;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.ui.view.MyDialog;
import com.norlara.yiqikan.glass.ui.view.SyncDialog;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @dec 眼镜设置页面
 */
public class GlassSettingsActivity extends Activity implements
		View.OnClickListener, RefreshData {

	/**
	 * Glasses WiFi on/off state taken from the last GlassInfo reply; it decides how the wifiSsid
	 * value is read and is passed on to WifiControlActivity.
	 */
	private boolean wifiState;
	private Context mContext;
	private LinearLayout leftLayout, rightLayout;
	private TextView left, center, right;
	private RelativeLayout resetLayout,videotimeLayout, wifiLayout,
			update_glassVersionLayout, photoresolutionLayout, videoresolutionLayout, topLayout;
	private LinearLayout synctimeLayout;
	private LinearLayout syncgpsLayout;
	private RelativeLayout testLayout;
	private ToggleButton voiceToggleButton,videotipToggleButton,videoloopToggleButton;
	private ToggleButton cameraToggleButton;
	private RelativeLayout voiceLayout, unbindGlassLayout;
	private MyDialogUtil mDialogUtil;
	private String TAG = "css_GlassSettingsActivity";
	private DefaultSyncManager mManager;
	private TextView photoresolutionTv,videoresolutionTv;
	private TextView videotimeTv, videotimeExplainTv, currenttimeTv, wifiTv, photoresolutionExplainTv, videoresolutionExplainTv, cameraStateTv;
	private TextView upgradeglassesTv;
	public boolean iswifidata, isvoiceData;//判断是wifiToggleButton，cameraToggleButton，和voiceToggleButton是否是由系统广播命令引起的，如果是，就只是改变控件状态，不调用发送给手机端透传数据方法；
	public boolean isOpenCamera;//判断cameraToggleButton是否是由系统广播命令引起的，如果是，就只是改变控件状态，不调用发送给手机端透传数据方法；
	/**
	 * Gates every call to logcat; when false, the activity's own debug output is silenced.
	 */
	boolean isDeBug = true;
	/**
	 * Message codes handed to MyDialogUtil with each confirmation dialog and matched in myHandler
	 * once the user confirms.
	 */
	public static final int UNBIND = 1, RESET = 2,
			RESTORE_SYSTENM = 3;
	//暂存视频录制时间
	int videotimeposition = 0;
	//暂存照片分辨率
	int photoresolutionposition = 0;
	//暂存视频分辨率
	int videoresolutionposition = 0;
	//视频录制时间显示
	String[] videotimes = {"180", "300", "900"};
	//照片分辨率显示
	String[] photoResolutions = {"720*1280", "480*800", "320*480"};
	//视频分辨率显示
	String[] videoResolutions = {"720*1280", "480*800", "320*480"};
	/**
	 * String resource ids with a format argument, filled by getString in setText2,
	 * onActivityResult and the refresh callbacks.
	 */
	int photo_resolution_Res = R.string.photo_resolution_explain, video_resolution_Res = R.string.video_resolution_explain;
	int videolengthRes = R.string.video_record_time, videolengthExplainRes = R.string.video_record_time_explain,currenttimeRes1= R.string.current_glasse_time;
	/**
	 * Res1 is used when the glasses report no update, Res2 when an update is available, and Res3
	 * for the plain version shown by setText2.
	 */
	int glassVersionRes1 = R.string.upgrading_glasses_explain, glassVersionRes2 = R.string.upgrading_glasses_explain2, glassVersionRes3 = R.string.upgrading_glasses_explain3;
	/**
	 * Display text, not the raw SSID: it holds the connected prefix plus the name, or the exact
	 * wifi_not_open or wifinoconnected text. onClick compares it with those two strings to decide
	 * whether an upgrade can start.
	 */
	String currentSsid = "";
    private String wifi_not_open,wifinoconnected;
	ImeSyncModule ime;
	private ImeUtil imeUtil;
	private SyncDialog bluetoothdialog;
    /**
     * Set by refresh() and by the restoresystem reply; it selects the version text and decides
     * whether tapping the upgrade row starts an upgrade or only shows a "version is new" toast.
     */
    private boolean isupdateGlass=false;
    private boolean issetvideotip=false;
    private boolean issetvideoloop=false;
	/**
	 * 0 means the next change of the matching toggle is caused by a status reply and must not send
	 * a command; the listener or the reply handler then sets it to 1. Because the field starts at
	 * 0, the first change after creation is always swallowed.
	 */
	int videotipState,videoloopState;
	/**
	 * Runs the confirmed action after the user accepts a dialog opened with one of the codes
	 * above.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 解除绑定
			case UNBIND:
				disableLocalData();// 删除本地数据
				// 解除绑定操作，手机端设置未绑定状态，然后告诉眼镜端手机端解除绑定，眼镜端重置系统
				imeUtil.unBondGlass(false);
				break;
			// 重置
			case RESET:
				logcat(TAG,"reset-----------");
				// For RESET, the factory-restore op is sent first, while the phone still treats
				// the glasses as bound, and only then are local data cleared and the binding
				// dropped.
				SyncData d3 = new SyncData();
				d3.putInt("op", ImeSyncModule.OP_SETTING_RESTORE_FACTORY_SETTINGs);
				ime.sendToWatch(d3);
				disableLocalData();// 删除本地数据
				// 解除绑定操作，手机端设置未绑定状态，然后告诉眼镜端手机端解除绑定，眼镜端重置系统
				imeUtil.unBondGlass(false);
				break;
			// 恢复系统
			case RESTORE_SYSTENM:
				// 恢复系统
				imeUtil.updateGlassVersion(2);//后台升级2,前台升级1
				break;
			}
		}
	};
	MyDialog myDialog;
	RequestQueue queue;
	private String updateinfo;
	/**
	 * Set by onClick to "reset" or "unbind" just before the confirmation dialog opens; the dialog
	 * callback reads it to pick the action.
	 */
	String type;
    /**
     * 弹窗按钮点击事件监听接口，可以根据自己的需求来加按钮功能或者取消按钮功能
     */
    MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {
        @Override
        public void dialogdo(String action) {
            // For "unbind" only a log line is written here, while "reset" also sends the
            // factory-restore op. The "glasssettings" action opens WifiControlActivity for result;
            // a returned type of "updateGlass" leads to the upgrade confirmation in
            // onActivityResult.
            if (action.equals("unbind_glass")) {
				if(type.equals("unbind")){
					logcat(TAG,"unbind-----------");
				}else if(type.equals("reset")){
					logcat(TAG,"reset-----------");
                   //发送重置广播
                    SyncData d3 = new SyncData();
                    d3.putInt("op", ImeSyncModule.OP_SETTING_RESTORE_FACTORY_SETTINGs);
                    ime.sendToWatch(d3);
				}
            } else if (action.equals("glasssettings")) {
            	logcat(TAG,"glasssettings-----------");
                Intent intent = new Intent();
                intent.setClass(GlassSettingsActivity.this, WifiControlActivity.class);
                intent.putExtra("intentType","glasssettings");
				startActivityForResult(intent,0);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_glass_settings);
		mContext = GlassSettingsActivity.this;
		myDialog =new MyDialog(this);
		App.getInstance().addActivity(this);
		imeUtil = new ImeUtil(mContext);
		// All commands on this screen go out through this module, so it must be set before init()
		// installs listeners that use it.
		ime = imeUtil.getIme();
		// 初始化MyDialogUtil
		mDialogUtil = new MyDialogUtil(this, myHandler);
		mManager = DefaultSyncManager.getDefault();
		init();
		imeUtil.updateGlassVersion(1);//后台升级2,前台升级1
	}

	private void init() {
		wifi_not_open = getResources().getString(R.string.wifi_not_open);
		wifinoconnected = getResources().getString(R.string.wifi_no_connected);
		topLayout = ((RelativeLayout) findViewById(R.id.topLayout));
		topLayout.setBackgroundColor(getResources().getColor(R.color.toplayout_color));
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		leftLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		// The title bar's right button, labelled for testing, is hidden, and the test row below is
		// removed from the layout.
		rightLayout.setVisibility(View.INVISIBLE);
		left = (TextView) findViewById(R.id.leftTv);
		left.setBackgroundResource(R.mipmap.ic_back_icon);
		left.setHeight(15);
		left.setWidth(15);
		left.setPadding(20,20,20,20);
		right = (TextView) findViewById(R.id.rightTv);
		right.setText("测试");
		center = (TextView) findViewById(R.id.centerTv);

		videotimeTv = (TextView) findViewById(R.id.videotimeTv);
		wifiTv = (TextView) findViewById(R.id.wifiTv);
		videotimeExplainTv = (TextView) findViewById(R.id.videotimeexplainTv);
		currenttimeTv = (TextView) findViewById(R.id.currenttimeexplainTv);
		upgradeglassesTv = (TextView) findViewById(R.id.upgrading_glassesTv);
		center.setText(R.string.glass_settings);
		center.setTextColor(getResources().getColor(R.color.text_black));
		unbindGlassLayout = (RelativeLayout) findViewById(R.id.unbindGlassLayout);
		unbindGlassLayout.setOnClickListener(this);
		cameraStateTv = (TextView) findViewById(R.id.cameraStateTv);
		testLayout = (RelativeLayout) findViewById(R.id.testLayout);
		testLayout.setVisibility(View.GONE);
		//测试按键默认不显示
		testLayout.setOnClickListener(this);
		wifiLayout = (RelativeLayout) findViewById(R.id.wifiLayout);
		wifiLayout.setOnClickListener(this);
		photoresolutionLayout = (RelativeLayout) findViewById(R.id.photoresolutionLayout);
		photoresolutionLayout.setOnClickListener(this);
		photoresolutionTv = (TextView) findViewById(R.id.photoresolutionTv);
		photoresolutionExplainTv = (TextView) findViewById(R.id.photoresolutionexplainTv);
		videoresolutionTv = (TextView) findViewById(R.id.videoresolutionTv);
		videoresolutionExplainTv = (TextView) findViewById(R.id.videoresolutionexplainTv);
		videoresolutionLayout = (RelativeLayout) findViewById(R.id.videoresolutionLayout);
		videoresolutionLayout.setOnClickListener(this);
		update_glassVersionLayout = (RelativeLayout) findViewById(R.id.update_glassVersionLayout);
		update_glassVersionLayout.setOnClickListener(this);
		voiceLayout = (RelativeLayout) findViewById(R.id.voiceLayout);
		voiceLayout.setOnClickListener(this);
		resetLayout = (RelativeLayout) findViewById(R.id.resetLayout);
		resetLayout.setOnClickListener(this);
		videotimeLayout = (RelativeLayout) findViewById(R.id.videotimeLayout);
		videotimeLayout.setOnClickListener(this);
		synctimeLayout = (LinearLayout) findViewById(R.id.synctimeLayout);
		synctimeLayout.setOnClickListener(this);
		syncgpsLayout = (LinearLayout) findViewById(R.id.syncgpsLayout);
		syncgpsLayout.setOnClickListener(this);
		voiceToggleButton = (ToggleButton) findViewById(R.id.voice_toggleButton);
		cameraToggleButton = (ToggleButton) findViewById(R.id.carema_toggleButton);
		videotipToggleButton = (ToggleButton) findViewById(R.id.videotip_toggleButton);
		videoloopToggleButton = (ToggleButton) findViewById(R.id.videoloop_toggleButton);
		// The user cannot flip the camera switch; its position changes only through
		// refreshCameraState.
		cameraToggleButton.setClickable(false);
		voiceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				logcat(TAG,"voiceToggleButton=isvoiceData=="+isvoiceData+"          isChecked=="+isChecked);
				if (!isvoiceData) { //仅在不是眼镜端状态回传引起时发送控制命令
					isvoiceData = false;
					if (isChecked) {
						logcat(TAG,"voiceToggleButton open voice"+isChecked);
						SyncData d = new SyncData();
						d.putInt("op", ImeSyncModule.OP_SETTING_VOICE_ON);
						ime.sendToWatch(d);
					} else {
						logcat(TAG,"voiceToggleButton closed voice==="+isChecked);
						SyncData d = new SyncData();
						d.putInt("op", ImeSyncModule.OP_SETTING_VOICE_OFF);
						ime.sendToWatch(d);
					}
				}
				
			}
		});
		cameraToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting the state the button already has does not fire this listener again,
				// because a CompoundButton only notifies on real changes.
				cameraToggleButton.setChecked(isChecked);
				logcat(TAG,"isOpenCamera="+isOpenCamera);
				// When isOpenCamera is false the change counts as a user request, and
				// OP_SETTING_CAMERA is sent with the new value in "openCamera".
				if (!isOpenCamera) {
					isOpenCamera = false;
					if (isChecked) {
						logcat(TAG,"  cameraToggleButton open Camera=="+isChecked);
						SyncData d = new SyncData();
						d.putInt("op", ImeSyncModule.OP_SETTING_CAMERA);
						d.putBoolean("openCamera",true);
						ime.sendToWatch(d);
					} else {
						logcat(TAG,"cameraToggleButton closed Camera=="+isChecked);
						SyncData d = new SyncData();
						d.putInt("op", ImeSyncModule.OP_SETTING_CAMERA);
						d.putBoolean("openCamera",false);
						ime.sendToWatch(d);
					}
				}
			}
		});

		videotipToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				logcat("css_toggle","videotipToggleButton=issetvideotip=="+issetvideotip+"          isChecked=="+isChecked);
				// Worked case: onResume asks for the tone state, and the reply arrives with state
				// 0. refreshSyncData stores 0 and calls setChecked. If the value differs, this
				// branch runs, swallows the change and sets 1. If it does not differ, the listener
				// is not called and refreshSyncData sets 1 itself.
				if(videotipState==0){
					videotipState=1;
					logcat("css_toggle", "关闭录像提示videotipToggleButton open video  tips==="+videotipState);
				}else{
					if (isChecked) {
						logcat("css_toggle", "开启录像提示videotipToggleButton open video  tips"+isChecked);
						SyncData d = new SyncData();
						d.putInt("op",ImeSyncModule.OP_SETTING_GLASS_VIDEO_TONE);
						// State 1 marks a set command, unlike the query in getVideoTipState, which
						// sends state 0; the glasses echo the state, and a non-zero echo produces
						// the success toast in refreshSyncData.
						d.putInt("state",1);
						d.putBoolean("isvideotone",true);
						ime.sendToWatch(d);
					}else {
						logcat("css_toggle", "关闭录像提示videotipToggleButton open video  tips==="+isChecked);
						SyncData d = new SyncData();
						d.putInt("op",ImeSyncModule.OP_SETTING_GLASS_VIDEO_TONE);
						d.putInt("state",1);
						d.putBoolean("isvideotone",false);
						ime.sendToWatch(d);
					}
				}
			}
		});
		videoloopToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				logcat("css_toggle","videoloopToggleButton=issetvideoloop=="+issetvideoloop+"          isChecked=="+isChecked);
				// Same handling as the video tone switch: a change made while videoloopState is 0
				// comes from a status reply and is only consumed; later changes send
				// OP_SETTING_GLASS_VIDEO_LOOP with state 1.
				if(videoloopState==0) {
					videoloopState=1;
					logcat("css_toggle", "开启循环录像videoloopToggleButton open video loop" + isChecked+"videoloopState=="+videoloopState);
				}else {
					if (isChecked) {
						logcat("css_toggle", "开启循环录像videoloopToggleButton open video loop" + isChecked);
						SyncData d = new SyncData();
						d.putInt("op", ImeSyncModule.OP_SETTING_GLASS_VIDEO_LOOP);
						d.putInt("state", 1);
						d.putBoolean("isvideoloop", true);
						ime.sendToWatch(d);
					} else {
						logcat("css_toggle", "关闭循环录像videoloopToggleButton closed video loop===" + isChecked);
						SyncData d = new SyncData();
						d.putInt("op", ImeSyncModule.OP_SETTING_GLASS_VIDEO_LOOP);
						d.putInt("state", 1);
						d.putBoolean("isvideoloop", false);
						ime.sendToWatch(d);
					}
				}
			}
		});

	}

	/**
	 * @dec 获取声音开关状态
	 */
	private void getVoiceState() {
		logcat(TAG,  "getVoiceState--------");
		// The flag is armed before the query goes out, so the reply applied through
		// refreshVoiceState and toggleButtonCheck moves the switch without the listener sending a
		// voice command.
		isvoiceData = true;
		logcat(TAG,  "isvoiceData=" + isvoiceData);
		SyncData d = new SyncData();
		d.putInt("op", ImeSyncModule.OP_SETTING_VOICE_STATE);
		ime.sendToWatch(d);
	}

	/**
	 * @dec 获取录像提示音状态
	 */
	private void getVideoTipState() {
		logcat(TAG,  "getVideoTipState--------");
		// The state 0 in this request marks it as a query; issetvideotip is overwritten by the
		// "isvideotone" value of the reply.
		issetvideotip = true;
		logcat(TAG,  "issetvideotip=" + issetvideotip);
		SyncData d = new SyncData();
		d.putInt("op", ImeSyncModule.OP_SETTING_GLASS_VIDEO_TONE);
		d.putInt("state",0);
		ime.sendToWatch(d);
	}
	/**
	 * @dec 获取循环录像状态
	 */
	private void getVideoLoopState() {
		logcat(TAG,  "getVideoLoopState--------");
		// Loop-recording query with state 0; the reply arrives as "glasses_video_loop" in
		// refreshSyncData.
		issetvideoloop = true;
		logcat(TAG,  "issetvideoloop=" + issetvideoloop);
		SyncData d = new SyncData();
		d.putInt("op", ImeSyncModule.OP_SETTING_GLASS_VIDEO_LOOP);
		d.putInt("state",0);
		ime.sendToWatch(d);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent=new Intent();
		switch (id) {
		case R.id.resetLayout:
			// 重置
			type="reset";
			String str_resetglass=getResources().getString(R.string.sure_reset_glasses);
			mDialogUtil.showExitDeleteDialog(RESET,str_resetglass);
			break;
		case R.id.unbindGlassLayout:
			// 弹出提示框，确定则解除绑定
			type="unbind";
			String title = mContext.getResources().getString(R.string.sure_unbind_glasses);
			mDialogUtil.showExitDeleteDialog(UNBIND, title);
			break;
		case R.id.leftLayout:
			logcat(TAG, "GlassSettingActivity    finish");
			finish();
			break;
		case R.id.wifiLayout:
			intent.setClass(GlassSettingsActivity.this, WifiControlActivity.class);
			intent.putExtra("intentType","GlassSettings");
			// Passes the last reported glasses WiFi state so the WiFi screen can start from it.
			intent.putExtra("wifiState",wifiState);
			startActivity(intent);
            break;
		// The three picker rows share VideoTimeActivity and request code 1; the chosen index comes
		// back with a "type" extra that onActivityResult uses to tell them apart.
		case R.id.videotimeLayout:
			intent.setClass(getApplicationContext(), VideoTimeActivity.class);
			intent.putExtra("position", videotimeposition);
			intent.putExtra("type", "videotime");
			intent.putExtra("dataArray", videotimes);
			logcat(TAG, "activity_videotimeposition=" + videotimeposition);
			startActivityForResult(intent, 1);
			break;
		case R.id.photoresolutionLayout:
			// The array may have been replaced by the glasses' own list in refreshSyncData, and
			// that list can be null, so the picker opens only when a list exists.
			if (photoResolutions != null) {
				intent.setClass(getApplicationContext(), VideoTimeActivity.class);
				intent.putExtra("position", photoresolutionposition);
				intent.putExtra("type", "photoresolution");
				intent.putExtra("dataArray", photoResolutions);
				logcat(TAG, "activity_photoresolutionposition=" + photoresolutionposition);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(GlassSettingsActivity.this,R.string.no_glassphotoresolution,Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.videoresolutionLayout:
			if(videoResolutions!=null){
				intent.setClass(getApplicationContext(), VideoTimeActivity.class);
				intent.putExtra("position", videoresolutionposition);
				intent.putExtra("type", "videoresolution");
				intent.putExtra("dataArray", videoResolutions);
				startActivityForResult(intent, 1);
				logcat(TAG, "activity_videoresolutionposition=" + videoresolutionposition);
			}else{
				Toast.makeText(GlassSettingsActivity.this,R.string.no_glassvideoresolution,Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.syncgpsLayout:
			logcat(TAG, "syncgpsLayout    getPhoneGps");
			// Starts location through the GlassLocation singleton, using the application context
			// so the screen itself is not held.
			GlassLocation.getInstance(getApplicationContext()).startLoc();
			break;
		case R.id.synctimeLayout:
			logcat(TAG, "synctimeLayout    ");
			imeUtil.synctimedata("glasssettings");
			break;
		case R.id.update_glassVersionLayout:
			// When an update exists, a glasses WiFi text that means not connected or not open
			// shows a style-4 dialog offering the WiFi screen; any other text asks for
			// confirmation, then a background upgrade is started through RESTORE_SYSTENM.
			if(isupdateGlass){
                logcat(TAG, "  update_glassVersionLayout   currentSsid="+currentSsid);
                String connectwifiUpgrade=mContext.getResources().getString(R.string.connect_wifi_upgradeglass);
                if (currentSsid.equals(wifinoconnected)) {
                    show("", connectwifiUpgrade, 4,"glasssettings");
                } else {
                    if (currentSsid.equals(wifi_not_open)) {
                        show("", connectwifiUpgrade, 4,"glasssettings");
                    } else {
                        //确认更新系统
                        String restoresystemtitle1 = mContext.getResources().getString(R.string.sure_upgrade_glasses);
                        mDialogUtil.showExitDeleteDialog(RESTORE_SYSTENM,restoresystemtitle1);
                    }
                }
			}else{
				Toast.makeText(getApplicationContext(),R.string.glass_version_isnew,Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}
	//使用dialog的更新系统升级方法
	public void showdialog() {
		bluetoothdialog= new SyncDialog(mContext, R.style.MyDialog
				, updateinfo,
				mContext.getResources().getString(R.string.go_now), mContext.getResources().getString(R.string.dialog_cancle),
				new SyncDialog.LeaveMeetingDialogListener() {
					@Override
					public void onClick( View view) {
						LogUtil.d(TAG,"Dialog====="+"click"+view.getId()+"dialog_tv_cancel_two"+R.id.dialog_tv_cancel_two+
								"dialog_tv_ok"+R.id.dialog_tv_ok);
						switch (view.getId()) {
							case R.id.dialog_tv_cancel_two:
								bluetoothdialog.cancel();
								ToastUtils.showToast(mContext, "现在就去",Toast.LENGTH_SHORT);
								imeUtil.updateGlassVersion(2);
								break;
							case R.id.dialog_tv_ok:
								bluetoothdialog.cancel();
								ToastUtils.showToast(mContext, "取消",Toast.LENGTH_SHORT);
								break;
							default:
								break;
						}
					}
				});
		bluetoothdialog.setCanceledOnTouchOutside(false);
		bluetoothdialog.setCancelable(false);
		bluetoothdialog.show();
	}


	/**
	 * 弹出弹窗
	 * String title 标题
	 * String content 内容
	 * int style 样式
	 * String type 方式
	 */
	public void show(String title, String content, int style, String type) {
		// The single myDialog is reconfigured on every call, and the callback is reattached, so
		// the action it reports always reaches dialogcallback.
		myDialog.setShowStyle(style);
		myDialog.setContent(title, content);
		myDialog.setType(type);
		myDialog.setDialogCallback(dialogcallback);
		myDialog.show();
	}
	/**
	 * @dec 删除本地
	 */
	private void disableLocalData() {
		// Removes every key from the "Install" preferences; commit writes them synchronously
		// before unbinding goes on.
		SharedPreferences sp = getSharedPreferences("Install",
				MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.clear();
		e.commit();
	}

	/**
	 * 设置开关状态
	 * @param type  开关类型
	 * @param isChecked 开关是否打开状态
     */
	public void toggleButtonCheck(String type,boolean isChecked){
		// A reported state is applied only while the matching flag is armed by a query. The flag
		// is cleared after setChecked, so a listener fired by that change still sees it set and
		// sends nothing, while later user taps send commands. A report arriving with the flag
		// clear is ignored.
		if (type.equals("voice")) {
			if (isvoiceData) {
				logcat(TAG,  "voicetoggleButtonCheck==" + isChecked);
				if (voiceToggleButton.isChecked() != isChecked) {
					voiceToggleButton.setChecked(isChecked);
					logcat(TAG,  "voicetoggleButtonCheck==" + "888888888");
				}
				isvoiceData = false;
			}
		}else if (type.equals("wifi")) {
			// WiFi has no switch on this screen, so the report is only logged and the flag
			// cleared.
			if (iswifidata) {
				logcat(TAG,  "wifitoggleButtonCheck==" + isChecked);
				iswifidata = false;
			}
		}else if(type.equals("camera")){
			if (isOpenCamera) {
				logcat(TAG,  "cameraToggleButtonCheck==" + isChecked);
				if (cameraToggleButton.isChecked() != isChecked) {
					logcat(TAG,  "cameraToggleButtonCheck==" + "--------");
					cameraToggleButton.setChecked(isChecked);
				}
				isOpenCamera = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is renewed on every resume because onStop removes it; the type string
		// matches the activityType that refreshSyncData accepts.
		ime.setRefreshData(this);
		ime.setTypee("glasssetting");
		// Each query arms its own flag before sending, and the glasses info request fills the
		// labels through the GlassInfo reply.
		getVoiceState();
		getVideoTipState();
		getVideoLoopState();
		imeUtil.getglassInfo();//获取眼镜信息
		logcat(TAG, TAG+"----------------------onRestart()");
		logcat(TAG, "onResume()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		logcat(TAG, TAG+"----------------------onDestroy()");
		// finish() here only marks the activity as finishing, because it is already being
		// destroyed.
		finish();// 退出即销毁
		if (ime != null) {
			ime.removeRefreshData(this);
		}
		// Stops the Volley queue made by volleyGet2 and drops it so a later fetch would create a
		// new one.
		if (queue != null) {
			queue.stop();
			queue = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Undoes the registration made in onResume, so replies arriving while the screen is hidden
		// are not handled here.
		if (ime != null) {
			ime.removeRefreshData(this);
		}
		logcat(TAG, TAG+"----------------------onStop()");
		super.onStop();
	}

	/**
	 * 设置显示控件的值
	 *
	 * @param videolength
	 *            视频录制时间
	 * @param glassVersion
	 *            眼镜系统版本号
	 * @param glasstime
	 *            眼镜端同步时间
	 */
	private void setText2(int videolength, String glassVersion, String glasstime,boolean wifistate ,String wifissid,String photoresolution,String videoresolution) {
		// Empty strings leave the earlier text in place; videolength is expected already in
		// minutes (a reply of 300 seconds arrives here as 5), and -1 switches both labels to the
		// "not set" text.
		if (!TextUtils.isEmpty(glassVersion)) {
			upgradeglassesTv.setText(getString(glassVersionRes3, glassVersion));
		}
		if (!TextUtils.isEmpty(glasstime)) {
			currenttimeTv.setText(getString(currenttimeRes1, glasstime));
		}
		if (!TextUtils.isEmpty(photoresolution)) {
			photoresolutionTv.setText(photoresolution);
			photoresolutionExplainTv.setText(getString(photo_resolution_Res,photoresolution));
		}
		if (!TextUtils.isEmpty(videoresolution)) {
			videoresolutionTv.setText(videoresolution);
			videoresolutionExplainTv.setText(getString(video_resolution_Res,videoresolution));
		}
		if(videolength!=-1){//有视频录制时间 返回值为 -1 时说明没有设置，所以显示时不显示时间，只提示未设置视频录制时间
			videotimeTv.setText(getString(videolengthRes, videolength));
			videotimeExplainTv.setText(getString(videolengthExplainRes, videolength));
		}else{
			videotimeTv.setText(R.string.no_set_videolength);
			videotimeExplainTv.setText(R.string.no_set_videolength);
		}
		if(!TextUtils.isEmpty(wifissid)){
			logcat(TAG, "眼镜端连接的wifiSSID==" + wifissid);
			wifiTv.setText(wifissid);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logcat(TAG, "requestCode11==" + requestCode);
		logcat(TAG, "resultCode11==" + resultCode);
		// A null Intent means the child closed without a result, and nothing changes; otherwise
		// the "type" extra picks the branch.
		if (data != null) {
			String type = data.getStringExtra("type");
			if (type.equals("videotime")) {
				// The index refers to videotimes, which holds seconds as strings; for example
				// "900" at index 2 gives 900 / 60 = 15 minutes, while the entry "-1" shows the
				// "not set" text.
				videotimeposition = data.getIntExtra("timeposition", -2);
				String videotime = videotimes[videotimeposition];
				if(videotime.equals("-1")){
					videotimeTv.setText(R.string.no_set_videolength);
					videotimeExplainTv.setText(R.string.no_set_videolength);
				}else{
					int videolength = Integer.valueOf(videotime) / 60;
					videotimeTv.setText(
							getString(videolengthRes,videolength));

					videotimeExplainTv.setText(getString(
							videolengthExplainRes,
							videolength));
				}
			}else if(type.equals("photoresolution")){
				// The returned index is looked up in the same array that was sent to the picker,
				// so both labels show that entry.
				photoresolutionposition = data.getIntExtra("photoresolutionposition", -1);
				photoresolutionTv.setText(photoResolutions[photoresolutionposition]);
				photoresolutionExplainTv.setText(getString(photo_resolution_Res, photoResolutions[photoresolutionposition]));
			}else if(type.equals("videoresolution")){
				videoresolutionposition = data.getIntExtra("videoresolutionposition", -1);
				videoresolutionTv.setText(videoResolutions[videoresolutionposition]);
				videoresolutionExplainTv.setText(getString(video_resolution_Res, videoResolutions[videoresolutionposition]));
			}else if (type.equals("updateGlass")){//wifi联机成功，眼镜更新
                logcat("","wifi连接成功，进行眼镜更新");
                String str_upgradeglass=getResources().getString(R.string.sure_upgrade_glasses);
                mDialogUtil.showExitDeleteDialog(RESTORE_SYSTENM,str_upgradeglass);
            }
		}
	}

	/**
	 * 打印消息
	 * 
	 * @param TAG
	 * @param content
	 */
	public void logcat(String TAG, String content) {
		if (isDeBug) {
			LogUtil.d(TAG, content);
		}
	}

	@Override
	public void refreshList(List<WifiData> datalist) {
		
	}

	/**
	 * @dec 刷新更新时的方法
	 */
	@Override
	public void refresh(boolean isopen) {
        // Only the flag is stored; the version text is updated when refreshState arrives.
        isupdateGlass=isopen;
        LogUtil.w(TAG, "glass isupdate state==============" + isopen);
	}

	@Override
	public void refreshState(String state) {
		LogUtil.w(TAG, "glass vsrdion state==============" + state);
        // The same version string is formatted with the "update available" or the "up to date"
        // resource depending on the flag; an empty state leaves the label as it was.
        if (isupdateGlass) {
            if (!TextUtils.isEmpty(state)) {
                upgradeglassesTv.setText(getString(glassVersionRes2, state));
            }
        } else {
            if (!TextUtils.isEmpty(state)) {
                upgradeglassesTv.setText(getString(glassVersionRes1, state));
            }
        }
	}

	@Override
	public void refreshGlassData(GlassData data) {
		
	}

	@Override
	public void refreshWifiState(boolean isopen) {
		toggleButtonCheck("wifi",isopen);
	}

	@Override
	public void refreshVoiceState(boolean isopen) {
		toggleButtonCheck("voice",isopen);
	}
	@Override
	public void refreshCameraState(boolean isopen) {
        if (isopen) {
        	// The label is updated on every report, but the switch moves only if the camera flag
        	// was armed.
        	cameraStateTv.setText(R.string.opened);
        } else {
        	cameraStateTv.setText(R.string.closed);
        }
		toggleButtonCheck("camera",isopen);
	}

	/**
	 * @dec 获取眼镜端广播回来的数据，做出相应的显示功能
	 */
	@Override
	public void refreshSyncData(SyncData data) {
		// Only messages whose activityType is "glasssetting" are handled; the "type" field then
		// selects glasses info, OTA data, video tone or video loop.
		if (data != null) {
			String activityType = data.getString("activityType");
			String imeType=data.getString("type");
			logcat(TAG, "activityType -------------" + activityType);
			if (activityType.equals("glasssetting")) {
				if(imeType.equals("GlassInfo")){
					logcat(TAG, "getGlassInfo data-------------");
					int videolength = data.getInt("videolength");
					logcat(TAG, "getGlassInfo data-------------");
					// The local duration list is replaced by the glasses' list. The position is
					// found by matching the reported seconds as text: 300 against
					// {"180","300","900"} gives index 1, and with no match the previous position
					// stays.
					videotimes = data.getStringArray("videolengthArray");

					if (videotimes != null) {
						if (videotimes.length > 0) {
							for (int i = 0; i < videotimes.length; i++) {
								if (("" + videolength).equals(videotimes[i])) {
									videotimeposition = i;
								}
							}
						} else {
							logcat(TAG, "没有获取到眼镜端的视频录制时间设置");
						}
					} else {
						logcat( TAG, "没有获取到眼镜端的视频录制时间设置22222222222");
					}
					if(videolength!=-1){//有视频录制时间 返回值为 -1 时说明没有设置，所以显示时不显示时间，只提示未设置视频录制时间
						videolength=videolength/60; //返回数值是秒，程序需要显示的单位是分钟，所以做转换
					}
					String glassVersion = data.getString("galssversion");
					String glasstime = data.getString("systemtime");
					boolean cameraState = data.getBoolean("cameraState",false);
					wifiState = data.getBoolean("wifiState",false);

					String currentPhotoResolution =data.getString("currentPhotoResolution","");
					//Photo_Resolution_List 眼镜分辨率数据返回，
					String[] photoresolutions =data.getStringArray("Photo_Resolution_List");
					// The field takes the new list even when it is null, so a later tap on the
					// photo row shows the "no resolution" toast instead of opening the picker.
					photoResolutions=photoresolutions;
					if (photoresolutions != null) {
						if (photoresolutions.length > 0) {
							for (int i = 0; i < photoresolutions.length; i++) {
								if (currentPhotoResolution.equals(photoresolutions[i])) {
									photoresolutionposition = i;
								}
							}
						} else {
							logcat(TAG, "没有获取到眼镜端的相片分辨率1");
						}
					} else {
						logcat( TAG, "没有获取到眼镜端的相片分辨率22222222");
					}

					String currentVideoResolution =data.getString("currentVideoResolution","");
					logcat( TAG, "没有获取到眼镜端的视频分辨率111currentVideoResolution=="+currentVideoResolution);
					//Video_Resolution_List 眼镜视频分辨率数据返回，
					String[] videoresolutions =data.getStringArray("Video_Resolution_List");
					if (videoresolutions != null) {
						if (videoresolutions.length > 0) {
							for (int i = 0; i < videoresolutions.length; i++) {
								if (currentVideoResolution.equals(videoresolutions[i])) {
									// Same lookup for video resolutions; the last matching index
									// wins and the old position stays when nothing matches.
									videoresolutionposition = i;
								}
							}
						} else {
							logcat(TAG, "没有获取到眼镜端的视频分辨率");
						}
					}
					videoResolutions=videoresolutions;

					if(wifiState){
						currentSsid = data.getString("wifiSsid");
						logcat(TAG, "GlassSettingsActivitycurrentSsid========" + currentSsid);
						// The wifiSsid value is mapped to display text: "true" and "0x" become the
						// not-connected text, and "false" becomes the not-open text. Any other
						// value is shown as the connected prefix plus the name. With WiFi reported
						// off, the not-open text is used without reading the field.
						if(currentSsid.equals("true")){
							currentSsid =wifinoconnected;
						}else if(currentSsid.equals("false")){
							currentSsid = wifi_not_open;
						}else if(currentSsid.equals("0x")){
							currentSsid = wifinoconnected;
						}else{
                            currentSsid=mContext.getResources().getString(R.string.connected)+currentSsid;
						}
					}else{
						currentSsid= wifi_not_open;
					}

					setText2(videolength, glassVersion, glasstime,wifiState,currentSsid,currentPhotoResolution,currentVideoResolution);
				}else if(imeType.equals("restoresystem")){//OTA升级信息
					logcat(TAG, "getRestoreSystem data-------------");
					int datatype=data.getInt("dataType");
					// Type 1 carries update availability and version; the update note named by
					// versionInfo is fetched off the UI thread, and the method returns before the
					// progress handling below.
					if(datatype==1){
						boolean isUpgrade=data.getBoolean("ota_upgrade",false);
						final String versioninfo=data.getString("versionInfo");
						logcat(TAG, "glass versioninfo==-------------"+versioninfo);
						isupdateGlass=isUpgrade;
						String glassversion=data.getString("verion");
                        // 版本更新说明需联网获取，放到子线程中
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                logcat(TAG, "glass versioninfo==-------------"+"版本更新说明"+versioninfo);
                                volleyGet2(versioninfo);
                            }
                        }).start();

						if (isupdateGlass) {
							if (!TextUtils.isEmpty(glassversion)) {
								upgradeglassesTv.setText(getString(glassVersionRes2, glassversion));
							}
						} else {
							if (!TextUtils.isEmpty(glassversion)) {
								upgradeglassesTv.setText(getString(glassVersionRes1, glassversion));
							}
						}
						return;
					}else if(datatype==2){//OTA升级下载进度
						int size=data.getInt("size");
						int dataSize=data.getInt("dataSize");
						// Progress is the fraction dataSize / size as a percentage, for example
						// 512 / 2048 = 0.25, giving 25. Float division by a size of 0 gives
						// Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0, when both are 0.
						// Exactly 100 triggers the success toast.
						float num = (float) dataSize / size;
						int result = (int) (num * 100);
						if (result == 100) {
							String upgradesystensuccess = getResources().getString(R.string.upgrade_system_success);
							ToastUtils.showToast(mContext, upgradesystensuccess, Toast.LENGTH_SHORT);
						}
						LogUtil.i("css_update","currentDataSize=="+dataSize+"totalDataSize====="+size+"文件下载进度==="+result+"%");
						// Every progress message reopens the style-5 dialog through show(), then
						// writes the fetched update note and the current percentage into it.
						show("", "", 5,"glasssettings");
						if (myDialog != null) {
							if (myDialog.isShowing()) {
								myDialog.setShowStyle(5);
								myDialog.setContent("", updateinfo);
								myDialog.setDownloadprogress(result);
							} else {
								myDialog.show();
							}
						}
					}
				}else if(imeType.equals("glasses_video_tone")){
					issetvideotip = data.getBoolean("isvideotone", false);
					// A state of 0 is the answer to the query sent in onResume and sets the switch
					// without sending a command; any other state, including -1 when the field is
					// missing, is taken as confirmation of a user change.
					videotipState=data.getInt("state",-1);
					LogUtil.i("css_toggle","眼镜端设置关闭录像提示"+issetvideotip+"   videotipState"+videotipState);
					if(videotipState==0){//状态信息返回
						videotipToggleButton.setChecked(issetvideotip);
						videotipState=1;
						LogUtil.i("css_toggle","眼镜端设置关闭录像提示videotipToggleButton"+issetvideotip+"   videotipState"+videotipState);
					}else{
						ToastUtils.showToast(mContext,"设置成功", Toast.LENGTH_LONG);
					}
				}else if(imeType.equals("glasses_video_loop")){
					issetvideoloop = data.getBoolean("isvideoloop", false);
					videoloopState=data.getInt("state",-1);
					LogUtil.i("css_toggle","眼镜端设置开启循环录像模式"+issetvideotip+"videoloopState=="+videoloopState);
					if(videoloopState==0){
						// Setting the switch while videoloopState is 0 lets its listener swallow
						// the change; the state is then armed at 1 for user changes.
						videoloopToggleButton.setChecked(issetvideoloop);
						videoloopState=1;
						LogUtil.i("css_toggle","眼镜端设置开启循环录像模式videoloopToggleButton"+issetvideotip+"videoloopState=="+videoloopState);
					}else{
						ToastUtils.showToast(mContext,"设置成功", Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

	/**
	 * get获取网络数据
	 */
	private void volleyGet2(String versionInfo) {
		// The queue is created lazily with a double check under a class-wide lock, because this
		// method is called from a background thread.
		if(queue==null){
			synchronized(this.getClass()){
				if(queue==null){
					queue = Volley.newRequestQueue(mContext);
				}
			}
		}

		String url;
		// The base address comes from the GLASS_SYSTEM_URL entry of ConfigManager, and the file
		// name reported by the glasses is appended; without one, the fixed file
		// "updateinfo0101.txt" is used.
		String system = ConfigManager.getInstance(mContext).getAddressConfigBean("GLASS_SYSTEM_URL").getPriorityValue();
		if(TextUtils.isEmpty(versionInfo)){
			 url=system+"updateinfo0101.txt";
		}else{
			 url=system+versionInfo;
		}

		StringRequest request = new StringRequest(com.android.volley.Request.Method.GET,url , new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e(TAG,"获取版本信息"+ s);
				try {
					JSONObject jsonObject2 = new JSONObject(s);
					// The note is kept in updateinfo for showdialog and the progress dialog; if
					// the JSON cannot be parsed, the previous value stays.
					updateinfo = jsonObject2.getString("updateinfo");
					Log.e(TAG,"updateinfo==="+updateinfo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG,"get请求失败"+volleyError.toString());
			}
		});
		// Volley runs the request asynchronously and delivers the response on the main thread, so
		// onResponse can write updateinfo without further locking.
		queue.add(request);
	}

}
