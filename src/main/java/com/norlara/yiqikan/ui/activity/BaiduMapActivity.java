/*
 * Locates the device on a Baidu map, lists nearby points of interest, and returns the chosen
 * entry's name and full address as the activity result. onCreate sets up the SDK, the map and the
 * list, then showMapWithLocationClient starts a LocationClient behind a progress dialog. Each fix
 * reaches MyLocationListenner, which stores province, city, district and street in fields, moves
 * the map and requests a reverse geocode. geoCoderListener then rebuilds pList with a city root
 * entry at index 0, and MyAdapter renders it. The address fields are shared by the listener, the
 * adapter and addPreAddress. The static lastLocation suppresses refreshes for unchanged
 * coordinates and is reset in onPause.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norlara.yiqikan.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapActivity extends Activity {
    private static final String TAG = BaiduMapActivity.class.getSimpleName();
    public static final String ADDRESS_NAME = "address_name";  // key: address name
    public static final String ADDRESS_DETAIL = "address_detail";  // key: address detail

    MapView mMapView = null;


    private BaiduMap mBaiduMap;

    public MyLocationListenner myListener = new MyLocationListenner();

    private BaiduSDKReceiver mBaiduReceiver;
    private Context mContext;

    private MyAdapter mMyAdapter;


    LocationClient mLocClient;

    GeoCoder geoCoder;

    /**
     * Set in onCreate and cleared in onDestroy; BaiduSDKReceiver uses it as the Toast context.
     */
    public static BaiduMapActivity instance = null;

    /**
     * Null until the first location fix and overwritten by every fix; read when building the root
     * entry and in addPreAddress.
     */
    private String provinceStr, cityStr, districtStr, streetStr;
    private List<PoiInfo> pList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Static, so it is shared by all instances; it is cleared in onPause so that the first fix
     * after resuming always redraws and re-geocodes.
     */
    static BDLocation lastLocation = null;


    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null
                    && result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // The failure Toast does not stop processing; with a null or failed result the list is
            // still rebuilt and holds at least the root entry.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            }

            List<PoiInfo> list = result != null ? result.getPoiList() : null;
            pList.clear();
            if (null != list && list.size() > 0) {
                pList.addAll(list);
            }

            // add root address
            PoiInfo poiBean = new PoiInfo();
            poiBean.name = cityStr;
            poiBean.address = (provinceStr == null ? "" : provinceStr) + (cityStr == null ? "" : cityStr);
            // Index 0 is reserved for the root entry; the adapter and the click handler treat
            // position 0 specially on that basis.
            pList.add(0, poiBean);


            // Posts the adapter refresh to the UI thread, because list adapters must announce
            // changes there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMyAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());  // the SDK must be initialized before setContentView
        // Kept in a static field so the receiver can reach a Context.
        instance = this;
        setContentView(R.layout.activity_baidumap);
        mContext = this;
        ListView addrListView = (ListView) findViewById(R.id.listview);

        mMyAdapter = new MyAdapter();

        addrListView.setAdapter(mMyAdapter);


        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // Starts at zoom level 17 before the first fix recentres the map.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
        mBaiduMap.setMapStatus(msu);

        // enable default layer.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mBaiduMap.setMyLocationEnabled(true);

        showMapWithLocationClient();
        // 初始化搜索模块，注册事件监听
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

        // These action strings must match the ones compared in BaiduSDKReceiver.onReceive.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mBaiduReceiver = new BaiduSDKReceiver();
        registerReceiver(mBaiduReceiver, iFilter);
        addrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(ADDRESS_NAME, mMyAdapter.getItem(position).name);
                String address = mMyAdapter.getItem(position).address;
                // The root entry's address is returned as-is; every other address is first
                // null-guarded to "" (addPreAddress calls contains on it) and then given the
                // missing region prefixes.
                intent.putExtra(ADDRESS_DETAIL, position == 0 ? address : addPreAddress(address == null ? "" : address));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 显示地图和定位
     */
    private void showMapWithLocationClient() {
        // A spinner is shown until the first fix; outside touches cannot dismiss it, but
        // cancelling it, for example with the back key, finishes the activity with no result.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在确定你的位置...");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("tjq", "cancel retrieve location");
                finish();
            }
        });
        progressDialog.show();

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");
        // With a 30000 ms scan span the client delivers a fix every 30 seconds, and each fix is
        // compared with lastLocation.
        option.setScanSpan(30000); // set scan interval
        // bd09ll requests Baidu's own latitude/longitude system, the one the map uses for display.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setOpenGps(true);
        option.setPriority(2);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored entirely, so the progress dialog stays up until a non-null
            // fix arrives.
            if (location != null) {
                provinceStr = location.getProvince();
                cityStr = location.getCity();
                districtStr = location.getDistrict();
                streetStr = location.getStreet();
                Log.d("tjq", TAG + "---onReceiveLocation---getProvince:"
                        + provinceStr + ",getCity:" + cityStr + ",getDistrict:" + districtStr
                        + ",getStreet:" + streetStr  + ",getAddrStr:" + location.getAddrStr());

                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
                // Uses exact double equality; an identical position skips the clear, the recentre
                // and the geocode, so the list is not rebuilt every 30 seconds while the device is
                // still.
                if (lastLocation != null
                        && lastLocation.getLatitude() == location.getLatitude() && lastLocation.getLongitude() == location.getLongitude()) {
                    Log.d("tjq", TAG + "same location, skip refresh");
                } else {
                    lastLocation = location;
                    // clean old position marker
                    mBaiduMap.clear();

                    // show my position
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(100).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);

                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                    // Asynchronous; the answer arrives in
                    // geoCoderListener.onGetReverseGeoCodeResult, which replaces pList.
                    geoCoder.reverseGeoCode((new ReverseGeoCodeOption())
                            .location(ll));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The map and location updates pause together; onResume restarts both, and clearing
        // lastLocation forces a full refresh on the next fix.
        mMapView.onPause();
        if (null != mLocClient) {
            mLocClient.stop();
        }
        super.onPause();
        lastLocation = null;
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        if (null != mLocClient) {
            mLocClient.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the location client, the map view and the geocoder, and unregisters
        // the receiver registered in onCreate; without that unregister, the activity's
        // registration would outlive it.
        if (null != mLocClient) {
            mLocClient.stop();
        }
        // 释放地图资源
        mMapView.onDestroy();
        geoCoder.destroy();
        // 取消监听 SDK 广播
        unregisterReceiver(mBaiduReceiver);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clears the static reference only if it still points at this instance, so a newer
        // instance's reference is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public class BaiduSDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // The receiver is registered only for these two actions, so one of the branches always
            // matches.
            if (s
                    .equals("permission check error")) {
                Toast.makeText(BaiduMapActivity.instance, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
                        Toast.LENGTH_SHORT).show();
            } else if (s
                    .equals("network error")) {
                Toast.makeText(BaiduMapActivity.instance, "网络出错",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it finishes without setting a result, so
     * the caller receives RESULT_CANCELED.
     */
    public void back(View v) {
        finish();
    }

    public class ViewHolder {
        TextView addrName;
        TextView addrDetail;
    }

    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return pList.size();
        }

        @Override
        public PoiInfo getItem(int position) {
            return pList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here reads item ids.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_baidu_map_addr, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.addrName = (TextView) convertView.findViewById(R.id.addr_name);
                viewHolder.addrDetail = (TextView) convertView.findViewById(R.id.addr_detail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PoiInfo poiBean = this.getItem(position);

            viewHolder.addrName.setText(poiBean.name);

            // Hides the detail line for entries with a null or empty address, so addPreAddress
            // below always gets non-null text.
            if (TextUtils.isEmpty(poiBean.address)) {
                viewHolder.addrDetail.setVisibility(View.GONE);
            } else {
                viewHolder.addrDetail.setVisibility(View.VISIBLE);
                if (position == 0) { // For root address
                    viewHolder.addrDetail.setText(poiBean.address);
                } else {
                    // prepend street, district, city and province names when missing
                    viewHolder.addrDetail.setText(addPreAddress(poiBean.address));
                }
            }

            return convertView;
        }
    }

    /**
     * Prepends street, then district, then city, then province, each only if it is non-empty and
     * not already in the text. Because each one goes to the front, the result reads province,
     * city, district, street, then the address. For example, "X Rd 5" with street "X Rd", district
     * "D", city "C" and province "P" becomes "PCDX Rd 5"; the street is skipped because it is
     * already present. addr must not be null.
     */
    private String addPreAddress(String addr) {
        String resultStr = addr;
        if (!TextUtils.isEmpty(streetStr) && !resultStr.contains(streetStr)) {
            resultStr = streetStr + resultStr;
        }

        if (!TextUtils.isEmpty(districtStr) && !resultStr.contains(districtStr)) {
            resultStr = districtStr + resultStr;
        }

        if (!TextUtils.isEmpty(cityStr) && !resultStr.contains(cityStr)) {
            resultStr = cityStr + resultStr;
        }


        if (!TextUtils.isEmpty(provinceStr) && !resultStr.contains(provinceStr)) {
            resultStr = provinceStr + resultStr;
        }
        return resultStr;
    }
}
