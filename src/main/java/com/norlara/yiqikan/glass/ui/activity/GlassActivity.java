/*
 * Shows the status of a paired pair of glasses and keeps it up to date: model, Android and
 * firmware versions, serial number, storage use, battery level and Bluetooth name. onCreate
 * registers two broadcast receivers, binds the views, asks the sync manager to connect to the
 * locked Bluetooth address and requests glass info and contact sync. Replies come back through the
 * RefreshData callback refreshSyncData, which fills the views and records the glass Wi-Fi state.
 * From onResume to onPause a 30-second timer polls the battery level through a Handler on the main
 * thread. A lost link while the screen is in front shuts down the app.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;
import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.contactslite.ContactsLiteModule;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.wifi.WifiApAdmin;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GlassActivity extends Activity implements
		View.OnClickListener, RefreshData {
	/**
	 * Views bound in initView; onCreate calls initView before anything writes to them.
	 */
	private TextView left,  right, center, capacityTv, electricityTv,
		snTv, modelTv, androidversionTv,versionTv,
			capacityTv1,capacityTv2;
	private RelativeLayout topLayout,glassphotoLayout,glassBluetoothNameLayout ,header ;
	private ProgressBar progressbar,capacityprogressbar;
	private LinearLayout leftLayout, rightLayout;
	private ImeUtil imeUtil;
	ImeSyncModule ime;
    private Receiver nReceiver;
    private  TextView bluetoothNameTv;
    String bluetoothName;
	
    private String TAG ="cs";
    boolean isDeBug =true;
	
	/**
	 * Points at the latest created instance and is used as the Context by the receivers and
	 * WifiApAdmin.
	 */
	public static GlassActivity sActivity = null;
	String currentSsid="";
	String currentwifiIp;
	/**
	 * Filled from "GlassInfo" messages in refreshSyncData and passed on to GlassPhotoActivity.
	 */
	boolean wifiState;
	
	/**
	 * Read in audio_connect; used as the SSID text when the glass reports Wi-Fi off.
	 */
	private String wifi_not_open ;
	/**
	 * Read in initView; used as the SSID text when the glass reports the SSID value "true".
	 */
	private String wifinoconnected ;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    
    private boolean isFirst =false;
	private ImageView glassphotoImageView;
	/**
	 * Blocks a second launch of the photo screen until onRestart sets it back to true.
	 */
	private boolean isClickGlassPhoto=true;
	private  GlassDetect mGlassDetect;
	DefaultSyncManager defaultSyncManager;
	/**
	 * True from onCreate or onRestart until onPause or onStop; the lost-link receiver only warns
	 * and exits while it is true.
	 */
	private boolean isAlive = false;

	private boolean mFlag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must run before setContentView, because window features can't be requested once content
		 // is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set first, because ImeUtil and both receiver registrations below use it as their
		// Context.
		sActivity = this;
		isAlive = true;
		setContentView(R.layout.activity_glassinfo);
		imeUtil = new ImeUtil(sActivity);
		ime = imeUtil.getIme();

		isFirst =true;
		logcat(TAG,"GlassActivity  onCreate-----------"+sActivity.getCacheDir().getAbsolutePath());
		logcat(TAG,"GlassActivity  getDiskCacheDir-----------"+GlassUtils.getDiskCacheDir(sActivity));
		App.getInstance().addActivity(this);
		GlassLocation.getInstance(getApplicationContext()).startLoc();
		mSharedPreferences=sActivity.getSharedPreferences("Install", Context.MODE_PRIVATE);
		mEditor=mSharedPreferences.edit();

		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("error_not_connect");
		filter_dynamic.addAction("receiver.action.STATE_CHANGE");
		// From API 33 on, dynamically registered receivers must declare whether they are exported;
		// NOT_EXPORTED limits these custom actions to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			sActivity.registerReceiver(bluetoothReceiver, filter_dynamic, Context.RECEIVER_NOT_EXPORTED);
		} else {
			sActivity.registerReceiver(bluetoothReceiver, filter_dynamic);
		}

		initView();
		// Both must be assigned before audio_connect, which reads them straight away.
		mGlassDetect =  GlassDetect.getInstance(sActivity);
		defaultSyncManager = DefaultSyncManager.getDefault();
        audio_connect();
		setProgressBarIndeterminateVisibility(true);
		syncContact(true);
	}

	public void setRefresh(){
		// Makes this activity the listener for ime replies, with the type "glassinfo"; onPause and
		// onDestroy remove it again.
		ime.setRefreshData(this);
		ime.setTypee("glassinfo");
	}
    private void audio_connect() {
        // Listens for headset profile changes so the last headset state is kept in the "Install"
        // preferences.
        nReceiver = new Receiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        sActivity.registerReceiver(nReceiver, filter1);
        
        wifi_not_open = getResources().getString(R.string.wifi_not_open);
		// The locked address is checked with checkBluetoothAddress before it goes to GlassDetect;
		// an empty or invalid address skips the audio connect and the "phone_checked" flag. Any
		// exception thrown there is swallowed.
		String sAddress = defaultSyncManager.getLockedAddress();
		logcat(TAG, "BLUETOOTH SET sAddress==" + sAddress);
		int num = 12;
		if (TextUtils.isEmpty(sAddress)) {
			logcat(TAG, "defaultSyncManager.getLockedAddress()===" + sAddress);
		} else {
			try {
				boolean isAddrsss = BluetoothAdapter.checkBluetoothAddress(sAddress);
				if (isAddrsss) {
					logcat(TAG, sAddress+"   \u662f\u6b63\u786e\u7684\u84dd\u7259\u5730\u5740"+isAddrsss);

					mGlassDetect.setLockedAddress(sAddress);
					mGlassDetect.set_audio_connect();
					saveData("phone_checked", true);
				} else {
					logcat(TAG, sAddress+"   \u4e0d\u662f\u6b63\u786e\u7684\u84dd\u7259\u5730\u5740"+isAddrsss);

				}
			} catch (Exception e) {
			}

		}

		logcat(TAG, "BLUETOOTH SET voiceaudio==" +  num);
		logcat(TAG, "BLUETOOTH STATE==" + num);
		// connect is called with the locked address in both branches, even when it is empty; only
		// when DefaultSyncManager.isConnect() is false is message 12 also sent. num is only
		// logged.
		if(DefaultSyncManager.isConnect()){
			logcat(TAG, "BLUETOOTH STATE1111==" + num);
			defaultSyncManager.connect(sAddress);
		}else{
			defaultSyncManager.connect(sAddress);
			logcat(TAG, "BLUETOOTH STATE222222222==" + num);
			defaultSyncManager.sendEmptyMessage(12);
		}



		// Asks the glass for its info and the time data; replies arrive later through
		// refreshSyncData.
		imeUtil.getglassInfo();
		imeUtil.synctimedata("glassinfo");
    }

	private void saveData(String key, boolean value) {
		mEditor.putBoolean(key, value);
		// commit writes to disk synchronously on the calling thread, which here is the main thread
		// or a receiver callback.
		mEditor.commit();
	}

	private void initView() {
		wifinoconnected = getResources().getString(R.string.wifi_no_connected);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		topLayout.setBackgroundColor(getResources().getColor(
				R.color.toplayout_color));
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		leftLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		left = (TextView) findViewById(R.id.leftTv);
		right = (TextView) findViewById(R.id.rightTv);
		center = (TextView) findViewById(R.id.centerTv);
		// The left title view acts as a back icon; a tap on leftLayout finishes the activity.
		left.setBackgroundResource(R.mipmap.ic_back_icon);
		left.setWidth(15);
		left.setHeight(15);
		left.setPadding(20, 20, 20, 20);
		center.setText(R.string.my_glass);
		center.setTextColor(getResources().getColor(R.color.text_black));
		// The centre text colour is set twice, so the second colour is the one shown.
		right.setText(R.string.glass_settings);
		center.setTextColor(getResources().getColor(R.color.issue_pic_item));
	
		
		capacityTv = (TextView) findViewById(R.id.capacityTv);
		capacityTv1 = (TextView) findViewById(R.id.capacityTv1);
		capacityTv2 = (TextView) findViewById(R.id.capacityTv2);
		capacityprogressbar =(ProgressBar) findViewById(R.id.capacityprogressbar);

		electricityTv = (TextView) findViewById(R.id.electricityTv);
		snTv = (TextView) findViewById(R.id.snTv);
		modelTv = (TextView) findViewById(R.id.modelTv);
		androidversionTv = (TextView) findViewById(R.id.androidversionTv);
		versionTv = (TextView) findViewById(R.id.versionTv);

		glassphotoLayout= (RelativeLayout) findViewById(R.id.glassphotoLayout);
		glassphotoLayout.setOnClickListener(this);
	
		glassBluetoothNameLayout= (RelativeLayout) findViewById(R.id.glassBluetoothNameLayout);
		glassBluetoothNameLayout .setVisibility(View.VISIBLE);
		glassBluetoothNameLayout .setOnClickListener(this);
		bluetoothNameTv =(TextView) findViewById(R.id.bluetoothNameTv);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		// Stays visible until the first GlassInfo message with a model reaches setText2.
		progressbar.setVisibility(View.VISIBLE);

		header = (RelativeLayout)findViewById(R.id.header1) ;
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent intent = new Intent();
		switch (viewId) {
		case R.id.glassphotoLayout:
			if(isClickGlassPhoto){
				isClickGlassPhoto =false;
				// If the glass reported Wi-Fi off, it is told to turn Wi-Fi on before the photo
				// screen opens; the last known state, SSID and IP are passed along as extras.
				if(!wifiState){
					SyncData data = new SyncData();
					data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_ON);
					ime.sendToWatch(data);
				}
				intent = new Intent(this, GlassPhotoActivity.class);		
				intent.putExtra("intentType", "GlassInfo");
				intent.putExtra("wifiState", wifiState);		
				intent.putExtra("currentSsid", currentSsid);	
				intent.putExtra("currentwifiIp", currentwifiIp);	
				logcat(TAG," GlassActivity\u8df3\u8f6c\u5230\u6211\u7684\u773c\u955c\u76f8\u518c");
			startActivity(intent);
			// The guard is cleared in onRestart.
			}
			break;
		case R.id.glassBluetoothNameLayout:

			intent.setClass(GlassActivity.this, BluetoothNameActivity.class);
			String name =bluetoothNameTv.getText().toString().trim();
			intent.putExtra("bluetoothName",name );
			// Request codes 2 (name) and 1 (settings) are not checked later; onActivityResult
			// branches on resultCode alone.
			startActivityForResult(intent, 2);
			break;
		case R.id.leftLayout:
			finish();
			break;
		case R.id.rightLayout:
			intent.setClass(GlassActivity.this, GlassSettingsActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}



	@Override
	protected void onResume() {
		logcat(TAG,"onResume()");
		setRefresh();
		imeUtil.getglassInfo();
		// The battery poll runs only while in front: started here and cancelled in onPause.
		setScanTimer();
		super.onResume();
	}

	
	@Override
	protected void onRestart() {		
		super.onRestart();
		isClickGlassPhoto = true;
		isAlive = true;
		// isFirst is true only for the first pass after onCreate and is cleared on every restart.
		isFirst =false;
		logcat(TAG,"onRestart()");
	}
	
	@Override
	protected void onPause() {
		logcat(TAG,"GlassActivity  onPause()");
		// Removing the listener and stopping the timer here keeps glass replies from updating a
		// hidden screen.
		isAlive = false;
		if(ime!=null)ime.removeRefreshData(this);
		cancelScanTimer();
		super.onPause();
	}
	
	@Override
	protected void onStop() {	
		super.onStop();
		isAlive = false;
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; the glass is then told to close its server.
		super.onBackPressed();
		logcat(LogUtil.TAG, "GlassActivity send order to close server");
		logcat(LogUtil.TAG, "glass close server");
		SyncData data = new SyncData();
		data.putInt("op", ImeSyncModule.OP_CLOSE_SERVER);
		ime.sendToWatch(data);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in onCreate, so both can be unregistered here;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		unregisterReceiver(bluetoothReceiver);
		sActivity.unregisterReceiver(nReceiver);
		if(ime!=null)ime.removeRefreshData(this);
	}

	private void setText2(String glassmodel, String androidVersion,
			String glassVersion, String glassSn, int electricity,
			String capacity,String bluetoothname){
		logcat(TAG,"   setText2==wifiState2+"+wifiState+"model2=="+glassmodel+"androidversion2=="+androidVersion+"glassversion2="+glassVersion+
				"capacity=="+capacity);
		progressbar.setVisibility(View.INVISIBLE);

		// capacity arrives as "used:free"
		String[] capacitys =capacity.split(":");
		logcat(TAG,"\u5df2\u7528\uff1a"+capacitys[0]+"\u5269\u4f59\uff1a"+capacitys[1]);
		Constants.glassversion =glassVersion;
		capacityTv.setText(getString(R.string.capacity_text2, capacitys[1]));
		capacityTv1.setText(capacitys[0]+"G");
		capacityTv2.setText(capacitys[1]+"G");

		Float num1 = Float.valueOf(capacitys[0]);
		Float num2 = Float.valueOf(capacitys[1]);

		// Total rounded to two decimals, e.g. 3.456 + 12.5 = 15.956, times 100 gives 1595.6, which
		// rounds to 1596, so 15.96G.
		float b = Math.round((num1+num2)*100.0F)/100.0F;
		capacityTv2.setText(b+"G");

		NumberFormat numberFormat = NumberFormat.getInstance();

		numberFormat.setMaximumFractionDigits(0);
		// Used share as a whole percent, e.g. 3.5 / 16 * 100 = 21.875, formatted with no fraction
		// digits as "22". Integer.valueOf then parses that text for the progress bar.
		String result = numberFormat.format(num1/(num1+num2)*100.0F);

		int  progressValue =Integer.valueOf(result);


      capacityprogressbar.setProgress(progressValue);

		electricityTv.setText(electricity + "%");
		snTv.setText(glassSn);
		modelTv.setText(glassmodel);
		androidversionTv.setText(androidVersion);
		versionTv.setText(glassVersion);

		// Keeps the name in a field as well as in the view; onClick reads it from the view for
		// BluetoothNameActivity.
		bluetoothName =bluetoothname;
		bluetoothNameTv.setText(bluetoothname);
		logcat(TAG, "   setText2==end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logcat(TAG,"requestCode11=="+requestCode);
		logcat(TAG,"resultCode11=="+resultCode);
			// resultCode 1 with extra "unbind" equal to "unbind" sends the user to
			// BindGlassActivity and closes this screen; resultCode 2 only updates the name view.
			if(resultCode==1){
				if(data!=null){
					String type =	data.getStringExtra("type");
					String unbind =	 data.getStringExtra("unbind");
					logcat(TAG,"unbind=="+unbind);
					if (unbind.equals("unbind")) {
						Intent intent = new Intent(this,
								BindGlassActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}

			else if(resultCode==2){
					if(data!=null){
						String bluetoothname =	data.getStringExtra("bluetoothname");
						bluetoothNameTv .setText(bluetoothname);
					}	
				}	
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !mFlag) {
			// 第一次按下back键
			logcat(TAG,"GlassActivity  onKeyDown-----------finish");
			// The first back press, with no key repeat, goes through onBackPressed, so the
			// close-server message is sent, and the event is consumed.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void logcat(String tag,String content){
		// The tag argument is ignored; every line is written under the TAG field, and only while
		// isDeBug is true.
		if(isDeBug)LogUtil.d(TAG, content);
	}

	@Override
	public void refreshList(List<WifiData> datalist) {

	}


	@Override
	public void refresh(boolean isopen) {

	}

	@Override
	public void refreshState(String string) {

	}

	@Override
	public void refreshGlassData(GlassData data) {

	}

	@Override
	public void refreshWifiState(boolean isOpen) {
		
	}

	@Override
	public void refreshVoiceState(boolean isOpen) {
		
	}

	@Override
	public void refreshCameraState(boolean isopen) {
		
	}

	@Override
	public void refreshSyncData(SyncData syncData) {
		// Only messages with activityType "glassinfo" are handled, matching the type set in
		// setRefresh. Inside them, "GlassInfo" carries the full status and "glasses_electricity"
		// carries battery updates from the timer poll.
		if(syncData!=null){
			String activityType =syncData.getString("activityType");
			logcat("", "activityType==="+activityType);
			if(activityType.equals("glassinfo")){
				String type =syncData.getString("type");
				logcat(TAG, "data  type==="+type);
				if(type.equals("GlassInfo")){
					logcat(TAG, "getGlassInfo-----------");
					String  glassmodel = syncData.getString("model");
					String androidVersion = syncData.getString("androidversion");
					String  glassVersion = syncData.getString("galssversion");
					String  glassSn = syncData.getString("sn");
					String bluetoothname =syncData.getString("bluetoothname");
					int versioncode= syncData.getInt("versioncode",-1);
					// Stored in the static Constants fields with the version string, so other
					// screens can read the last reported firmware; -1 when the key is missing.
					Constants.glassversioncode =versioncode;
					logcat(TAG,"versioncode=="+versioncode);


					logcat(TAG,"currentSsid"+currentSsid);
					logcat(TAG,"current connect wifiIp"+currentwifiIp);
					int electricity = syncData.getInt("electricity");
					String  capacity = syncData.getString("capacity");
					// The views are filled only when a model is present, so a reply without a
					// model leaves the spinner visible.
					if(!TextUtils.isEmpty(glassmodel)){
						setText2(glassmodel, androidVersion, glassVersion, glassSn,electricity,capacity,bluetoothname);

					}
					wifiState= syncData.getBoolean("wifiState",false);
					if(wifiState){
						currentSsid =syncData.getString("wifiSsid");
						logcat(TAG,"GlassActivity currentSsid"+currentSsid);
						currentwifiIp =syncData.getString("ipaddress");
						logcat(TAG,"\u4fdd\u5b58Ip\u5230SharedPreferences"+currentwifiIp);
						if(currentSsid.equals("true")){
							currentSsid=wifinoconnected;
						}else if(currentSsid.equals("false")){
							currentSsid=wifi_not_open;
						}
						else if (!currentwifiIp.equals("0.0.0.0")) {
							SharedPreferences mySharedPreferences = getSharedPreferences("wifiAp", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putString("wifiIp", currentwifiIp);
							editor.commit();
						}
						
					}else{
						currentSsid =wifi_not_open;
					}	
	            }else if(type.equals("glasses_electricity")){
					int  galsselectricity = syncData.getInt("chargeNumber",-1);
					// The charging flag picks between a prefixed text and the plain percentage; a
					// missing "chargeNumber" shows -1.
					boolean isCharging =syncData.getBoolean("isCharging",false);
					if(isCharging){
						electricityTv.setText("\u6b63\u5728\u5145\u7535:"+galsselectricity+"%");
					}else{
						electricityTv.setText(galsselectricity+"%");
					}
					logcat("", "GlassActivity \u6536\u5230\u7684\u773c\u955c\u7aef\u7535\u91cf\u4fe1\u606f===" + isCharging+"   ==" + galsselectricity+"%");	
					}
			}else{
				logcat("", "GlassActivity \u6536\u5230\u7684activityType===" + activityType );
			}
		}
	}
	 /**
	  * Registered in onCreate for "error_not_connect" and "receiver.action.STATE_CHANGE", but only
	  * the second action does anything here.
	  */
	 private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logcat("css", "\u63a5\u6536\u81ea\u5b9a\u4e49\u52a8\u6001\u6ce8\u518c\u5e7f\u64ad\u6d88\u606f");
				final String action = intent.getAction();
				
				if ("receiver.action.STATE_CHANGE".equals(action)) {
					// A missing "extra_state" defaults to STATE_OFF, so it is treated as a lost
					// connection.
					int bluetoothState = intent.getIntExtra("extra_state",
							BluetoothAdapter.STATE_OFF);
					final boolean isConnect = bluetoothState == BluetoothAdapter.STATE_ON;
					logcat(TAG,isConnect + "    isConnect");
					
					if (isConnect) {

						// On reconnect the glass info is requested again to refresh the views.
						imeUtil.getglassInfo();

					} else {
						WifiApAdmin ap =new WifiApAdmin(GlassActivity.sActivity);
						
						logcat("", "\u624b\u673a\u4e0e\u773c\u955c\u901a\u8baf\u4e0d\u6210\u529f"+isConnect+ ap.iswifiApEnabled());						      						
						// Only while the activity is in front: the user is warned, the phone
						// hotspot is closed if it is on, and the whole app exits through App.
						if(isAlive ){
							Toast.makeText(GlassActivity.sActivity,
									R.string.bluetooth_connect_error,
									Toast.LENGTH_SHORT).show();
							if (ap.iswifiApEnabled()) {
								WifiApAdmin.closeWifiAp(GlassActivity.sActivity);
							}
							App.getInstance().exit();
						}
					}
				}	
			}
		};
		Timer timer;
		TimerTask task;


		/**
		 * Keeps one poll task: an existing task is cancelled before a new one is scheduled on the
		 * same Timer. The first run is after 30 s, then every 30 s.
		 */
		private void setScanTimer() {
			if (timer != null) {
				if (task != null) {
					task.cancel();
				}
				task = new MyTimerTask();
				timer.schedule(task, 1000 * 30, 1000 * 30);
			} else {
				timer = new Timer();
				task = new MyTimerTask();
				timer.schedule(task, 1000 * 30, 1000 * 30);				
			}
		}

		public void cancelScanTimer() {
			// Cancelling the Timer stops its thread; both fields are nulled so setScanTimer builds
			// a new Timer on the next onResume.
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) {
				timer.cancel(); // cancel all the tasks in schedule
				timer = null;
			}
		}

		class MyTimerTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts message 1; the Handler does the work
				// on the thread that created it.
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}

		private int   GLASS_ELECTRICITY= 1;

		/**
		 * Created with the activity on the main thread, so handleMessage runs there; what == 1
		 * requests the glass battery level.
		 */
		private Handler mHandler = new Handler() {
		    @Override
		    public void handleMessage(android.os.Message msg) {
		    	switch (msg.what) {
				case 1:
					logcat("", "\u83b7\u53d6\u773c\u955c\u7535\u91cf\u4fe1\u606f" );
					imeUtil.getGlassElectricity();
					break;

				default:
					break;
				}
		    }
		};

		private void syncContact(final boolean value){
			// Sync starts only when the contacts module reports a connection; otherwise nothing
			// happens.
			boolean isConnect= ((ContactsLiteModule) ContactsLiteModule.getInstance(this.getApplicationContext())).getConnectionState();
			Log.d(TAG, "isConnect " + isConnect);
			if(isConnect) {
				// The contacts query runs off the main thread. The sync request and setSyncEnable
				// are sent only when at least one contact exists, and the cursor is closed in
				// every case.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "run: syncContact ");
						Message message = new Message();
						Cursor cursor =getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
						if(cursor != null && cursor.getCount() != 0) {
							Log.e(TAG, "run: cursor:" + cursor.getCount());
							ContactsLiteModule clm = (ContactsLiteModule) ContactsLiteModule.getInstance(GlassActivity.this.getApplicationContext());

							clm.sendSyncRequest(value, mHandler);

							clm.setSyncEnable(value);
						}
						if(cursor !=null){
							cursor.close();
						}
					}
				}).start();
			}
		}

	class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isDeBug)Log.d(TAG, "onReceive "+intent.getAction());
            
            if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
                // A missing EXTRA_STATE defaults to STATE_CONNECTED, so it is recorded as true;
                // every other state is saved as false under "last_headset_state".
                int state=intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED) ;
                if(state==BluetoothHeadset.STATE_CONNECTED){
                	saveData("last_headset_state", true);
                    
                }else{
                	saveData("last_headset_state", false);
                }
            }
        }
    }
	
	
	
}
