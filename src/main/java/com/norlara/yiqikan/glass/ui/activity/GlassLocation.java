/*
 * Keeps a single process-wide Baidu location client running and forwards each fix it receives to
 * the glasses as a GPS sync message. The first getInstance call builds the instance, and
 * construction initialises the Baidu SDK, registers a receiver that toasts key-check or network
 * errors, and starts the client. MyLocationListenner stores the address parts and coordinates,
 * calls sendGps, then returns early when the fix repeats lastLocation's latitude and longitude.
 * stopLoc, startLoc and destroyLoc control the client, and destroyLoc also unregisters the
 * receiver, which Android allows only once per registration.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import cn.solvodor.glasssync.services.SyncData;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.norlara.yiqikan.data.bean.PoiBean;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GlassLocation {

	public static final String ADDRESS_NAME = "address_name";
	public static final String ADDRESS_DETAIL = "address_detail";
	LocationClient mLocClient;
	public  MyLocationListenner myListener = new MyLocationListenner();
	private Context mContext;
	private static final String TAG = "css_GlassLocation";
	private double lat;//纬度
	private double lon;//经度
	private double alti;//海拔高度
	private String cityStr;
	private BaiduSDKReceiver mBaiduReceiver;
	private String streetStr;
	private String provinceStr;
	private String districtStr;	
	private List<PoiBean> pList = new ArrayList<PoiBean>();
	ImeSyncModule ime;
	/**
	 * Set once by getInstance and then reused for the life of the process.
	 */
	public static GlassLocation instance;
	
	private GlassLocation(Context context) {
		mContext = context;
		ime =ImeSyncModule.getInstance(mContext);
		getAddress(context);
	}
	/**
	 * The lock makes concurrent first calls build just one instance; the Context from that first
	 * call is kept, and later Contexts are ignored.
	 */
	public static GlassLocation getInstance(Context context) {
		synchronized (GlassLocation.class) {
			if (instance == null) {
				instance = new GlassLocation(context);
			}
		}
		return instance;
	}

	/**
	 * The receiver is registered on the given context, while destroyLoc unregisters it from
	 * mContext; from the constructor both are the same object.
	 */
	public void getAddress(Context context) {
		// 在使用 SDK 各组件之前初始化 context 信息
		SDKInitializer.initialize(context);
		// 注册 SDK 广播监听者
			IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
		mBaiduReceiver = new BaiduSDKReceiver();
		context.registerReceiver(mBaiduReceiver, iFilter);
		showMapWithLocationClient();
	}
 
	/**
	 * 使用百度的地图定位SDK实现的定位功能
	 */
	private void showMapWithLocationClient() {
		/**
		 * 通过LocationClient声明定位服务，注册监听的方式，用来接收BDLocation
		 */
		mLocClient = new LocationClient(mContext);
		
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		// The span is in milliseconds, so 3,000,000 requests a fix every 50 minutes.
		option.setScanSpan(3000000);// 设置发起定位请求的间隔时间
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setOpenGps(true);// 使用gps
		// Network positioning is preferred over GPS when both are available.
		option.setPriority(LocationClientOption.NetWorkFirst);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public boolean isStarted() {
		// Reports false when no client has been created.
		return mLocClient != null?mLocClient.isStarted():false;
	}
	public void stopLoc() {
		if(mLocClient != null){
			mLocClient.stop();
		}
		// Clearing the shared lastLocation means the next fix gets fully processed even if it
		// matches the previous spot.
		lastLocation = null;
		
	}
	/**
	 * A running client is asked for one fix now; a stopped one is restarted.
	 */
	public void startLoc() {
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.requestLocation();
		}else if(mLocClient != null){
			mLocClient.start();
		}	
	}
	public void destroyLoc() {
		if(mLocClient!=null){
			mLocClient.stop();
		}
		mContext.unregisterReceiver(mBaiduReceiver);
	}
	
	/**
	 * Packs the GPS op code, an open flag, the coordinates and a "gps" tag into SyncData and sends
	 * it to the glasses through ImeSyncModule.
	 */
	public void sendGps(double latitude,double longitude,double altitude){
		SyncData data = new SyncData();
		data.putInt("op", ImeSyncModule.OP_SETTING_GPS);// 设置rpc请求类型
		data.putBoolean("openGps", true);
		data.putDouble("Latitude", latitude);
		data.putDouble("Longitude", longitude);
		data.putDouble("Altitude", 0);
		data.putString("gps", "GPS");
		Log.d(TAG, "lat="+lat+"  lon=="+lon+"   alti=="+alti);
		ime.sendToWatch(data);
		LogUtil.d(TAG,"发送GPS信息到眼镜");
	}

	/**
	 * Static, so it is shared by every listener and instance, and cleared only by stopLoc.
	 */
	static BDLocation lastLocation = null;
	/**
	 * 定位SDK监听函数
	 */
	class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			
		    // Null fixes are dropped before any field changes.
		    if (location == null){
		        return;
		    }
			provinceStr =  location.getProvince();
			cityStr = location.getCity();
			districtStr = location.getDistrict();
			streetStr = location.getStreet();	
			lat = location.getLatitude();
			lon = location.getLongitude();
			alti = location.getAltitude();// 单位是米
			Log.d(TAG,TAG+ "---onReceiveLocation---" + "getProvince:" + provinceStr + ",getCity:" + cityStr + ",getDistrict:" + districtStr + ",getStreet:" + streetStr + ",getAddrStr:" + location.getAddrStr());
			// Sends before the duplicate check, so the glasses receive every fix, repeated
			// positions included.
			sendGps(lat, lon, alti);
			
		    if(lastLocation != null) {
		           // Compares doubles exactly; any tiny coordinate change counts as a new
		           // location.
		           if(lastLocation.getLatitude() == location.getLatitude() && lastLocation.getLongitude() == location.getLongitude()) {
		        	   Log.d("tjq", TAG+"same location, skip refresh");
		           return;
		       }
		    }
		    lastLocation = location;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdateFactory.newLatLng(ll);
		}
	}
	
	/**
	 * Reacts only to the two SDK actions registered in getAddress, showing a short toast for each.
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
				Toast.makeText(mContext, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
			} else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
				Toast.makeText(mContext, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
