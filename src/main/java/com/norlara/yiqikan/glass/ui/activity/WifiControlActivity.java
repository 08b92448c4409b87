/*
 * Lets the phone view and control the Wi-Fi of a paired glass device. Every action is a SyncData
 * message with an "op" code sent through the ImeSyncModule singleton, and replies arrive later
 * through the RefreshData callback registered in onCreate. On start the activity asks for the
 * glass Wi-Fi state, which sets the toggle; turning the toggle on sends Wi-Fi on plus a scan
 * request. The scan result lands in refreshList, is staged in list1, and myHandler copies it into
 * the adapter's list on the UI thread. In the GlassPhoto and Issue flows, a known glass IP is
 * stored in Constants.ip and the activity finishes with result 1 naming the photo screen.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.wifi.WifiAdmin;
import com.norlara.yiqikan.glass.ui.adapter.WifiListAdapter;
import com.norlara.yiqikan.glass.ui.view.MyDialog;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiControlActivity extends Activity implements View.OnClickListener{
	private static String TAG = "css_WifiControlActivity";
	public static WifiAdmin admin;
	WifiManager wifiManager;
	WifiListAdapter adapter;
	/**
	 * Backing list of the adapter; only myHandler's message 1 refills it, by copying list1.
	 */
	List<WifiData> list;
	/**
	 * Staging list built from scan results, with the connected network first; item clicks index
	 * into it, so positions assume it matches what the adapter shows.
	 */
	List<WifiData> list1;
	Context mContext;
	/**
	 * wifiSsid is the phone's SSID to look for in the glass scan and is set to "" once matched;
	 * intentType is the caller's flow name and is dereferenced without a null check throughout, so
	 * the launching intent must supply it.
	 */
	String wifiSsid,intentType;
	/**
	 * Target SSID: first the phone's SSID from the intent, then replaced by the SSID of the tapped
	 * list item; it is sent with the password in dialogdo.
	 */
	private String ssId;
	TextView left,right,center;
	/**
	 * netId of the last tapped network, sent with the forget, disconnect and reconnect ops; it
	 * stays 0 until an item is tapped.
	 */
	private int netId;
	public boolean isOpen;
	public boolean isreceivedata;
	private LinearLayout rightLayout,leftLayout;
	private RelativeLayout topLayout;
	private boolean wifiState;
	/**当前WIFI信息 */
	private WifiInfo mWifiInfo;
	private ToggleButton wifiToggleButton;
	private ListView wifiLv;
	ImeSyncModule ime;
	MyDialog myDialog;
	private ProgressBar progressBar;
	private TextView noWifiTv;
	private LinearLayout wifiLayout;

	/**
	 * starttime is taken when a connect request goes out in the GlassPhoto or Issue flow, endtime
	 * when the IP reply arrives, and the gap is logged.
	 */
	private long starttime;

	private long endtime;
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.glass_wifi);
		mContext = this;
		App.getInstance().addActivity(this);
		// The callback and the "wificontrol" type are set before initView, which already sends the
		// state query; refreshSyncData filters replies on this same type string.
		ime = ImeSyncModule.getInstance(WifiControlActivity.this);
        ime.setRefreshData(refreshData);
        ime.setTypee("wificontrol");
		initView();
	}
	private void initView() {
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		topLayout.setBackgroundColor(getResources().getColor(R.color.toplayout_color));
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		leftLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		left = (TextView) findViewById(R.id.leftTv);
		right = (TextView) findViewById(R.id.rightTv);
		center = (TextView) findViewById(R.id.centerTv);
		left.setBackgroundResource(R.mipmap.ic_back_icon);
		left.setHeight(15);left.setWidth(15);left.setPadding(20, 20, 20, 20);
		center.setText(R.string.my_glass);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		wifiToggleButton = (ToggleButton) findViewById(R.id.wifi_toggleButton);
		wifiLv = (ListView) findViewById(R.id.wifiListView);
		noWifiTv = (TextView) findViewById(R.id.nowifitv);
		wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// intentType selects the flow: GlassPhoto and Issue show the spinner at once, and
		// GlassSettings shows it only when the caller reports glass Wi-Fi as on.
		intentType = getIntent().getStringExtra("intentType");
		logcat(TAG, "intentType=="+intentType);
		init();
		ssId = getIntent().getStringExtra("ssid");
        // For these two flows the intent must also carry "ssid", because it is used without a null
        // check.
        if (intentType.equals("GlassPhoto") | intentType.equals("Issue")) {
        	progressBar.setVisibility(View.VISIBLE);
			logcat(TAG, "手机连接的wifi的ssid=="+ssId);
			// Strips surrounding double quotes, so "\"Home\"" becomes "Home" and can equal the
			// bare SSIDs in the glass scan.
			if (ssId.startsWith("\"") && ssId.endsWith("\"") && ssId.contains("\"")) {
				ssId = ssId.replace("\"","");
			}
        }else if (intentType.equals("GlassSettings")) {
        	wifiState = getIntent().getBooleanExtra("wifiState", false);
        	if (wifiState) {
        		progressBar.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
        wifiSsid = ssId;
		if (ssId!=null && !ssId.equals("")) {
			// arg1 = 1 tells myHandler to show the list layout but keep the spinner running while
			// the glass is queried.
			myHandler.obtainMessage(1, 1, 0).sendToTarget();
		}
		getWifiState();
	}
	@SuppressLint("NewApi")
	private void init() {
		list = new ArrayList<WifiData>();
		list1 = new ArrayList<WifiData>();
		adapter = new WifiListAdapter(WifiControlActivity.this, list);
		wifiLv.setAdapter(adapter);
		wifiToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				wifiToggleButton.setChecked(isChecked);
				logcat(TAG, TAG+"isOpen=="+isOpen+"          isChecked=="+isChecked);
				logcat(TAG, TAG+"isreceivedata="+isreceivedata);
				// While iswifidata is true, a check change is taken as toggleButtonCheck mirroring
				// the glass state, and no op is sent back to it.
				if (!iswifidata) {
					isreceivedata = false;
					if(isChecked){
						logcat(TAG, TAG+"open wifi"+isChecked);
						wifiLv.setVisibility(View.VISIBLE);
						SyncData data = new SyncData();
					    data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_ON);
					    ime.sendToWatch(data);
					    logcat(TAG, "progressBar=INVISIBLE");
					    // Turning on also starts a scan; its result returns later through
					    // refreshList.
					    getWifiList();
					}else{
						logcat(TAG, TAG+"closed wifi==="+isChecked);
						SyncData data = new SyncData();
					    data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_OFF);
					    ime.sendToWatch(data);
						wifiLv.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		wifiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads list1, not the adapter's list; the two match once myHandler has copied
				// list1 over.
				WifiData wifiData = list1.get(position);
				ssId = wifiData.SSID;
				netId = wifiData.getNetId();
				// netId -1 or -2 is treated as a network never joined and gets dialog style 1;
				// otherwise a connected network gets style 2 and a previously joined one style 3.
				if (netId == -2 || netId == -1) {
					logcat(TAG, "未连接"+ssId+"   netId=="+netId);
					show(list1.get(position).SSID, "",1);
				}else{
					if (wifiData.status) {
						logcat(TAG, "已连接  "+ssId+"   netId=="+netId);
						show(list1.get(position).SSID, "", 2);
					}else{
						logcat(TAG, "连接过  "+ssId+"   netId=="+netId);
						show(list1.get(position).SSID, "", 3);
					}
				}
			}
		});
	}
	/**
	 * 获取附近wifilist 
	 */
	private void getWifiList(){
		// Because list1 is cleared first, message 1 below shows an empty list until the scan
		// result arrives.
		list1.clear();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Sent from the worker thread, but myHandler was created on the UI thread, so
					// the list update runs there.
					myHandler.sendEmptyMessage(1);
					SyncData data = new SyncData();
					data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_SEARCH);
					ime.sendToWatch(data);
				} catch (Exception e) {
					logcat(TAG,"e==="+e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Message 1 copies list1 into the adapter's list and shows it, hiding the spinner only when
	 * arg1 is 0, as with sendEmptyMessage. Message 2 shows the no-Wi-Fi text, message 3 only logs,
	 * and message 4 opens the connect dialog for wifiSsid.
	 */
	Handler myHandler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {   
			super.handleMessage(msg);
			if (msg.what == 1) { wifiLayout.setVisibility(View.VISIBLE);noWifiTv.setVisibility(View.GONE);
				list.clear();	list.addAll(list1); adapter.notifyDataSetChanged(list);if (msg.arg1 == 0) progressBar.setVisibility((View.INVISIBLE));
			}else if(msg.what == 2){
				logcat(TAG, "toogleButton is notnull");
				wifiLayout.setVisibility(View.GONE);noWifiTv.setVisibility(View.VISIBLE);
				logcat(TAG, "glass wifi is  ==true");
			}else if(msg.what == 3){
				logcat(TAG, "glass wifi is  ==false");
			}else if(msg.what == 4){
				show(wifiSsid, "", 1);
			}
		}  
	};

	RefreshData refreshData = new RefreshData() {

		@Override
		public void refreshState(String bluetoothState) {
			isOpen = true;
			logcat(TAG, TAG+"isopen state=="+isOpen);
			LogUtil.w(TAG, TAG+"glass wifi state=============="+bluetoothState);
		}
		@Override
		public void refresh(boolean state) {
			isOpen = true;
			logcat(TAG, TAG+"isopen wifi  state=="+isOpen);
			LogUtil.w(TAG, TAG+"glass state=============="+state);
		}
		@Override
		public void refreshList(List<WifiData> wifilist) {
			count = count+1;
			if (count >0) {
				list1.clear();
				isOpen = true;
				logcat(TAG, TAG+"wifilist.size()=="+wifilist.size());
				int wifiCount = wifilist.size();
				if (wifiCount > 0) {
					// A non-empty scan means glass Wi-Fi is on, so the toggle is set to match.
					wifiToggleButton.setChecked(true);
					for (int i = 0; i < wifilist.size(); i++) {
						WifiData data = wifilist.get(i);
						String ssid = data.SSID;
						int nId = data.netId;
						int currentwifiIp = data.getIpAddress();  
						Log.d(TAG, "ssid=="+ssid+"Glass's wifi ipAddress = "+currentwifiIp);  
						// Unpacks a little-endian IPv4 int one byte at a time; 0x0101A8C0 gives
						// 192.168.1.1. Masking each byte with 0xff keeps the sign-extending >> out
						// of the octets.
						String wifiIp = String.format("%d.%d.%d.%d",(currentwifiIp & 0xff),(currentwifiIp >> 8 & 0xff),(currentwifiIp >> 16 & 0xff),(currentwifiIp >> 24 & 0xff)).toString();  
						Log.d(TAG, "Glass's wifi ip = "+wifiIp); 
						boolean status = data.isStatus();
						if (status) {
							// The connected network moves to the head of list1 and is removed from
							// wifilist, so the later addAll does not list it twice.
							list1.add(0, data);
							wifilist.remove(data);
							// the removal shifts the following entries down by one
							i--;
							if (intentType.equals("glasssettings")) {
								Intent intent = new Intent(WifiControlActivity.this,GlassSettingsActivity.class);
								intent.putExtra("type","updateGlass");
								setResult(0, intent);
								finish();
							}
						}
						if (!TextUtils.isEmpty(wifiSsid)) {
							logcat(TAG, "手机wifiID111="+wifiSsid+"眼镜端搜索到了wifi   SSID111=="+ssid);
							// When the scan shows the phone's own SSID, a 192.-prefixed glass
							// address becomes Constants.ip and the activity returns; any other
							// address opens the connect dialog for that SSID. Either way wifiSsid
							// is cleared, which suppresses the not-found toast below.
							if (wifiSsid.equals(ssid)) {
								logcat(TAG, "手机wifiID222="+wifiSsid+"眼镜端搜索到了wifi   SSID222=="+ssid);
								if (count >0) {
										if (wifiIp.startsWith("192.")) {
											logcat(TAG, "眼镜端ssid="+ssid+"眼镜端搜索到了wifi   Ip地址是=="+wifiIp);
											ToastUtils.showToast(mContext, "眼镜端ssid="+ssid+"眼镜端搜索到了wifi   Ip地址是=="+wifiIp, Toast.LENGTH_SHORT);
											Constants.ip = wifiIp;
											startactivity();
										}else{
											show(wifiSsid, "", 1);
										}
									wifiSsid="";
								}
								// The scan stops at the match; entries after it are not checked
								// for the connected flag and keep their received order.
								break;
							}
						}
					}
					// wifiSsid is still non-empty here only when the phone's SSID was not in the
					// scan.
					if (!TextUtils.isEmpty(wifiSsid)) {
						Toast.makeText(WifiControlActivity.this, R.string.no_wifi_ssid, Toast.LENGTH_SHORT).show();
					}
					list1.addAll(wifilist);
					myHandler.sendEmptyMessage(1);
				}else{
					myHandler.sendEmptyMessage(2);
				}
			}
			count = 0;
		}
		@Override
		public void refreshGlassData(GlassData data) {}

		@Override
		public void refreshWifiState(boolean wifiState) {
			toggleButtonCheck(wifiState);
			logcat(TAG, "wifi State============="+wifiState);
		}

		@Override
		public void refreshCameraState(boolean cameraState) {
		}

		@Override
		public void refreshVoiceState(boolean voiceState) {
		}
		@Override
		public void refreshSyncData(SyncData data) {
			if (data != null) {
		    	// Only replies tagged with this screen's "wificontrol" type and the "wifiIp" type
		    	// are handled.
		    	if (data.getString("activityType").equals("wificontrol") && data.getString("type").equals("wifiIp")) {
					String currentwifiIp = data.getString("ipaddress");
					logcat(TAG, "get 眼镜端wifiIp地址=="+currentwifiIp);
					logcat(TAG, "   Constants.ip22=="+Constants.ip);
					if (currentwifiIp.equals("0.0.0.0")) {
						logcat(TAG, "0.0.0.0 progressBar="+progressBar.getVisibility());
						progressBar.setVisibility(View.INVISIBLE);
						finish();
						Toast.makeText(WifiControlActivity.this, R.string.no_wifi_ip, Toast.LENGTH_SHORT).show();
					}else{
							SharedPreferences mySharedPreferences = getSharedPreferences("wifiAp", Activity.MODE_PRIVATE); 
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							// The IP is stored under wifiIp when the phone is on Wi-Fi and under
							// wifiApIp otherwise, in the private "wifiAp" preferences.
							if (GlassUtils.getCurrentNetType(getApplicationContext()).equals("wifi")) {
								editor.putString("wifiIp", currentwifiIp);
							}else{
								editor.putString("wifiApIp", currentwifiIp);
							}
							editor.commit();
							
							if (!TextUtils.isEmpty(currentwifiIp) && !currentwifiIp.equals("0.0.0.0")) {
								Constants.ip = currentwifiIp;
								endtime = System.currentTimeMillis();
								logcat("", "WIfiControlActivity 获取ip所需时间:"+   GlassUtils.gettimeLength(mContext, starttime, endtime));
								logcat(TAG, "   Constants.ip11=="+Constants.ip+"get Glass wifiIp=="+currentwifiIp);
								logcat(TAG, "192 progressBar="+progressBar.getVisibility());
								progressBar.setVisibility(View.INVISIBLE);
								startactivity();
							}
					}
				}
			}
		}
	};
	 /**
	  * Shows the spinner while glass Wi-Fi is on. When it is off, the spinner is hidden except in
	  * the GlassPhoto and Issue flows, which keep waiting for an IP. Only the first call after
	  * getWifiState copies the state onto the toggle, because iswifidata is cleared here.
	  */
	 public void toggleButtonCheck(boolean state){
		    if (state) {
		    	progressBar.setVisibility(View.VISIBLE);
			}else{
				logcat(TAG, "toggleButtonCheck progressBar="+progressBar.getVisibility());
			    if (!(intentType.equals("GlassPhoto") | intentType.equals("Issue"))) {
			    	 progressBar.setVisibility(View.INVISIBLE);
				}
			}
		    if (iswifidata) {
		    	logcat(TAG, "wifitoggleButtonCheck=="+state);
				if (wifiToggleButton.isChecked()!= state) {
					logcat(TAG, "wifitoggleButtonCheck==--------");
					wifiToggleButton.setChecked(state);
				}
				iswifidata = false;
			}
		}
	 public boolean iswifidata;
		/**
		 * Raises iswifidata before sending the state query, so the toggle update from the reply is
		 * not echoed back to the glass as an on/off command.
		 */
		private void getWifiState(){
			logcat(TAG, TAG+"get wifi state");
			iswifidata = true;
			logcat(TAG, TAG+"isreceivedata="+iswifidata);
			SyncData data = new SyncData();
		    data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_STATE);
		    ime.sendToWatch(data);
		}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logcat(TAG, TAG+"onDestroy()");
		this.finish();
	}
	@Override
	protected void onStop() {
		logcat(TAG, TAG+"onStop()");
		super.onStop();
	}
	/**
	 * Opens nothing itself: for GlassPhoto or Issue it sets result code 1 with an intent naming
	 * the photo screen and its intentType, then finishes. For any other type it only hides the
	 * spinner.
	 */
	public void startactivity(){
		Intent photointent = new Intent();
		progressBar.setVisibility(View.INVISIBLE);
		if (!intentType.equals("GlassTest")) {
			if (intentType.equals("GlassPhoto")) {
				photointent.setClass(this, GlassPhotoActivity.class);
				logcat(TAG, " GlassPhoto WifiControlActivity跳转到我的眼镜相册");
				photointent.putExtra("intentType", "GlassPhoto");
				setResult(1, photointent);
				finish();
			}else if(intentType.equals("Issue")){
				photointent.setClass(this, IssueGlassPhotoActivity.class);
				logcat(TAG, " IssueWifiControlActivity跳转到我的眼镜相册");
				photointent.putExtra("intentType", "Issue");
				setResult(1, photointent);
				finish();
			}
		}
	}
	/**
	 * i is the MyDialog show style chosen by the caller; each call builds a new dialog and keeps
	 * it in myDialog for onBackPressed.
	 */
	public void show(String name,String pw,int i) {
		myDialog = new MyDialog(this);
		myDialog.setShowStyle(i);
		myDialog.setContent(name,pw);
		myDialog.setDialogCallback(dialogcallback);
		myDialog.show();
	}
	MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {
		@Override
		public void dialogdo(String password) {
			   if (password.equals("dismiss")) {
				   if (intentType.equals("GlassPhoto")) {
					 finish();
			    }else if(intentType.equals("GlassSettings")){

			   }
			   }else if(password.equals("wifi_forget")){
				   sendwifiForget();
			   }else if(password.equals("wifi_disconnect")){
				   sendwifiDisconnect();
			   }else if(password.equals("wifi_reconnect")){
				   sendwifiReConnect();
			}else{
			   logcat(TAG, TAG+"receiver---------");
			   SyncData data = new SyncData();
			    // The op depends on the flow. GlassPhoto and Issue use OP_SETTING_OPEN_SERVER and
			    // start the IP timer, GlassSettings uses OP_SETTING_WIFI_PASSWORD, and for other
			    // types the message carries no op.
			    if (intentType.equals("GlassPhoto")) {
			    	starttime = System.currentTimeMillis();
			    	data.putInt("op", ImeSyncModule.OP_SETTING_OPEN_SERVER);
				}else if (intentType.equalsIgnoreCase("GlassSettings")) {
					data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_PASSWORD);
				}else if (intentType.equals("Issue")) {
					data.putInt("op", ImeSyncModule.OP_SETTING_OPEN_SERVER);
					starttime = System.currentTimeMillis();
				}
				data.putString("ssId", ssId);
				data.putString("passwd", password);
				ime.sendToWatch(data);
				logcat(TAG, TAG +"receiver---------"+ssId);
			    progressBar.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * The forget, disconnect and reconnect ops all act on netId from the last list tap.
	 */
	public void sendwifiForget(){
		logcat(TAG, TAG+"sendwifiForget---------");
		SyncData syncdata = new SyncData();
		syncdata.putInt("op", ImeSyncModule.OP_SETTING_WIFI_FORGET);
		syncdata.putInt("netId", netId);
		ime.sendToWatch(syncdata);
	}
	public void sendwifiDisconnect(){
		logcat(TAG, "                sendwifiDisconnect------ssid---"+ssId+"  netId== "+netId);
		SyncData syncdata = new SyncData();
		syncdata.putInt("op", ImeSyncModule.OP_SETTING_WIFI_UNCONNECT);
		syncdata.putInt("netId", netId);
		ime.sendToWatch(syncdata);
	};
	public void sendwifiReConnect(){
		logcat(LogUtil.TAG, "sendwifiReConnect---------");
		SyncData syncdata = new SyncData();
		syncdata.putInt("op", ImeSyncModule.OP_SETTING_WIFI_CONNECTED);
		syncdata.putInt("netId", netId);
		ime.sendToWatch(syncdata);
	};
	@Override
	public void onClick(View v) {
		int keyid = v.getId();
		Intent intent = new Intent();  
		switch (keyid) {
		case R.id.leftLayout:
			logcat(LogUtil.TAG, "click-----left");
			finish();
			break;
		default:
			break;
		}
	}
	boolean isDeBug = true;
	/**
	 * Writes through LogUtil.d only while isDeBug is true.
	 */
	public void logcat(String Tag, String s){
		if (isDeBug) {
			LogUtil.d(TAG, s);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (myDialog!=null && myDialog.isShowing()) {
			myDialog.cancle();
		}else{
			finish();
		}
	}

}
